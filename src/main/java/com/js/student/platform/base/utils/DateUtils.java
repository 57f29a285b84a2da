/*
 * Converts between epoch milliseconds, Date and Calendar objects and text in a few fixed patterns,
 * and builds Chinese display labels for months, days, weekdays and relative times. Most methods
 * create a new SimpleDateFormat on each call and work in the device's default time zone;
 * formatSeconds and parseTimeMillis switch to UTC so they treat values as plain durations. Several
 * methods assign the shared static formatter just before using it, so that field holds whatever
 * pattern was set last and no method reads an earlier value. Parse failures are handled per
 * method: some throw ParseException, others return null, 0, an empty string or the input
 * unchanged. formatTime and shiftCalendarToNow carry a saved server time forward by the time that
 * has passed on the local clock.
 */
package com.js.student.platform.base.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.js.student.platform.util.CommonUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {


	/**
	 * Patterns use HH for hours 0 to 23 and zero-padded fields, so text written with them has a
	 * fixed width when years have four digits.
	 */
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_HOUR_MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	public static final String MONTH_DAY_PATTERN = "MM-dd";
	public static final String TIME_PATTERN = "HH:mm:ss";
	public static final String HOUR_MINUTE_PATTERN = "HH:mm";
	public static final String MINUTE_SECOND_PATTERN = "mm:ss";
	public static final String MONTH_PATTERN = "MM";
	public static final String DAY_PATTERN = "dd";

	/**
	 * Each method that uses this field first replaces it with a new instance, so its pattern and
	 * time zone are whatever the last such call set.
	 */
	static SimpleDateFormat formatter;
	private static final long MINUTE_MILLIS = 60 * 1000;
	private static final long HOUR_MILLIS = 60 * 60 * 1000;
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
	/**
	 * The L suffix makes the product a long; 31 days is 2,678,400,000 ms, which is beyond the int
	 * range, while DAY_MILLIS (86,400,000) still fits in an int.
	 */
	private static final long MONTH_MILLIS = 31L * 24 * 60 * 60 * 1000;
	/**
	 * getTimeAgo counts a year as twelve 31-day months, 372 days.
	 */
	private static final long YEAR_MILLIS = 12L * 31 * 24 * 60 * 60 * 1000;
	
	/**
	 * Only parseDateTime's log message uses this tag.
	 */
	private static final String LOG_TAG = DateUtils.class.getSimpleName();


	/**
	 * 日期格式化,获取日期时间
	 * @param dateTime
	 * @return
	 */
	public static String formatTimestamp(long dateTime) {
		Date date=new Date(dateTime);
		// Uses the default time zone, so the same millis show a different clock time on devices
		// set to other zones.
		formatter = new SimpleDateFormat(DATE_TIME_PATTERN);
		return formatter.format(date);
	}

	/**
	 * 日期格式化,获取分:秒
	 * @param seconds
	 * @return
	 */
	public static String formatSeconds(int seconds) {
		formatter = new SimpleDateFormat(MINUTE_SECOND_PATTERN);
		// UTC keeps the zone offset out, so the value reads as elapsed time: 125 seconds is 125000
		// ms and gives 02:05. Because mm wraps every hour, 3725 seconds also gives 02:05.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(Long.valueOf(seconds * 1000L));
	}

	/**
	 * 日期格式化,获取日期
	 * @param dateTime
	 * @return
	 */
	public static String formatDateMillis(long dateTime) {
		Date date=new Date(dateTime);
		formatter = new SimpleDateFormat(DATE_PATTERN);
		return formatter.format(date);
	}
	
	/**
	 * 规范化日期
	 * @param date
	 * @return
	 */
	public static String normalizeDate(String date){
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		// Parsing starts at index 0 and stops after the day field, so any trailing time is
		// ignored. Re-formatting pads a one-digit month or day with a leading zero.
		Date temp = sdf.parse(date, pos);
		return sdf.format(temp);
	}
	
	/**
	 * 按MM格式解析，转换成"X月"
	 * @param i
	 * @return
	 */
	public static String getMonthLabel(String i){
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat sdf = new SimpleDateFormat(MONTH_PATTERN);
		// The round trip through MM always yields two digits, so 3 becomes 03 before the zero is
		// dropped below.
		String s = sdf.format(sdf.parse(i, pos));
		// Only a leading zero is removed, so 10, 11 and 12 keep both digits.
		if(s.charAt(0)=='0'){
			s = s.substring(1, 2);
		}
		s = s+"月";
		return s;
	}
	
	/**
	 * yyyy-MM-dd HH:mm:ss转换成yyyy MM-dd HH:mm，解析失败时返回原字符串
	 * @param i
	 * @return
	 */
	public static String formatDateTimeMinute(String i){
		SimpleDateFormat sdf = null;
		String res = i;
		try {
			sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
			// Example: 10:30:30 in the source becomes 10:30, and the date keeps its year, month
			// and day.
			res = new SimpleDateFormat("yyyy MM-dd HH:mm").format(sdf.parse(i));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res; 
	}
	
	/**
	 * i=2014-02-05,转换成2月
	 * @param i
	 * @return
	 */
	public static String getMonthOfDate(String i){
		// Splitting on hyphens makes the month the second field. A one-digit month such as 2 has
		// no zero to drop.
		String[] d = i.split("-");
		String s = d[1];
		if(s.charAt(0)=='0'){
			s = s.substring(1, 2);
		}
		s = s+"月";
		return s;
	}
	
	/**
	 * i=2014-05-12 10:30:30,截取得到05-12
	 * @param i
	 * @return
	 */
	public static String getMonthDay(String i){
		String[] d = i.split(" ");
		// Index 5 skips a four-digit year and its hyphen.
		return d[0].substring(5, d[0].length());
	}
	
	/**
	 * i=2014-05-12 10:30:30,取出10:30
	 * @param i
	 * @return
	 */
	public static String getTimeHourMinute(String i){
		String[] d = i.split(" ");
		// Takes the first five characters of the part after the first space, which is HH:mm out of
		// HH:mm:ss.
		return d[1].substring(0, 5);
	}

	/**
	 * 按dd格式解析，转换成"X日"
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static String getDayOfMonthLabel(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(DAY_PATTERN);
		// Parsing accepts one or two digits and formatting pads to two, so 5 gives 05 followed by
		// the day suffix. Non-numeric input throws ParseException.
		Date d = sdf.parse(date);
		return sdf.format(d)+"日";
	}

	/**
	 * 日期转换，获取月日时分，解析失败时返回原字符串
	 * @param dateTime
	 * @return
	 */
	public static String formatMonthDayTime(String dateTime){
		SimpleDateFormat sdf = null;
		String res = dateTime;
		try {
			sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
			res = new SimpleDateFormat("MM-dd HH:mm").format(sdf.parse(dateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * i=2014-02-13 05:51:46,得到13日
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static String getDayLabel(String date) throws ParseException {
		String s = normalizeDate(date);
		// normalizeDate drops any time part and pads the fields, so the third hyphen-separated
		// field is the two-digit day.
		return s.split("-")[2]+"日";
	}
	
	/**
	 * i=2014-02-13 05:51:46,周日->7,周一->1
	 * @param i
	 * @return
	 * @throws Exception
	 */
	public static int getWeekdayIndex(String i) throws Exception{
		formatter = new SimpleDateFormat(DATE_PATTERN);
		Calendar c = Calendar.getInstance();  
		// The parse reads only the leading date, so a trailing time does not change the day. The
		// Calendar uses the default zone.
		c.setTime(formatter.parse(i));  
		// Calendar numbers the days from Sunday 1 to Saturday 7. Subtracting one makes Monday 1,
		// and Sunday, which would become 0, is mapped to 7.
		return c.get(Calendar.DAY_OF_WEEK)!=1?c.get(Calendar.DAY_OF_WEEK)-1:7;
	}
	
	/**
	 * i=2014-02-13 05:51:46,周一
	 * @param i
	 * @return
	 */
	public static String getWeekdayName(String i) {
		String res = "";
		try {
			// A parse failure is caught below and leaves the empty string.
			switch (getWeekdayIndex(i)) {
			case 1:
				res = "周一";
				break;
			case 2:
				res = "周二";
				break;
			case 3:
				res = "周三";
				break;
			case 4:
				res = "周四";
				break;
			case 5:
				res = "周五";
				break;
			case 6:
				res = "周六";
				break;
			case 7:
				res = "周日";
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}


	public static String getTimeAgo(Date d) {
		if (d == null) {
			return null;
		}

		long now = new Date().getTime();
		long time = d.getTime();

		// diff is positive when d is in the past. A future date gives a negative diff, which falls
		// through to the just-now text.
		long diff = now - time;

		// Each test is strict, so a diff exactly equal to a unit drops to the next smaller unit:
		// exactly one day reports 24 hours. Division truncates, so 90 minutes (5,400,000 ms) is
		// over HOUR_MILLIS and gives 1 hour.
		if (diff > YEAR_MILLIS) {
			return diff / YEAR_MILLIS + "年前";
		} else if (diff > MONTH_MILLIS) {
			return diff / MONTH_MILLIS + "个月前";
		} else if (diff > DAY_MILLIS) {
			return diff / DAY_MILLIS + "天前";
		} else if (diff > HOUR_MILLIS) {
			return diff / HOUR_MILLIS + "个小时前";
		} else if (diff > MINUTE_MILLIS) {
			return diff / MINUTE_MILLIS + "分钟前";
		} else {
			return "刚刚";
		}
	}


	@SuppressLint("SimpleDateFormat")
	public static String formatDateTime(long _dateTime) {
		// Gives the same output as formatTimestamp but uses a local formatter and leaves the
		// shared field untouched.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
		return sdf.format(new Date(_dateTime));
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatMillis(long _dateTime, String format) {
		// The caller supplies the pattern, and SimpleDateFormat throws IllegalArgumentException if
		// it is invalid.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(_dateTime));
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDateWithPattern(Date _date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(_date);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static Date parseDateTime(String _dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
		try {
			// Returns null when the text does not start with a date-time in this pattern; the
			// failure is only logged.
			return sdf.parse(_dateTime);
		} catch (ParseException pe) {
			Log.v(LOG_TAG, "parseDate failed !");
		}

		return null;
	}

	public static Date now() {
		return new Date();
	}

	/**
	 * 判断time1是否不晚于time2
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isNotAfter(Date time1, Date time2) {

		boolean b = false;
		String pattern = DATE_TIME_PATTERN;
		try {
			// Comparing these fixed-width strings orders them like the dates they encode, to the
			// whole second, so two times within the same second return true. Any exception while
			// formatting is caught below and yields false.
			String s1 = formatDateWithPattern(time1, pattern);
			String s2 = formatDateWithPattern(time2, pattern);
			if (s1.compareTo(s2) <= 0) {
				b = true;
			}
		} catch (Exception e) {
			System.out.println("比较失败，原因：" + e.getMessage());
		}
		return b;
	}

	public static Date addHours(Date date, double hours) {
		// A null date or negative hours returns the input unchanged. Fractional hours are allowed:
		// 1.5 hours adds 5,400,000 ms, and the cast truncates anything below a millisecond.
		if (date == null || hours < 0) {
			return date;
		}
		return new Date(date.getTime() + (long) (hours * 60 * 60 * 1000));
	}

	public static Date subtractHours(Date date, double hours) {
		// Follows the same rules as addHours; a negative amount is not turned into an addition.
		if (date == null || hours < 0) {
			return date;
		}

		return new Date(date.getTime() - (long) (hours * 60 * 60 * 1000));
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getCurrentDateTimeText() {
		Calendar c = Calendar.getInstance();
		int month, day, hour, minute, second;
		String strMonth, strDay, strHour, strMinute, strSecond;

		// Calendar.MONTH counts from 0, hence the +1.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DATE);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);

		// Each field is padded to two digits, and the result reads MM/dd followed by two spaces
		// and HH:mm:ss, for example 09:03:07 for the time.
		strMonth = (month < 10) ? "0" + month : month + "";
		strDay = (day < 10) ? "0" + day : day + "";
		strHour = (hour < 10) ? "0" + hour : hour + "";
		strMinute = (minute < 10) ? "0" + minute : minute + "";
		strSecond = (second < 10) ? "0" + second : second + "";

		String strTime = strMonth + "/" + strDay + "  " + strHour + ":"
			+ strMinute + ":" + strSecond;

		return strTime;
	}

	/**
	 * 获取当前小时和分钟
	 * 
	 * @return
	 */
	public static String getCurrentTimeText() {
		Calendar c = Calendar.getInstance();
		int hour, minute;
		String strHour, strMinute;

		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		strHour = (hour < 10) ? "0" + hour : hour + "";
		strMinute = (minute < 10) ? "0" + minute : minute + "";

		String strTime = strHour + ":" + strMinute;

		return strTime;
	}

	/**
	 * 获取当前小时
	 * 
	 * @return
	 */
	public static String getCurrentHourText() {
		Calendar c = Calendar.getInstance();
		int hour;
		String strHour;

		hour = c.get(Calendar.HOUR_OF_DAY);

		strHour = (hour < 10) ? "0" + hour : hour + "";

		return strHour + "";
	}
	
	/**
	 * 日期转换
	 */
	public static String normalizeDateString(String date){
		// Empty input returns an empty string without parsing.
		if(date.equals("")){
			return "";
		}else{
			// parseDate reads only the leading date, so a time suffix is dropped and the fields
			// come back padded.
			return formatDateOnly(parseDate(date));
		}
		
	}
	
	/**
	 * 安静的转换字符串为日期
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseDateTimeQuietly(String date){
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
		ParsePosition pos = new ParsePosition(0);
		// This parse overload returns null on failure instead of throwing.
		return sdf.parse(date, pos);
	}
	
	/**
	 * 字符串转换为日期
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseDate(String date){
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		ParsePosition pos = new ParsePosition(0);
		// Returns null instead of throwing when the text does not start with a yyyy-MM-dd date;
		// trailing text is ignored.
		return sdf.parse(date, pos);
	}
	

	/**
	 * yyyy.MM.dd
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseDotDate(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		ParsePosition pos = new ParsePosition(0);
		// Works like parseDate but with dots as separators, and also returns null on failure.
		return sdf.parse(date, pos);
	}
	
	/**
	 * 日期转换成字符串
	 * @param date
	 * @return str
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDateOnly(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		return sdf.format(date);
	}

	/**
	 * 日期格式化,获取毫秒数
	 * @param dateTime
	 * @return
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public static Long parseDateTimeMillis(String dateTime) throws ParseException{
		formatter = new SimpleDateFormat(DATE_TIME_PATTERN);
		// Interprets the text in the default time zone and throws ParseException when it does not
		// start with this pattern.
		return formatter.parse(dateTime).getTime();
	}


	/**
	 * 获取当前秒的毫秒数
	 */
	@SuppressLint("SimpleDateFormat")
	public static Long getCurrentTimeMillis() throws ParseException{
		formatter = new SimpleDateFormat(DATE_TIME_PATTERN);
		// Formatting to seconds and parsing back drops the milliseconds, so a clock reading of
		// 10:00:00.789 returns the millis of 10:00:00.000.
		return formatter.parse(formatter.format(Calendar.getInstance().getTime())).getTime();
	}
	
	/**
	 * 获取当前分日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateTimeMinute(){
		// This getter and the ones that follow each put a new pattern into the shared formatter
		// before formatting the current time.
		formatter = new SimpleDateFormat(DATE_HOUR_MINUTE_PATTERN);
		return formatter.format(Calendar.getInstance().getTime());
	}
	
	/**
	 * 获取当前时分
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentHourMinute(){
		formatter = new SimpleDateFormat(HOUR_MINUTE_PATTERN);
		return formatter.format(Calendar.getInstance().getTime());
	}
	
	/**
	 * 获取当前秒时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTimeSeconds(){
		formatter = new SimpleDateFormat(TIME_PATTERN);
		return formatter.format(Calendar.getInstance().getTime());
	}
	
	/**
	 * 获取当前时间+时分 yyyyMMddHHmm
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentCompactTimestamp(){
		// Uses the same yyyyMMddHHmm layout that parseCompactMinuteMillis reads back.
		formatter = new SimpleDateFormat("yyyyMMddHHmm");
		return formatter.format(Calendar.getInstance().getTime());
	}
	
	/**
	 * 获取当前日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateTimeString(){
		formatter = new SimpleDateFormat(DATE_TIME_PATTERN);
		return formatter.format(Calendar.getInstance().getTime());
	}

	/**
	 * 获取当前时间
	 *
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateTimeNow() {
		// This local variable shadows the static formatter, so the shared field is not changed.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = Calendar.getInstance().getTime();//获取当前时间
		return formatter.format(curDate);
	}
	
	/**
	 * 去掉末尾4个字符后按yyyy-MM-dd解析，得到毫秒数
	 * @throws ParseException 
	 */
	@SuppressLint("SimpleDateFormat")
	public static Long parseDateIgnoringSuffix(String s) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The last four characters are cut off before parsing, so input shorter than four
		// characters throws StringIndexOutOfBoundsException.
		Date temp = sdf.parse(s.substring(0, s.length()-4));
		return temp.getTime();
	}
	
	/**
	 * yyyyMMddHHmm毫秒
	 * @param s
	 * @return
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public static Long parseCompactMinuteMillis(String s) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		// The twelve digits are read as year, month, day, hour and minute in the default time
		// zone, and seconds are zero.
		Date temp = sdf.parse(s);
		return temp.getTime();
	}
	
	/**
	 * 两个日期之差(天数)
	 * @param d1
	 * @param d2
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static int daysBetween(Date d1,Date d2){
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		c2.set(Calendar.HOUR_OF_DAY, 0);
		c2.set(Calendar.MINUTE, 0);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);
		// Both ends are set to midnight first, so only calendar days count: 23:00 on one day to
		// 01:00 on the next gives 1. Rounding absorbs 23- or 25-hour days at daylight-saving
		// changes, and the result is positive when d2 is later.
		int days = (int) Math.round((c2.getTime().getTime()-c1.getTime().getTime()
				)/(1000.0 * 3600 * 24));
		return days;
	}
	
	/**
	 * 日期转换成字符串
	 * @param d
	 * @return str
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDateTimeFromDate(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
		return sdf.format(d);
	}
	
	/**
	 * 字符串转换为日期
	 * @param s
	 * @return 日期对象
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseDateNoException(String s){
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		Date d = null;
		try {
			// On failure the stack trace is printed and null is returned.
			d = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	/**
	 * 字符串转换为日期
	 * 2013.01.01
	 * @param s
	 * @return 日期对象
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseDotDateNoException(String s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		Date d = null;
		try {
			// Behaves like parseDateNoException but with dot separators.
			d = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	/**
	 * 获取时分秒毫秒
	 * @param _dateTime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static long parseTimeMillis(String _dateTime) {
		long time = 0;
		try {
			formatter = new SimpleDateFormat(TIME_PATTERN);
			// UTC makes the result the plain time of day in millis: 01:00:05 gives 3,605,000. A
			// failure returns 0, the same value as 00:00:00.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			time = formatter.parse(_dateTime).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static boolean isSameDay(String s1,String s2){
		// Both strings are reduced to their leading date, so two different times on the same day
		// still match.
		Date d1 = parseDate(s1);
		Date d2 = parseDate(s2);
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		String ds1 = sdf.format(d1);
		String ds2 = sdf.format(d2);
		if(ds1.equals(ds2)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 还剩多少秒
	 * @param s
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static int secondsUntil(String s) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
		int res = 0;
		try {
			Date d2 = new Date();
			Date d1 = sdf.parse(s);
			// The result is positive when s is in the future. Integer division drops any partial
			// second toward zero, and a failure returns 0.
			res = (int)((d1.getTime() - d2.getTime()) / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}


	/**
	 *	d:yyyy.MM.dd,小于为负数
	 * @param d1
	 * @param d2
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static int dotDateDiff(String d1, String d2) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy.MM.dd");
		int res = 0;
		try {
			Date date2 = sd.parse(d2);
			// The result is d1 minus d2 in milliseconds, limited to the int range. It is 0 on parse failure.
			long diff = sd.parse(d1).getTime() - date2.getTime();
			// One day is 86,400,000 ms, so dates about 24.8 or more days apart reach the clamp and
			// give Integer.MAX_VALUE or Integer.MIN_VALUE.
			res = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, diff));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 获取指定日期时间与当前日期时间之差，以毫秒计
	 * @param _dateTime
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static long millisUntilDateTime(String _dateTime) {
		long differMillis = 0;
		DateFormat sdf = new SimpleDateFormat(
				DATE_TIME_PATTERN);
		try {
			Date now = new Date();
			Date d2 = sdf.parse(_dateTime);
			// Positive for a future time. Any failure is swallowed and returns 0, the same value
			// as a time equal to now.
			differMillis = d2.getTime() - now.getTime();
		} catch (Exception e) {
		}
		return differMillis;
	}

	/**
	 * 比较两个时间，yyyy-MM-dd格式
	 * @param str1
	 * @param str2
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static int compareDates(String str1, String str2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(str1);
			Date dt2 = df.parse(str2);
			// Equal dates return 1, the same as a later date; 0 comes only from a parse failure.
			if (dt1.getTime() >= dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return -1;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	/**
	 * 
	 * @param sat
	 *            日期
	 * @param offset
	 *            偏移
	 * @return 格式星期几，如“周一”
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getWeekdayAfter(String sat, int offset) {
		String result = "";
		try {
			// Parses with the default locale's long date style, so the text it accepts depends on
			// the device language.
			Date today = DateFormat.getDateInstance(DateFormat.LONG).parse(sat);
			SimpleDateFormat sim_date = new SimpleDateFormat(DATE_PATTERN);
			Calendar afterCalendar = Calendar.getInstance();
			// The format-and-parse round trip keeps only the calendar day before the offset is
			// added; a negative offset goes backward.
			afterCalendar.setTime(sim_date.parse(sim_date.format(today)));
			afterCalendar.add(Calendar.DATE, offset);
			// DAY_OF_WEEK minus one runs from Sunday as 0 to Saturday as 6.
			switch (afterCalendar.get(Calendar.DAY_OF_WEEK) - 1) {
				case 0:
					result = "周日";
					break;
				case 1:
					result = "周一";
					break;
				case 2:
					result = "周二";
					break;
				case 3:
					result = "周三";
					break;
				case 4:
					result = "周四";
					break;
				case 5:
					result = "周五";
					break;
				case 6:
					result = "周六";
					break;
				default:
					break;
			}
			return result;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	public static String formatCalendar(Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat( DATE_TIME_PATTERN);
		String c = sdf.format(calendar.getTime());
		return CommonUtils.isBlankOrNull(c)?"":c;
	}

	/**
	 * 把string型的时间转换成一个Calendar 实例
	 * @param date
	 * @return
	 */
	public static Calendar parseCalendar(String date) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(
				DATE_TIME_PATTERN);
		try {
			// On a parse failure the stack trace is printed and the returned Calendar keeps the
			// current time it got from getInstance.
			c.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * 把calendar到现在的各项时间差（年、月、日、时、分、秒）分别加到calendar2上。
	 * 
	 * @param calendar
	 * @param calendar2
	 * @return 格式为yyyy-MM-dd HH:mm:ss.
	 */
	public static String shiftCalendarToNow(Calendar calendar,
	                                        Calendar calendar2) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
		Calendar c = Calendar.getInstance();
		// Differences are taken per field and may be negative, and Calendar.add carries across
		// fields. Example: calendar at 10:59:50 with now at 11:00:10 gives +1 hour, -59 minutes
		// and -40 seconds, a net +20 seconds.
		int year = c.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE) - calendar.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY) - calendar.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE) - calendar.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND) - calendar.get(Calendar.SECOND);
		// The additions run from years down to seconds on calendar2 itself, and the returned text
		// is what calendar2 then holds.
		calendar2.add(Calendar.YEAR, year);
		calendar2.add(Calendar.MONTH, month);
		calendar2.add(Calendar.DATE, day);
		calendar2.add(Calendar.HOUR_OF_DAY, hour);
		calendar2.add(Calendar.MINUTE, minute);
		calendar2.add(Calendar.SECOND, second);

		return sdf.format(calendar2.getTime());
	}

	public static long millisSince(Calendar c){
		Calendar now = Calendar.getInstance();
		// Positive when c lies in the past.
		return now.getTimeInMillis() - c.getTimeInMillis();
	}

	/**
	 * 把localTime到现在的毫秒差加到serverTime上，得到现在的服务器时间。
	 * Unlike shiftCalendarToNow, neither calendar is changed, so repeated calls with the same pair
	 * give the current time each time.
	 *
	 * @param serverTime
	 *            服务器时间
	 * @param localTime
	 *            取得serverTime时的本地时间
	 * @return 格式为yyyy-MM-dd HH:mm:ss.
	 */
	public static String formatTime(Calendar serverTime, Calendar localTime) {
		Calendar c = Calendar.getInstance();
		// Example: a server time of 10:00:00 saved when the local clock read 08:00:00 yields
		// 10:00:30 once the local clock reaches 08:00:30.
		c.setTimeInMillis(serverTime.getTimeInMillis() + millisSince(localTime));
		return formatCalendar(c);
	}
	
	/**
	 * 
	 * @param startTimeStr
	 *            时分秒格式：yyyy-MM-dd HH:mm:ss
	 * @param endTimeStr
	 *            时分秒格式：yyyy-MM-dd HH:mm:ss
	 * @return 字符串格式的毫秒数
	 */
	public static String millisBetween(String startTimeStr, String endTimeStr) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				DATE_TIME_PATTERN);
		try {
			Date endDate = sdf.parse(endTimeStr);
			Date startDate = sdf.parse(startTimeStr);
			// Computes end minus start: one second apart gives "1000", and an earlier end gives a
			// negative number. A parse failure returns an empty string.
			long msOffset = endDate.getTime() - startDate.getTime();
			return String.valueOf(msOffset);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 根据距离现在时间的毫秒数，获取未来时间
	 * @param millis
	 * @return
	 */
	public static String formatFutureTime(long millis){
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
		Date curDate = new Date();
		// A negative millis gives a past time, and 3,600,000 gives one hour from now.
		Date futureDate = new Date(curDate.getTime() + millis);
		return sdf.format(futureDate);
	}


}
