/*
 * Every conversion goes through the private parse, which gives null for null, empty or unreadable
 * text, and through getDateStr. Both build a new SimpleDateFormat in the default locale and time
 * zone on each call, so no formatter is shared between threads. The public methods differ mainly
 * in how they answer an unreadable time: with -1, null, the input text, "" or a fixed text.
 */
package com.evtator.inforelease.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts times between the server's text forms, dates, calendars and milliseconds.
 * Server times are "yyyy-MM-dd HH:mm:ss" unless a pattern says otherwise.
 */
public class TimeUtils {
    public static final String FORMAT_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_yyyy_MM_dd = "yyyy-MM-dd";
    public static final String FORMAT_HH_mm = "HH:mm";
    public static final String FORMAT_yyyyMMddHHmmss = "yyyyMMddHHmmss";

    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }

    public static String getDateStr(Date date, String pattern) {
        // Formats in the device's default time zone, so the same instant can show a different
        // clock time on another device.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * The time, read with pattern, in milliseconds; -1 when it cannot be read.
     */
    public static long string2Millis(String time, String pattern) {
        Date date = parse(time, pattern);
        return date == null ? -1 : date.getTime();
    }

    /**
     * The time, read with pattern, as a calendar; null when it cannot be read.
     */
    public static Calendar getFormatCalendar(String time, String pattern) {
        Date date = parse(time, pattern);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * A server time shown with pattern; the text itself when it is not a server time ("" for
     * none).
     */
    public static String getDate(String time, String pattern) {
        // The input is always read as a full server time. Text in any other shape, such as a bare
        // time, comes back unchanged.
        Date date = parse(time, FORMAT_yyyy_MM_dd_HH_mm_ss);
        if (date == null) {
            return time == null ? "" : time;
        }
        return getDateStr(date, pattern);
    }

    /**
     * A server time shown with pattern; a missing or unreadable time stands for -1 ms, so it
     * still gives a fixed text.
     */
    public static String getTime(String time, String pattern) {
        // For a missing time, a device in the UTC zone with pattern HH:mm shows 23:59, the clock
        // time 1 ms before the epoch.
        return getDateStr(new Date(string2Millis(time, FORMAT_yyyy_MM_dd_HH_mm_ss)), pattern);
    }

    /**
     * The date read with fromPattern, shown with toPattern; the text itself when it cannot be
     * read.
     */
    public static String convertDate(String date, String fromPattern, String toPattern) {
        Date parsed = parse(date, fromPattern);
        if (parsed == null) {
            return date;
        }
        return getDateStr(parsed, toPattern);
    }

    /**
     * Whether the day of first is before the day of second (the time of day does not count);
     * false when either is missing.
     */
    public static boolean isDateBefore(Calendar first, Calendar second) {
        if (first == null || second == null) {
            return false;
        }
        // Years are compared first because day-of-year numbers restart each year: day 300 of one
        // year is before day 5 of the next.
        if (first.get(Calendar.YEAR) != second.get(Calendar.YEAR)) {
            return first.get(Calendar.YEAR) < second.get(Calendar.YEAR);
        }
        // Within one year, day 40 against day 41 gives true, and the same day gives false whatever
        // the hours. Each calendar is read in its own time zone.
        return first.get(Calendar.DAY_OF_YEAR) < second.get(Calendar.DAY_OF_YEAR);
    }

    private static Date parse(String time, String pattern) {
        if (time == null || time.isEmpty()) {
            return null;
        }
        try {
            // parse(String) reads from the start and may leave trailing text unread, so a full
            // server time read with FORMAT_yyyy_MM_dd gives midnight of that day. The default
            // lenient mode also rolls an out-of-range field, such as month 13, into the next year.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
