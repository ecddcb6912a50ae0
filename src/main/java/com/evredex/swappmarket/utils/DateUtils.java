/*
 * Formats times for display: millisecond durations as clock text, the current time, second-based
 * timestamps as dates, and timestamps relative to now. The timestamp methods share one static
 * SimpleDateFormat, so each one sets its pattern before formatting.
 */
package com.evredex.swappmarket.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DateUtils {

	public static final String emptyString = "";
	
	private static final int secondsPerYear = 24 * 60 * 60 * 365;
	private static final int secondsPerMonth = 24 * 60 * 60 * 30;
	private static final int secondsPerDay = 60 * 60 * 24;
	private static final int secondsPerHour = 3600;
	private static final int secondsPerMinute = 60;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();

	/**
	 * 将毫秒转换为标准格式的时间
	 */
	public static String formatDuration(int time) {
		String ret = "00:00";
		int totalSeconds;
		int seconds;
		int minutes;
		int hours;
		
		// Only 1 to 86,399,999 ms is formatted, so hours stays 0 to 23; any other input returns
		// the fallback. Example: 3,725,000 ms is 3725 s, which gives hours 1, minutes 2 and
		// seconds 5, so the three-value branch is taken.
		if (time > 0 && time < 24 * 60 * 60 * 1000) {

			totalSeconds = time / 1000;

			seconds = totalSeconds % 60;
			minutes = (totalSeconds / 60) % 60;
			hours = totalSeconds / 3600;

			StringBuilder builder = new StringBuilder();
			Formatter formatter = new Formatter(builder, Locale.getDefault());

			if (hours > 0) {
				ret = formatter.format("", hours, minutes, seconds).toString();
			} else {
				ret = formatter.format("", minutes, seconds).toString();
			}
		}
		 
		return ret;
	}

	/**
	 * 根据参数的日期格式，格式化当前时间
	 */
	public static String formatCurrentTime(String formatString) {
		SimpleDateFormat formatter = new SimpleDateFormat();

		// A null or blank pattern takes a fixed default, and a fresh formatter per call keeps this
		// method off the shared one.
		if (formatString != null && !formatString.trim().equals("")) {
			formatter.applyPattern(formatString);
		} else {
			formatter.applyPattern("");
		}

		return formatter.format(new Date());
	}

	/**
	 * 直接指定当前格式化时间
	 */
	public static String formatCurrentTime() {
		return formatCurrentTime(null);
	}

	/**
	 * 格式化时间戳为yyyy-MM-dd
	 */
	public static String formatDate(long janTimeStamp) {
		dateFormat.applyPattern("yyyy-MM-dd");
		// The input is in seconds; the long literal makes the product long before it is used as
		// milliseconds.
		return dateFormat.format(new Date(1000L * janTimeStamp));
	}

	/**
	 * 格式化时间戳为yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(long janTimeStamp) {
		dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(1000L * janTimeStamp));
	}

	/**
	 * 将时间转换为相对现在的时间
	 */
	public static String formatRelativeTime(long janTimeStamp) {
		String relativeTime = emptyString;
		long currentTime = System.currentTimeMillis();
		
		long seconds = (currentTime - 1000L * janTimeStamp) / 1000L;
		
		// The tests are strict, so exactly 3600 s falls to the minutes branch as 60, and 7,300 s
		// gives 7300/60/60 = 2 hours. A future timestamp makes seconds negative and ends in the
		// last branch.
		if (seconds > secondsPerDay) {
			dateFormat.applyPattern("");
			relativeTime = dateFormat.format(1000L * janTimeStamp); 
		} else if (seconds > secondsPerHour) {
			relativeTime = (seconds / 60 / 60) + "";
		} else if (seconds > secondsPerMinute) {
			relativeTime = seconds / 60 + emptyString;
		} else {
			relativeTime = "刚刚";
		}
		return relativeTime;
	}

}
