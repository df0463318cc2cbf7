/*
 * Converts time strings in HH:mm:ss and date strings in yyyy-MM-dd into display text with
 * SimpleDateFormat, each method parsing with one pattern and formatting with another. On
 * unparseable input the stack trace is printed and the original text is returned, except that a
 * null date gives an empty string.
 */
package com.fennevio.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventHelper {
	
	
	/**
	 * Returns the hour without a leading zero plus the AM/PM marker, e.g. "09:30:00" -> "9AM",
	 * "12:30:00" -> "12PM".
	 */
	public static String getEventTimeOnly(String time){
		String convertedTime = time;
		SimpleDateFormat sdfSource = new SimpleDateFormat("HH:mm:ss");
		try {
			Date date = sdfSource.parse(time);
			// hh is the 12-hour clock, 01 to 12, so midnight becomes 12; the < 10 check then
			// strips the leading zero, e.g. 09 -> 9, while 10, 11 and 12 stay as they are.
			SimpleDateFormat sdf = new SimpleDateFormat("hh");
			SimpleDateFormat sdfNoZero = new SimpleDateFormat("a");
			convertedTime = sdf.format(date);
			int timeVal = Integer.parseInt(convertedTime);
			if(timeVal < 10){
				convertedTime = Integer.toString(timeVal);
			}
			convertedTime += sdfNoZero.format(date);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return convertedTime;
	}
	
	public static String getEventTimeNoZero(String time){
		String convertedTime = time;
		SimpleDateFormat sdfSource = new SimpleDateFormat("HH:mm:ss");
		try {
			Date date = sdfSource.parse(time);
			SimpleDateFormat sdf = new SimpleDateFormat("hh");
			// Minutes and the AM/PM marker come from a second pattern, e.g. "21:05:00" gives "09"
			// -> "9", plus ":05 PM", so "9:05 PM".
			SimpleDateFormat sdfNoZero = new SimpleDateFormat(":mm a");
			convertedTime = sdf.format(date);
			int timeVal = Integer.parseInt(convertedTime);
			if(timeVal < 10){
				convertedTime = Integer.toString(timeVal);
			}
			convertedTime += sdfNoZero.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return convertedTime;
	}
	
	
	public static String getEventTime(String time){
		SimpleDateFormat sdfSource = new SimpleDateFormat("HH:mm:ss");
		try {
			Date date = sdfSource.parse(time);
			// Unlike the two methods above, this keeps the leading zero, e.g. "13:05:00" -> "01:05
			// PM".
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
			time = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return time;
	}
	
	public static String getEventDate(String date){
		String convertedDate = "";
		if(date!=null){		
			// parse(String) reads from the start of the text and may ignore trailing characters,
			// so a date followed by more text can still parse.
			SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date dateTemp = sdfSource.parse(date);
				// EEEE is the full weekday name and MMM the short month, both in the device's
				// default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d");
				convertedDate = sdf.format(dateTemp);
			} catch (ParseException e) {
				e.printStackTrace();
				convertedDate += date;
			}
		}
		return convertedDate;
	}
	
	/**
	 * Formats a yyyy-MM-dd date with the short day name; returns the input unchanged if it cannot be parsed.
	 */
	public static String  getEventDatesWithShortDate(String date){
		String convertedDate = "";
		if(date!=null){		
			SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date dateTemp = sdfSource.parse(date);
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d");
				convertedDate = sdf.format(dateTemp);
			} catch (ParseException e) {
				e.printStackTrace();
				convertedDate += date;
			}
		}
		return convertedDate;
	}
}
