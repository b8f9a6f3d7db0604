/*
 * Formats and parses dates with two shared patterns: date-time "yyyy-MM-dd HH:mm:ss" and date-only
 * "yyyy-MM-dd". The parse methods return null for null, empty or unparseable text and print the
 * parse error. The String overloads of the formatters parse first and pass that null on.
 */
package com.sw.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @ClassName: DateTimeUtils
 * @Description: 时间日期处理类
 */
public class DateTimeUtils {

	public static final SimpleDateFormat dateTimeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
	
	//yyyy-MM-dd HH:mm:ss
	public static String getNowDateTimeString() {
		return dateTimeSdf.format(new Date());
	}
	
	//yyyy-MM-dd
	public static String getNowDateString() {
		return dateSdf.format(new Date());
	}
	
	//yyyy-MM-dd
	public static String getDateString(Date date) {
		return dateSdf.format(date);
	}
	
	//yyyy-MM-dd
	public static String getDateString(String date) {
		// Empty or unparseable input gives null, as getDate does.
		Date d = getDate(date);
		return d == null ? null : dateSdf.format(d);
	}
	
	//yyyy-MM-dd
	public static Date getDate(String date) {
		Date parsedDate = null;
		try {
			if (!StringUtils.isEmpty(date)) {
				// DateFormat.parse reads from the start and may stop before the end, so date-time
				// text also parses here, with the time part dropped.
				parsedDate = dateSdf.parse(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return parsedDate;
	}
	
	//yyyy-MM-dd HH:mm:ss
	public static String getDateTimeString(Date date) {
		return dateTimeSdf.format(date);
	}
	
	//yyyy-MM-dd HH:mm:ss
	public static String getDateTimeString(String date) {
		// Text with no time part fails this full pattern, giving null.
		Date d = getDateTime(date);
		return d == null ? null : dateTimeSdf.format(d);
	}
	
	//yyyy-MM-dd HH:mm:ss
	public static Date getDateTime(String date) {
		Date parsedDate = null;
		try {
			if (!StringUtils.isEmpty(date)) {
				parsedDate = dateTimeSdf.parse(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return parsedDate;
	}
}
