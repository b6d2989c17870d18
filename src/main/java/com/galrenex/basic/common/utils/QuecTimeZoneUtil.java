package com.galrenex.basic.common.utils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time zone utility class
 *
 */
public class QuecTimeZoneUtil {
    /**
     * Get current time zone information
     * @return Current time zone information:
     * example: GMT+08:00
     */
    public static String getCurrentTimeZone() {
        // getTimeInterval is in seconds; dividing by 60 gives minutes, e.g. 28800 s -> 480 ->
        // "GMT+08:00".
        return getTimeZoneInfo(getTimeInterval()/60);
    }
    /**
     * Get the current time zone information id
     * @return  Current time zone id
     */
    public static String getCurrentTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }
    /**
     * Get current time zone information
     * @return Current time zone information:
     * example: GMT+08:00
     */
    public static String getCurrentTimeZoneEx() {
        // Raw offset ignores daylight saving, unlike getCurrentTimeZone; e.g. 3600000 ms -> 60
        // minutes -> "GMT+01:00".
        return getTimeZoneInfo(Calendar.getInstance().getTimeZone().getRawOffset()/1000/60);
    }

    /**
     * 获取当前是否为夏时令
     *
     * @return true yes false no
     */
    public static boolean isCurrentDayLight() {
        // Both sides are in seconds; a current offset above the raw offset means daylight saving
        // is in effect now.
        return getTimeInterval() - TimeZone.getDefault().getRawOffset() / 1000 > 0;
    }

    /**
     * Get the time difference between the current time zone and UTC (including winter and summer time)
     */
    public static int getTimeInterval() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    private static String getTimeZoneInfo(int offset) {
        String timeZone;
        // Zero counts as positive, so UTC prints "GMT+00:00".
        int flag = offset >= 0 ? 1 : -1;
        int hour = Math.abs(offset) /60;
        // Works on the absolute value so half-hour zones format right, e.g. -210 -> "GMT-03:30".
        int minute = Math.abs(offset) % 60;
        timeZone = String.format(Locale.ENGLISH, "GMT%s%02d:%02d", flag >= 0 ? "+" : "-", hour, minute);
        return timeZone;
    }
}
