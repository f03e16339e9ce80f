/*
 * Formats the current time as a compact timestamp and parses date strings with a pattern read from
 * a string resource.
 */
package com.privaria.project.browser.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * Looks up the resource id by name in the app's own package through ApplicationUtils.getResId,
	 * then reads the pattern string stored under that id.
	 */
	private static String getDateFormatPattern(Context context) {
		return context.getResources().getString(
				ApplicationUtils.getResId("string",
						"browser_DATE_FORMAT_ISO8601", context.getPackageName()).intValue());
	}

	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTimestamp() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		return sdf.format(cal.getTime());
	}

	public static Date parseDate(Context context, String dateString) {
		Date date;
		SimpleDateFormat sdf = new SimpleDateFormat(getDateFormatPattern(context));
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			Log.w(DateUtils.class.toString(), "Error parsing date (" + dateString + "): " + e.getMessage());
			// An unparseable string yields the current time instead of null, so a caller cannot
			// tell bad input apart from the present moment by the return value.
			date = new Date();
		}
		return date;
	}

}
