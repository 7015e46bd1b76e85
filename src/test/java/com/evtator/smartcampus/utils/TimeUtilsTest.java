/*
 * Pins the date helpers of TimeUtils to fixed inputs: comparisons, week and month bounds, day and
 * month steps, shortening of server times for display, and the five-minute gap for chat times.
 * Only the one-argument gap check uses the current time.
 */
package com.evtator.smartcampus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void compareDateIsPositiveWhenTheFirstIsLaterAndIgnoresTheTime() {
        assertEquals(1, TimeUtils.compareDate("2023-05-02", "2023-05-01"));
        // Only the date part counts, so 23:59:59 on May 1 is still before May 2 and gives -1.
        assertEquals(-1, TimeUtils.compareDate("2023-05-01 23:59:59", "2023-05-02"));
        assertEquals(0, TimeUtils.compareDate("2023-05-01 08:00", "2023-05-01", "yyyy-MM-dd"));
        // An empty first date compares as equal (0) instead of failing.
        assertEquals(0, TimeUtils.compareDate("", "2023-05-01"));
    }

    @Test
    public void compareTimeTellsAMeetingBeforeDuringAndAfter() {
        String now = "2023-05-01 10:00:00";
        // not started: the start is later than now
        assertEquals(-1, TimeUtils.compareTime("2023-05-01 10:30:00", now));
        // started: the start is earlier than now
        assertEquals(1, TimeUtils.compareTime("2023-05-01 09:30:00", now));
        // compareTime gives -1 when the start is later than now, 1 when earlier, and 0 for the
        // same moment.
        assertEquals(0, TimeUtils.compareTime(now, now));
    }

    @Test
    public void weekRunsFromMondayToSundayAndSundayClosesIt() {
        // Wednesday 2023.05.03 lies in the week from Monday 05.01 to Sunday 05.07.
        Map<String, String> week = TimeUtils.getDayWeek("2023.05.03");
        assertEquals("2023.05.01", week.get("startTime"));
        assertEquals("2023.05.07", week.get("stopTime"));
        // Sunday 05.07 belongs to the week it ends, so its start is still Monday 05.01 and not the
        // 8th.
        Map<String, String> sunday = TimeUtils.getDayWeek("2023.05.07");
        assertEquals("2023.05.01", sunday.get("startTime"));
        // getWeekIndex gives Calendar's own day constant, so Sunday is Calendar.SUNDAY.
        assertEquals(Calendar.SUNDAY, TimeUtils.getWeekIndex("2023-05-07", "yyyy-MM-dd"));
        assertEquals("星期三", TimeUtils.getWeek("2023-05-03", "yyyy-MM-dd"));
    }

    @Test
    public void monthBoundsAndDayAndMonthSteps() {
        assertEquals("2024-02-01", TimeUtils.getBeginDayOfMonth(2024, 2));
        // 2024 is a leap year, so February ends on the 29th; December's end stays in the same
        // year.
        assertEquals("2024-02-29", TimeUtils.getLastDayOfMonth(2024, 2));
        assertEquals("2023-12-31", TimeUtils.getLastDayOfMonth(2023, 12));
        assertEquals("2023-03-01", TimeUtils.getDayAfterDate("2023-02-28", 1, "yyyy-MM-dd"));
        // Seven days back from 2023.01.07 crosses into the previous year, giving 2022.12.31.
        assertEquals("2022.12.31", TimeUtils.getAfterDate("2023.01.07", -7, "yyyy.MM.dd"));
        assertEquals("2023.01.15", TimeUtils.getDayMonth("2022.12.15", 1));
        // Three days after May 31 is June 3, in the same year-month-day text form; an empty date
        // gives an empty result.
        assertEquals("2023年06月03日", TimeUtils.dateAddDay("2023年05月31日", 3));
        assertEquals("", TimeUtils.dateAddDay("", 3));
    }

    @Test
    public void serverTimesAreShortenedForDisplayAndOddTextIsKept() {
        assertEquals("2023-05-01 08:09", TimeUtils.sToM("2023-05-01 08:09:10"));
        assertEquals("2023-05-01", TimeUtils.sToD("2023-05-01 08:09:10"));
        assertEquals("05-01 08:09", TimeUtils.getMTime("2023-05-01 08:09:10"));
        assertEquals("05月01日", TimeUtils.dateToMD2("2023-05-01"));
        assertEquals("2023-05-01 09:00 -- 10:30",
                TimeUtils.combineStartAndEndTime("2023-05-01 09:00:00", "2023-05-01 10:30:00"));
        assertEquals("2023-05-01 09:00 -- 2023-05-02 10:30",
                TimeUtils.combineStartAndEndTime("2023-05-01 09:00:00", "2023-05-02 10:30:00"));
        // Text that isn't a time is returned unchanged, and string2Millis gives -1 for it.
        assertEquals("abc", TimeUtils.sToM("abc"));
        assertEquals(-1, TimeUtils.string2Millis("not a time"));
    }

    @Test
    public void chatTimesAreShownAgainOnlyAfterFiveMinutes() {
        // A gap of exactly five minutes doesn't count; one second more does.
        assertFalse(TimeUtils.getGapTime("2023-05-01 08:00:00", "2023-05-01 08:05:00"));
        assertTrue(TimeUtils.getGapTime("2023-05-01 08:00:00", "2023-05-01 08:05:01"));
        // The one-argument form compares with the current time: now itself gives true, while a
        // time in 2000 gives false.
        assertTrue(TimeUtils.getGapTime(TimeUtils.getNowTimeString()));
        assertFalse(TimeUtils.getGapTime("2000-01-01 00:00:00"));
    }
}
