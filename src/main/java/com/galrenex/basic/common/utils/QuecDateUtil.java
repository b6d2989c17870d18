/*
 * Date and time helpers built on java.util Date, Calendar and SimpleDateFormat. They format and
 * parse "yyyy-MM-dd HH:mm:ss" text in the device zone or in UTC, shift dates by one day, turn
 * second counts into clock strings, and measure or print the default zone's offset from GMT. Each
 * call builds its own Calendar or SimpleDateFormat, so no formatter state is kept between calls.
 * The UTC formatter is the local formatter with only its zone changed.
 */
package com.galrenex.basic.common.utils;

import android.text.TextUtils;

import com.galrenex.basic.queclog.QLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class QuecDateUtil {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
	/**
	 * date2str
	 *
	 * @param date date格式的日期
	 * @param format 自定义输出格式
	 * @return string
	 */
	public static String parseDateToStr(Date date, String format) {
		// This uses the device's default locale, while date2Str and the timestamp helpers use
		// Locale.ENGLISH.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		return dateFormat.format(date);
	}
	/**
	 * 得到指定日期的前一天
	 *
	 * @param date date
	 * @return date
	 */
	public static Date getSpecifiedDayBefore(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		// Calendar is lenient by default, so day 0 rolls back: March 1 becomes the last day of
		// February.
		c.set(Calendar.DATE, day - 1);

		return c.getTime();
	}

	/**
	 * 得到指定日期的后一天
	 *
	 * @param date date
	 * @return date
	 */
	public static Date getSpecifiedDayAfter(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		c.set(Calendar.DATE, day + 1);

		return c.getTime();
	}

	/**
	 * 把date格式的日期转化为年月日格式的
	 *
	 * @param date date
	 * @return string
	 */
	public static String convertToYearMonthAndDay(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		// MONTH is zero-based, hence the +1. Parts are not padded, e.g. "2019 - 7 - 30".
		return year + " - " + month + " - " + day;

	}

	/**
	 * 把date型转化为 Calendar型
	 * @param date date
	 * @return calendar
	 */
	public static Calendar getCalendarByDate(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * 获取当前时区 eg:"GMT+08:00"
	 *
	 * @return eg:"GMT+08:00"
	 */
	public static String getCurrentTimeZone() {
		// Passing false asks for the standard-time name, so daylight saving does not show in the
		// result.
		String currentTimeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		QLog.i("getCurrentTimeZone: " + currentTimeZone);
		return currentTimeZone;
	}

	/**
	 * 秒转格式化时间
	 *
	 * @param time 秒
	 * @return eg:"02:00:00"  占位2位
	 */
	public static String secToTime(int time) {
		String timeStr;
		int hour;
		int minute;
		int second;
		// Under an hour the result is MM:SS, e.g. 125 gives minute 2 and second 5, so "02:05".
		if (time <= 0) {
			return "00:00";
		} else {
			minute = time / 60;
			if (minute < 60) {
				second = time % 60;
				timeStr = unitFormat(minute) + ":" + unitFormat(second);
				return timeStr;
			} else {
				// At an hour or more the result is HH:MM:SS, e.g. 3725 gives minute 62, hour 1,
				// minute 2 and second 3725-3600-120=5, so "01:02:05".
				hour = minute / 60;
				// From 100 hours up the result is pinned so the hour field stays two digits.
				if (hour > 99) {
					return "99:59:59";
				}
				minute = minute % 60;
				second = time - hour * 3600 - minute * 60;
				timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
				return timeStr;
			}
		}
	}

	/**
	 * 个位数补0，返回时间
	 *
	 * @param i 整数
	 * @return 字符串
	 */
	public static String unitFormat(int i) {
		String retStr;
		// Only 0 to 9 get a leading zero; -5 stays "-5" and 12 stays "12".
		if (i >= 0 && i < 10) {
			retStr = Integer.toString(i);
			retStr = "0" + retStr;
		} else {
			retStr = "" + i;
		}
		return retStr;
	}

	/**
	 * 获取当前时区与0时区相差的时间
	 *
	 * @return 秒
	 */
	public static int getTimeInterval() {
		Calendar cal = Calendar.getInstance();

		// 本地时间
		int localH = cal.get(Calendar.HOUR_OF_DAY);
		int localM = cal.get(Calendar.MINUTE);

		// 本地时区与0时区差异
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		// After the zone change, get recomputes the fields for the same instant as seen in GMT.
		int zeroH = cal.get(Calendar.HOUR_OF_DAY);
		int zeroM = cal.get(Calendar.MINUTE);
		int spaceH = localH - zeroH;

		// A +13 zone and a -11 zone read the same wall-clock hours, so the sign of the default
		// zone's offset decides between them.
		if (spaceH == 13 || spaceH == -11) {
			// 相差13或-11小时无法区分，按当前时区的正负确定
			if (TimeZone.getDefault().getOffset(cal.getTimeInMillis()) < 0) {
				spaceH = -11;
			} else {
				spaceH = 13;
			}
		} else {
			// When the two clocks fall on different days, the hour difference is off by 24. For
			// example, local 20:00 at -5 reads GMT 01:00 of the next day, giving 19, and 19-24 is
			// -5.
			if (spaceH > 12) {
				// 跨天时修正
				spaceH -= 24;
			} else if (spaceH < -12) {
				// Local 01:00 at +8 reads GMT 17:00 of the day before, giving -16, and -16+24 is
				// 8.
				spaceH += 24;
			}
		}
		QLog.i("当前时区与0时区相差的小时数 = " + spaceH);
		// Minutes are subtracted on their own and may be negative. At +05:30, local 10:10 against
		// GMT 04:40 gives 6 h and -30 min, so 21600-1800 is 19800 s.
		int spaceM = localM - zeroM;
		QLog.i("当前时区与0时区相差的分钟数 = " + spaceM);
		return spaceH * 60 * 60 + spaceM * 60;
	}

	public static String getCurrentDate() {
		Date date = new Date();
		return getSimpleDateFormat().format(date);
	}

	public static String getCurrentUtcDate() {
		Date date = new Date();
		return getSimpleUtcDateFormat().format(date);
	}

	/**
	 * 将时间戳转换成定义格式的字符串时间
	 *
	 * @param time eg:1564508005507L
	 * @return 2019-07-30 00:06:45
	 */
	public static String getDateToString(Long time) {
		String strTime = "";
		// A null or 0 timestamp yields "" rather than the epoch date.
		if (time != null && time != 0) {
			Date date = new Date(time);
			strTime = getSimpleDateFormat().format(date); // 时间戳转换成时间
		}
		return strTime;
	}

	/**
	 * Same as getDateToString, but the wall-clock text is in UTC.
	 */
	public static String getUtcDateToString(Long time) {
		String strTime = "";
		if (time != null && time != 0) {
			Date date = new Date(time);
			strTime = getSimpleUtcDateFormat().format(date); // 时间戳转换成时间
		}
		return strTime;
	}

	/**
	 * 将定义格式的字符串时间转换成时间戳
	 *
	 * @param time eg:2019-07-30 00:06:45
	 * @return 1564508005507L
	 */
	public static long getStringToDate(String time) {
		long timeStamp = 0;
		// Empty text and unparseable text both yield 0; a parse error is only logged.
		if (TextUtils.isEmpty(time)) {
			return timeStamp;
		}
		Date date = null;
		try {
			date = getSimpleDateFormat().parse(time); // 时间转换成时间戳
		} catch (ParseException e) {
			QLog.e(e.getMessage());
		}
		if (date != null) {
			timeStamp = date.getTime();
		}
		return timeStamp;
	}

	/**
	 * The text is read as UTC, so for the same string the result differs from getStringToDate by
	 * the local offset.
	 */
	public static long getStringToUtcDate(String time) {
		long timeStamp = 0;
		if (TextUtils.isEmpty(time)) {
			return timeStamp;
		}
		Date date = null;
		try {
			date = getSimpleUtcDateFormat().parse(time); // 时间转换成时间戳
		} catch (ParseException e) {
			QLog.e(e.getMessage());
		}
		if (date != null) {
			timeStamp = date.getTime();
		}
		return timeStamp;
	}

	public static String date2Str(Date date) {
		// This pattern drops seconds.
		return date2Str(date, "yyyy-MM-dd HH:mm");
	}

	public static String date2Str(Date date, String formate) {
		SimpleDateFormat sdf = new SimpleDateFormat(formate, Locale.ENGLISH);
		return sdf.format(date);
	}

	/**
	 * A new instance is made per call, so callers never share one formatter.
	 */
	private static SimpleDateFormat getSimpleDateFormat() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
	}

	private static SimpleDateFormat getSimpleUtcDateFormat() {
		SimpleDateFormat simpleDateFormat = getSimpleDateFormat();
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return simpleDateFormat;
	}

	/**
	 * 返回当前时区的格式化字符串。格式是(gmt+08:00)
	 *
	 * @return 当前时区的格式化字符串
	 */
	public static String getCurrentTimeZoneFormatGmt() {
		TimeZone tz = TimeZone.getDefault();
		// The raw offset leaves out daylight saving, so in summer the standard offset is printed.
		int gmtOffset = tz.getRawOffset();
		return createGmtOffsetString(true, true, gmtOffset);
	}

	/**
	 * 创建GMT时区的格式化字符串
	 *
	 * @param includeGmtPrefix 使用"gmt"的前缀。
	 * @param includeMinuteSeparator 使用分隔小时和分钟,eg:08:00
	 * @param offsetMillis GMT的偏移量（毫秒）
	 * @return 一个字符串，如
	 * "gmt-08:00": includeGmtPrefix为true，includeMinuteSeparator为true
	 * "gmt-0800": includeGmtPrefix为true，includeMinuteSeparator为false
	 * "-08:00": includeGmtPrefix为false，includeMinuteSeparator为true
	 * "-0800": includeGmtPrefix为false，includeMinuteSeparator为false
	 */
	public static String createGmtOffsetString(boolean includeGmtPrefix, boolean includeMinuteSeparator, int offsetMillis) {
		// Integer division drops any part below a minute. For example, -19800000 ms is -330 min,
		// so the sign is '-', hour 5 and minute 30, giving "gmt-05:30".
		int offsetMinutes = offsetMillis / 60000;
		char sign = '+';
		if (offsetMinutes < 0) {
			sign = '-';
			offsetMinutes = -offsetMinutes;
		}
		// Capacity 9 fits the longest form, "gmt+hh:mm".
		StringBuilder builder = new StringBuilder(9);
		if (includeGmtPrefix) {
			builder.append("gmt");
		}
		builder.append(sign);

		appendNumber(builder, 2, offsetMinutes / 60);
		if (includeMinuteSeparator) {
			builder.append(':');
		}
		appendNumber(builder, 2, offsetMinutes % 60);

		return builder.toString();
	}

	/**
	 * Pads on the left with zeros up to count digits, e.g. 5 becomes "05"; longer values are
	 * appended as they are.
	 */
	private static void appendNumber(StringBuilder builder, int count, int value) {
		String string = Integer.toString(value);
		for (int i = 0; i < count - string.length(); i++) {
			builder.append('0');
		}
		builder.append(string);
	}
}
