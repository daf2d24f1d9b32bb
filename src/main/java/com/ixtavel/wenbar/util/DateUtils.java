/*
 * Formats the current device date as year-month-day text, with a new formatter each call because
 * SimpleDateFormat is not shareable across threads.
 */
package com.ixtavel.wenbar.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the screens.
 */
public class DateUtils {

	// 今天的日期，如 2015-06-01
	public static String getTodayDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}
}
