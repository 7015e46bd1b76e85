/*
 * Date and time helpers that compare "yyyy-MM-dd HH:mm:ss" strings with the clock, shifted by a
 * delta in minutes, and build calendar days.
 */
package com.evtator.smartcampus.classInspection.utils;

import com.haibin.calendarview.Calendar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarTools {
    public static boolean isCurrentTimeBetween(String start, String end, int delta) {
       long current = System.currentTimeMillis();
       // A string that fails to parse gives 0, so a bad start widens the window and a bad end
       // makes the result false.
       long startMills = CalendarTools.getTimeMillis(start, "yyyy-MM-dd HH:mm:ss");
       long endMills = CalendarTools.getTimeMillis(end, "yyyy-MM-dd HH:mm:ss");

       //向前差
       startMills = startMills - delta * 60 * 1000;
       return current > startMills && current <= endMills;
    }

    public static boolean isSeprateTimeOverDelta(String start, String end, int delta) {
        long startMills = CalendarTools.getTimeMillis(start, "yyyy-MM-dd HH:mm:ss");
        long endMills = CalendarTools.getTimeMillis(end, "yyyy-MM-dd HH:mm:ss");
        //向前差
        endMills = endMills - delta * 60 * 1000;
        // True when the gap from start to end is at least delta minutes: start 08:00, end 08:45
        // and delta 40 give 08:05 >= 08:00, so true.
        return  startMills <= endMills;
    }

    public static Calendar getCurrentDay() {
        // One Date feeds all three fields, so they come from the same instant.
        Date date = new Date();
        Calendar calendar = new Calendar();
        calendar.setYear(getDate("yyyy", date));
        calendar.setMonth(getDate("MM", date));
        calendar.setDay(getDate("dd", date));
        return calendar;
    }

    public static int getDate(String format, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String str = sdf.format(date);
        return Integer.parseInt(str);
    }

    public static long getTimeMillis(String data, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        try {
            long millis = simpleDateFormat.parse(data).getTime();
            return millis;
        } catch (Exception e) {
            // Any failure, including null input, yields 0.
            return 0;
        }
    }

    /**
     * @param format 现在不需要了，格式不能乱
     */
    public static Calendar getCalendarFrom(String data, String format) {
        return new Calendar(data);
    }

    public static boolean isTimeFulture(String time, int delta) {
        long current = System.currentTimeMillis();
        long timeMills = CalendarTools.getTimeMillis(time, "yyyy-MM-dd HH:mm:ss");
        // True only while now is more than delta minutes before time; an unparsable time gives 0
        // and so false.
        timeMills = timeMills - delta * 60 * 1000;
        if (current < timeMills){
            return true;
        }else
            return false;
    }
}
