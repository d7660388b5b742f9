package com.melsadex.join.homed.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations. Times passed as "seconds" are Unix seconds, as the server sends them.
 */
public class DateFormatter {
    public static final String DATE_FORMAT = "yyyyMMdd";
    /** Values below this many seconds (ten years) are durations, above it they are points in time. */
    private static final long TIMESTAMP_FLOOR = 10L * 365 * 24 * 3600;

    /** Now, in seconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static long getServerTime() {
        return getCurrentTime();
    }

    /** Midnight of today plus dayOffset days, in seconds. */
    public static long getDayTime(int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return c.getTimeInMillis() / 1000;
    }

    public static long getDayTimestamp(int dayOffset) {
        return getDayTime(dayOffset);
    }

    /** The date of today plus dayOffset days, "yyyy-MM-dd". */
    public static String getDate(int dayOffset) {
        return formatDate(getDayTime(dayOffset));
    }

    public static String format(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    /** "yyyy-MM-dd" of a time in seconds. */
    public static String formatDate(long seconds) {
        return formatTime(seconds * 1000, "yyyy-MM-dd");
    }

    /** A time in seconds as "yyyy-MM-dd HH:mm"; below ten years of seconds, a duration as formatDuration. */
    public static String formatTime(long seconds) {
        if (seconds < TIMESTAMP_FLOOR) return seconds < 3600 ? formatMinuteDuration(seconds) : formatHourDuration(seconds);
        return formatTime(seconds * 1000, "yyyy-MM-dd HH:mm");
    }

    public static String format(long seconds) {
        return formatTime(seconds);
    }

    /** "yyyyMMddHHmm" of a time in seconds (changes once a minute). */
    public static String formatTimestamp(long seconds) {
        return formatTime(seconds * 1000, "yyyyMMddHHmm");
    }

    /** "HH:mm" of a time in seconds. */
    public static String toDisplayTime(long seconds) {
        return formatTime(seconds * 1000, "HH:mm");
    }

    /** "yyyy-MM-dd HH:mm:ss" of a time in seconds. */
    public static String toLogTime(long seconds) {
        return formatTime(seconds * 1000, "yyyy-MM-dd HH:mm:ss");
    }

    /** "yyyyMMddHHmmss" of a time in seconds, as play URLs take it. */
    public static String toUrlTime(long seconds) {
        return formatTime(seconds * 1000, "yyyyMMddHHmmss");
    }

    /** Milliseconds of a date text in the given format, 0 when it does not parse. */
    public static long parseTime(String text, SimpleDateFormat format) {
        try {
            return format.parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** "mm:ss" of a duration in seconds. */
    public static String formatMinuteDuration(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "HH:mm:ss" of a duration in seconds. */
    public static String formatHourDuration(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String formatShortDuration(long seconds) {
        return formatMinuteDuration(seconds);
    }

    public static String formatLongDuration(long seconds) {
        return formatHourDuration(seconds);
    }
}
