/*
 * Turns a byte count into text in the largest binary unit it reaches, either with two decimals or
 * rounded to a whole number, and divides a value by a unit constant.
 */
package cn.com.teldadex.app.utils;

import android.annotation.SuppressLint;

/**
 * 文件大小格式化类
 */

public class FileSizeFormatter {

    /**
     * 字节单位格式化为KB，MB，GB
     */

    @SuppressLint("DefaultLocale")
    public static String formatSize(long bytes) {
        // Thresholds are tested in ascending order, so 1536 lands in the KB branch and prints
        // "1.50KB"; a negative count returns a message string instead of throwing.
        if (bytes < 0)
            return "shouldn't be less than zero!";
        else if (bytes < SizeConstants.UNIT_KB)
            return String.format("%.2fB", (double) bytes);
        else if (bytes < SizeConstants.UNIT_MB)
            return String.format("%.2fKB", (double) bytes / SizeConstants.UNIT_KB);
        else if (bytes < SizeConstants.UNIT_GB)
            return String.format("%.2fMB", (double) bytes / SizeConstants.UNIT_MB);
        else
            return String.format("%.2fGB", (double) bytes / SizeConstants.UNIT_GB);
    }

    /**
     * Uses the same branches with %.0f, which rounds half up, so 1536 bytes prints "2KB".
     */
    public static String formatSizeRounded(long bytes) {
        if (bytes < 0)
            return "shouldn't be less than zero!";
        else if (bytes < SizeConstants.UNIT_KB)
            return String.format("%.0fB", (double) bytes);
        else if (bytes < SizeConstants.UNIT_MB)
            return String.format("%.0fKB", (double) bytes / SizeConstants.UNIT_KB);
        else if (bytes < SizeConstants.UNIT_GB)
            return String.format("%.0fMB", (double) bytes / SizeConstants.UNIT_MB);
        else
            return String.format("%.0fGB", (double) bytes / SizeConstants.UNIT_GB);
    }

    public static double ratio(final long value, @SizeConstants.SizeUnitDef final int unit){
        // Negative input returns -1 as a marker value.
        if(value < 0) return -1;

        return (double) value / unit;
    }
}
