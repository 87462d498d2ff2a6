/*
 * Formats millisecond timestamps as dates and tests whether they fall within the current day or
 * within the current week starting Monday. Both tests use Calendar in the default time zone and
 * locale.
 */
package cn.com.teldadex.app.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具, 时间参数均为毫秒
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 列表显示的日期, 如2024-03-15
     */
    public static String formatTimestamp(long millis) {
        // A new formatter is built on each call, since a shared SimpleDateFormat instance is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 是否是今天
     */
    public static boolean isSameDay(long millis) {
        // The test is the same calendar date, by year and day of year, not a span of 24 hours.
        Calendar now = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 是否在本周内(周一为一周的第一天)
     */
    public static boolean isSameWeek(long millis) {
        Calendar start = Calendar.getInstance();
        start.setFirstDayOfWeek(Calendar.MONDAY);
        // Moves to Monday of the current week and then to midnight. The window is exactly 7 ×
        // 86,400,000 ms long, so the next Monday at 00:00 falls outside it.
        start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long weekStart = start.getTimeInMillis();
        return millis >= weekStart && millis < weekStart + 7L * 24 * 60 * 60 * 1000;
    }
}
