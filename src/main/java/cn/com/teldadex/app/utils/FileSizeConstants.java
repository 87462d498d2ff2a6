/*
 * Binary size multipliers that grow by 1024 per step, plus an enum naming the same four units.
 */
package cn.com.teldadex.app.utils;

public class FileSizeConstants {
    public static final int UNIT_BYTE = 1;
    public static final int UNIT_KB = 1024;
    public static final int UNIT_MB = 1024 * 1024;
    public static final int UNIT_GB = 1024 * 1024 * 1024;

    public enum SizeUnit{
        BYTE, KB, MB, GB;
    }
}
