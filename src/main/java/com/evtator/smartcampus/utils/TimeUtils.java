/*
 * Formats, parses, shifts and compares date-time strings. Every method builds a fresh
 * SimpleDateFormat through format, because that class keeps mutable state. All parsing goes
 * through parse, which uses a ParsePosition so a failure yields null instead of a ParseException.
 * On a failed parse, convert and the date shifters return the input, the Calendar getters use now,
 * and compareDate reports equality.
 */
package com.evtator.smartcampus.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 时间、日期的转换与比较。未指定格式的时间字符串都是"yyyy-MM-dd HH:mm:ss"，日期是"yyyy-MM-dd"。
 */
public class TimeUtils {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	/** 聊天消息相隔超过这个时间才再显示时间 */
	private static final long GAP_MILLIS = 5 * 60 * 1000;
	/**
	 * Ordered Sunday first, so index DAY_OF_WEEK - 1 picks the name.
	 */
	private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}

	/** 按格式解析，失败时为null */
	private static Date parse(String time, String pattern) {
		if (time == null) {
			return null;
		}
		// Parsing stops after the pattern and ignores trailing text, which is why a full date-time
		// also parses under DATE_PATTERN. The default lenient mode rolls overflowing fields, so
		// month 13 becomes January of the next year.
		return format(pattern).parse(time, new ParsePosition(0));
	}

	/** 把time从一个格式转到另一个格式，解析失败时原样返回 */
	private static String convert(String time, String from, String to) {
		Date date = parse(time, from);
		return date == null ? time : format(to).format(date);
	}

	private static Calendar calendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	public static long getCurrentMillis() {
		return System.currentTimeMillis();
	}

	public static long getCurrentDateLong() {
		return getCurrentMillis();
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 当前月份，1-12 */
	public static int getCurrentMonth() {
		// Calendar.MONTH starts at 0 for January, hence the +1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static String getNowTimeString() {
		return getCurrentCustom(DEFAULT_PATTERN);
	}

	public static String getCurrentCustom(String pattern) {
		return format(pattern).format(new Date());
	}

	/** yyyy-MM-dd */
	public static String getCurrentDate() {
		return getCurrentCustom(DATE_PATTERN);
	}

	/** yyyy.MM.dd */
	public static String getCurrentDate2() {
		return getCurrentCustom("yyyy.MM.dd");
	}

	/** yyyyMMdd */
	public static String getCurrentDate3() {
		return getCurrentCustom("yyyyMMdd");
	}

	/** yyyy年MM月dd日 */
	public static String getCurrentDateStr() {
		return getCurrentCustom("yyyy年MM月dd日");
	}

	public static String formatDate(long millis, String pattern) {
		return format(pattern).format(new Date(millis));
	}

	public static String date2String(Date date, String pattern) {
		return format(pattern).format(date);
	}

	public static long date2Millis(Date date) {
		return date.getTime();
	}

	public static Date string2Date(String time) {
		return string2Date(time, DEFAULT_PATTERN);
	}

	public static Date string2Date(String time, String pattern) {
		return parse(time, pattern);
	}

	/** 解析失败时为-1 */
	public static long string2Millis(String time) {
		Date date = parse(time, DEFAULT_PATTERN);
		return date == null ? -1 : date.getTime();
	}

	public static long getMillis(String time, String pattern) throws ParseException {
		// Unlike the other parsers, this throws ParseException on bad input instead of returning
		// null or a fallback.
		return format(pattern).parse(time).getTime();
	}

	/** 两个时刻相差多少个unit */
	public static long getTimeSpan(long millis0, long millis1, ConstUtils.TimeUnit unit) {
		// abs makes argument order irrelevant, and integer division truncates, so a span of 1.9
		// units gives 1.
		return Math.abs(millis0 - millis1) / unit.millis;
	}

	/** 解析"yyyy.MM.dd" */
	public static Calendar getDateCalendar(String date) {
		// Starts at now, so an unparseable date leaves the current time, while a parsed one
		// carries midnight.
		Calendar calendar = Calendar.getInstance();
		Date d = parse(date, "yyyy.MM.dd");
		if (d != null) {
			calendar.setTime(d);
		}
		return calendar;
	}

	/** 解析"yyyy-MM-dd"，解析不了时为今天 */
	public static Calendar stringToCalendar(String date) {
		Calendar calendar = Calendar.getInstance();
		Date d = parse(date, DATE_PATTERN);
		if (d != null) {
			calendar.setTime(d);
		}
		return calendar;
	}

	/** 上一个月的同一天 */
	public static Date getLastMonth(Date date) {
		Calendar calendar = calendar(date);
		// Calendar clamps the day to the target month: day 31 becomes day 30 when the previous
		// month has 30 days.
		calendar.add(Calendar.MONTH, -1);
		return calendar.getTime();
	}

	/**
	 * 日期加days天，日期与结果都是pattern格式；解析不了时原样返回
	 */
	public static String getDayAfterDate(String date, int days, String pattern) {
		Date d = parse(date, pattern);
		if (d == null) {
			return date;
		}
		Calendar calendar = calendar(d);
		// Negative days move backwards, and month and year boundaries roll over.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format(pattern).format(calendar.getTime());
	}

	public static String getAfterDate(String date, int days, String pattern) {
		return getDayAfterDate(date, days, pattern);
	}

	/** "yyyy年MM月dd日"加days天；解析不了时为"" */
	public static String dateAddDay(String date, int days) {
		// This pre-check turns bad input into "", where getDayAfterDate alone would echo it back.
		if (parse(date, "yyyy年MM月dd日") == null) {
			return "";
		}
		return getDayAfterDate(date, days, "yyyy年MM月dd日");
	}

	/** "yyyy.MM.dd"加months个月 */
	public static String getDayMonth(String date, int months) {
		Date d = parse(date, "yyyy.MM.dd");
		if (d == null) {
			return date;
		}
		Calendar calendar = calendar(d);
		calendar.add(Calendar.MONTH, months);
		return format("yyyy.MM.dd").format(calendar.getTime());
	}

	/**
	 * "yyyy.MM.dd"所在的周：startTime是周一，stopTime是周日，都是"yyyy.MM.dd"
	 */
	public static Map<String, String> getDayWeek(String date) {
		Calendar calendar = Calendar.getInstance();
		Date d = parse(date, "yyyy.MM.dd");
		if (d != null) {
			calendar.setTime(d);
		}
		// 周日算作一周的最后一天
		int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
		SimpleDateFormat sdf = format("yyyy.MM.dd");
		Map<String, String> map = new HashMap<>();
		map.put("startTime", sdf.format(calendar.getTime()));
		// The end is six days after that Monday.
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		map.put("stopTime", sdf.format(calendar.getTime()));
		return map;
	}

	/** month为1-12，结果为"yyyy-MM-dd" */
	public static String getBeginDayOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time of day and other fields, so the result is exactly the first day
		// at midnight. Months outside 1..12 roll over leniently; month 13 gives January of year+1.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return format(DATE_PATTERN).format(calendar.getTime());
	}

	/** month为1-12，结果为"yyyy-MM-dd" */
	public static String getLastDayOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		// getActualMaximum gives 28 or 29 for February and 30 or 31 for other months.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(DATE_PATTERN).format(calendar.getTime());
	}

	/** 星期几：周日为1，周一为2 … 周六为7，与Calendar.DAY_OF_WEEK相同 */
	public static int getWeekIndex(String date, String pattern) {
		Date d = parse(date, pattern);
		// An unparseable date gives today's weekday.
		return calendar(d == null ? new Date() : d).get(Calendar.DAY_OF_WEEK);
	}

	/** "星期一"等 */
	public static String getWeek(String date, String pattern) {
		// Index 1 (Sunday) lands on slot 0 of WEEK_NAMES.
		return WEEK_NAMES[getWeekIndex(date, pattern) - 1];
	}

	/**
	 * 按"yyyy-MM-dd"比较：date1晚于date2为1，相同为0，早于为-1
	 */
	public static int compareDate(String date1, String date2) {
		return compareDate(date1, date2, DATE_PATTERN);
	}

	/**
	 * 按pattern比较：date1晚于date2为1，相同为0，早于为-1；解析不了的为0
	 */
	public static int compareDate(String date1, String date2, String pattern) {
		Date d1 = parse(date1, pattern);
		Date d2 = parse(date2, pattern);
		// Unparseable input compares as equal and returns 0.
		if (d1 == null || d2 == null) {
			return 0;
		}
		// Taking the signum of the long difference avoids the overflow an int cast would cause for
		// spans longer than about 24 days.
		return Long.signum(d1.getTime() - d2.getTime());
	}

	/**
	 * 比较两个"yyyy-MM-dd HH:mm:ss"：time1早于time2为1，相同为0，晚于为-1
	 */
	public static int compareTime(String time1, String time2) {
		// Negating flips the convention: here the earlier time gets 1, the opposite of
		// compareDate.
		return -compareDate(time1, time2, DEFAULT_PATTERN);
	}

	/** 两条消息的时间相隔超过5分钟 */
	public static boolean getGapTime(String time1, String time2) {
		Date d1 = parse(time1, DEFAULT_PATTERN);
		Date d2 = parse(time2, DEFAULT_PATTERN);
		if (d1 == null || d2 == null) {
			// Unparseable times count as a gap and return true.
			return true;
		}
		// The comparison is strict, so times exactly five minutes apart are not a gap.
		return Math.abs(d2.getTime() - d1.getTime()) > GAP_MILLIS;
	}

	/** time在现在的5分钟以内 */
	public static boolean getGapTime(String time) {
		Date d = parse(time, DEFAULT_PATTERN);
		// The window is inclusive on both sides of now, so times up to five minutes in the future
		// also pass.
		return d != null && Math.abs(getCurrentMillis() - d.getTime()) <= GAP_MILLIS;
	}

	/** 现在的分钟数，"mm" */
	public static String dateTom(long millis) {
		// Formats the minute of the hour of the given millis as two digits, so 7 minutes past the
		// hour gives "07".
		return formatDate(millis, "mm");
	}

	/** "yyyy-MM-dd HH:mm:ss"到"yyyy-MM-dd HH:mm" */
	public static String sToM(String time) {
		return convert(time, DEFAULT_PATTERN, "yyyy-MM-dd HH:mm");
	}

	/** "yyyy-MM-dd HH:mm:ss"到"yyyy-MM-dd" */
	public static String sToD(String time) {
		return convert(time, DEFAULT_PATTERN, DATE_PATTERN);
	}

	/** "yyyy-MM-dd HH:mm:ss"到"MM-dd HH:mm" */
	public static String getMTime(String time) {
		return convert(time, DEFAULT_PATTERN, "MM-dd HH:mm");
	}

	/** "yyyy-MM-dd"(可带时间)到"MM-dd" */
	public static String dateToMD(String time) {
		return convert(time, DATE_PATTERN, "MM-dd");
	}

	/** "yyyy-MM-dd"到"MM月dd日" */
	public static String dateToMD2(String date) {
		return convert(date, DATE_PATTERN, "MM月dd日");
	}

	/** "yyyy-MM-dd"(可带时间)到日"dd" */
	public static String dateTodd(String time) {
		return convert(time, DATE_PATTERN, "dd");
	}

	/**
	 * "yyyy-MM-dd HH:mm -- HH:mm"，不在同一天时结束也带日期
	 */
	public static String combineStartAndEndTime(String startTime, String endTime) {
		Date start = parse(startTime, DEFAULT_PATTERN);
		Date end = parse(endTime, DEFAULT_PATTERN);
		if (start == null || end == null) {
			return "";
		}
		SimpleDateFormat full = format("yyyy-MM-dd HH:mm");
		// Only the date parts are compared. Both times have parsed, so sToD returns real dates
		// here rather than echoing its input. On the same day the result ends "09:00 -- 11:30";
		// otherwise the end carries its full date.
		String endText = sToD(startTime).equals(sToD(endTime)) ? format("HH:mm").format(end) : full.format(end);
		return full.format(start) + " -- " + endText;
	}

	/**
	 * "yyyy年MM月 HH:mm-HH:mm"，与dateTodd的日一起显示
	 */
	public static String combineStartAndEndTime2(String startTime, String endTime) {
		Date start = parse(startTime, DEFAULT_PATTERN);
		Date end = parse(endTime, DEFAULT_PATTERN);
		if (start == null || end == null) {
			return "";
		}
		// The end keeps only HH:mm even when it falls on another day. The day of month is left out
		// of the start so dateTodd can supply it.
		return format("yyyy年MM月 HH:mm").format(start) + "-" + format("HH:mm").format(end);
	}
}
