package com.pelnemex.common.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses the dates that the app shows and exchanges ("yyyy-MM-dd HH:mm:ss", local time).
 */
public class DateFormatter {
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String format(long millis) {
        return format(millis, DATE_TIME);
    }

    public static String formatDate(long millis) {
        return format(millis, DATE_TIME);
    }

    public static String formatMillis(long millis) {
        return format(millis, DATE_TIME);
    }

    public static String formatSeconds(long seconds) {
        return format(seconds * 1000L, DATE_TIME);
    }

    public static String formatTime(long millis) {
        return format(millis, "HH:mm:ss.SSS");
    }

    /** Today as "yyyy-MM-dd". */
    public static String getDateString() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /** A duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" text. */
    public static long parseDate(String text) throws ParseException {
        return new SimpleDateFormat(DATE_TIME, Locale.US).parse(text).getTime();
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" text, 0 when it is not one. */
    public static long parse(String text) {
        try {
            return parseDate(text);
        } catch (ParseException e) {
            return 0;
        }
    }
}
