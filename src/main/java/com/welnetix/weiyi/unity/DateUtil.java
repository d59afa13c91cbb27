/*
 * Formats and builds epoch-millisecond times. The relative form of getStringTime(Date) falls back
 * to the pattern form. The two builders take months in different ranges: 1 to 12 for the text and
 * 0 to 11 for the Calendar.
 */
package com.welnetix.weiyi.unity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具; times are epoch milliseconds.
 */
public class DateUtil {

	public static String getStringTime(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	public static Date getVisitTime(long time) {
		return new Date(time);
	}

	/**
	 * 相对时间: 刚刚, N分钟前, N小时前, 昨天, then the date.
	 */
	public static String getStringTime(Date date) {
		// A date in the future gives a negative diff and so reads 刚刚. Each step divides by whole
		// units, so 90 minutes (5,400,000 ms) gives 1小时前.
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// Anything between 24 and 48 hours back reads 昨天, whatever the calendar day.
		if (diff < 2 * 24 * 60 * 60 * 1000L) {
			return "昨天";
		}
		return getStringTime(date.getTime(), "yyyy-MM-dd");
	}

	/**
	 * month is 1 to 12.
	 */
	public static String getBirthdayStr(int year, int month, int day) {
		return String.format(Locale.CHINA, "%d-%02d-%02d", year, month, day);
	}

	/**
	 * month is 0 to 11, as DatePicker gives it.
	 */
	public static long getTimeInMillis(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Without clear, the current hour, minute and millisecond would stay in the result; with
		// it, the time is local midnight.
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTimeInMillis();
	}
}
