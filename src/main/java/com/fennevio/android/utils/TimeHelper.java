/*
 * Turns timestamps into short strings for display: time elapsed since a parsed date, the last
 * refresh day and time, the current date, minutes since an epoch value, and an ETA in minutes.
 * Relative wording comes from string resources on the passed Context, with the count placed before
 * the resource text. On bad input, getFormattedTimeSince returns its input unchanged, and the two
 * minute helpers return an empty string.
 */
package com.fennevio.android.utils;

import android.content.Context;

import com.fennevio.android.karaoke.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeHelper {

	public static String getFormattedTimeSince(Context ctx, String timestamp) {
		// Passing a null pattern selects the default ISO-like pattern.
		return getFormattedTimeSince(ctx, timestamp, null);
	}

	public static String getFormattedTimeSince(Context ctx, String timestamp,
			String pattern) {

		String rtnstr = timestamp;
		// The default expects a date, a 'T', the time and a numeric zone offset such as +0000.
		String patternToUse = "yyyy-MM-dd'T'HH:mm:ssZ";
		if (pattern != null)
			patternToUse = pattern;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(patternToUse);
			sdf.setLenient(true);
			// Only ParseException is caught. When it is thrown, rtnstr still holds the raw
			// timestamp, which is returned.
			long date = sdf.parse(timestamp).getTime();
			long today = new Date().getTime();
			long diff = (today - date);
			long minutes = diff / (60L * 1000L);
			long hours = diff / (60L * 60L * 1000L);
			// Every unit is truncated from the same difference, and the first branch that fits
			// wins. For example, 20 days gives weeks 2 and "2 " plus the weeks text, 10 days gives
			// the single-week text, and 30 hours gives days 1 and the single-day text.
			long days = diff / (24L * 60L * 60L * 1000L);
			long weeks = days / 7L;
			if (weeks >= 2) {
				rtnstr = String.valueOf(weeks) + " "
						+ ctx.getResources().getString(R.string.weeks_ago_string);
			} else if (weeks > 0) {
				rtnstr = "1 "
						+ ctx.getResources().getString(R.string.week_ago_string);
			} else if (days >= 2) {
				rtnstr = String.valueOf(days) + " "
						+ ctx.getResources().getString(R.string.days_ago_string);
			} else if (days > 0) {
				rtnstr = "1 "
						+ ctx.getResources().getString(R.string.day_ago_string);
			} else if (hours >= 2) {
				rtnstr = String.valueOf(hours) + " "
						+ ctx.getResources().getString(R.string.hours_ago_string);
			} else if (hours > 0) {
				rtnstr = "1 "
						+ ctx.getResources().getString(R.string.hour_ago_string);
			} else if (minutes >= 2) {
				rtnstr = String.valueOf(minutes) + " "
						+ ctx.getResources().getString(R.string.minutes_ago_string);
			} else {
				// Reached for anything under two minutes, including future timestamps whose
				// difference is negative.
				rtnstr = "- 1 "
						+ ctx.getResources().getString(R.string.minute_ago_string);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return rtnstr;
	}

	/**
	 * date is in epoch milliseconds. For example, three days ago at 14:05 local time gives the
	 * last_updated text, then "3 " and the days_ago text, then " at 14:05".
	 */
	public static String getRefreshDayTime(Context ctx, long date) {
		String result = "";

		String patternToUse = "yyyy-MM-dd'T'HH:mm:ssZ";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(patternToUse);
			sdf.setLenient(true);
			long today = new Date().getTime();
			long diff = (today - date);
			long days = diff / (24L * 60L * 60L * 1000L);

			if (days >= 2L) {
				result = String.valueOf(days) + " "
						+ ctx.getResources().getString(R.string.days_ago_string);
			} else if (days > 0L) {
				result = "1 " + ctx.getResources().getString(R.string.day_ago_string);
			} else {
				result = ctx.getResources().getString(R.string.today);
			}

			// HH:mm renders a 24-hour clock in the device's default time zone.
			patternToUse = "HH:mm";
			sdf = new SimpleDateFormat(patternToUse);
			sdf.setLenient(true);

			result = ctx.getResources().getString(R.string.last_updated) + " "
					+ result + " at " + sdf.format(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public static String getCurrentDate(Context ctx) {
		// Formats the current time in the default locale and time zone: weekday, day, month, year,
		// time and zone abbreviation.
		String patternToUse = "EEE, d MMM yyyy HH:mm:ss z";

		SimpleDateFormat sdf = new SimpleDateFormat(patternToUse);
		sdf.setLenient(true);
		Date date = Calendar.getInstance().getTime();

		return sdf.format(date);

	}

	public static String getTimeForTimeStamp(Context ctx, String milliseconds) {
		String result = "";
		try {

			// The input is epoch milliseconds as text. A value 150000 ms in the past gives "2min",
			// and a future value gives a negative count.
			Date mDate = new Date(Long.parseLong(milliseconds));
			Date todayDate = new Date();

			long today = todayDate.getTime();
			long diff = (today - mDate.getTime());
			long minutes = diff / (60L * 1000L);

			result = String.valueOf(minutes) + "min";
		} catch (Exception ex) {
			// Invalid input yields an empty result
		}

		return result;
	}

	public static String getTimeForETA(Context ctx, String eta) {
		String result = "";
		try {

			Integer mInteger = Integer.parseInt(eta);
			// eta is in seconds and is truncated to whole minutes. For example, 59 gives "<1 min"
			// and 150 gives "2 mins"; negative values also fall under "<1 min".
			int minutes = mInteger.intValue() / 60;
			if (minutes < 1) {
				result = "<1 min";
			} else if (1 > minutes && minutes < 2) {
				result = "2 mins";
			} else {
				result = minutes + " mins";
			}


		} catch (Exception ex) {
			// Invalid input yields an empty result
		}

		return result;
	}

}
