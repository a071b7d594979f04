/*
 * Formats dates for display using the user's date format and date-time separator, read again from
 * the user preference store on every call so that changes apply at once. A stored value not found
 * in UserDateFormatList or UserDateAndTimeSeparatorList falls back to that list's TYPE_DEFAULT
 * entry. One lazily created instance is shared through getDefault().
 */
package com.seldafen.platform3000.rcp.preferences;

import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.Date;

public final class DatePreference {
	
	private static DatePreference instance = null;

	public static DatePreference getDefault() {
		if(instance == null) {
			instance = new DatePreference();
		}
		return instance;
	}
	
	private DatePreference () {}
	
	/**
	 * A null or empty stored value skips the list check and is returned as is; any exception while
	 * reading leaves the default in place.
	 */
	private String getUserDateFormat() {
		String dateFormat = UserDateFormatList.TYPE_DEFAULT.getDateFormat();
		try {
			dateFormat = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.user_date_format");
			if (dateFormat != null && !"".equals(dateFormat)) {
				boolean exists = false;
				for (UserDateFormat f : UserDateFormatList.DATE_TYPE_LIST) {
					if(f.getDateFormat().equals(dateFormat)) {
						exists = true;
						break;
					}
				}
				if(!exists)
					dateFormat = UserDateFormatList.TYPE_DEFAULT.getDateFormat();
			}
		} catch (Exception e) {}
		return dateFormat;
	}
	
	/**
	 * Validated the same way as the date format, but checked against SEPARATOR_LIST.
	 */
	private String getUserDateAndTimeSeparator() {
		String separator = UserDateAndTimeSeparatorList.TYPE_DEFAULT.getSeparator();
		try {
			separator = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.user_date_and_time_separator");
			if (separator != null && !"".equals(separator)) {
				boolean exists = false;
				for (UserDateAndTimeSeparator s : UserDateAndTimeSeparatorList.SEPARATOR_LIST) {
					if(s.getSeparator().equals(separator)) {
						exists = true;
						break;
					}
				}
				if(!exists)
					separator = UserDateAndTimeSeparatorList.TYPE_DEFAULT.getSeparator();
			}
		} catch (Exception e) {}
		return separator;
	}

	public static String TIME_HH = "HH";
	public static String TIME_HHMM = "HH:mm";
	public static String TIME_HHMMSS = "HH:mm:ss";
	
	public String getDateAndTime(Date date) {
		return getDateAndTime(date, TIME_HHMMSS);
	}
	
	public String getDateAndTime(Date date, String timeFormat) {
		// The pattern is the three parts joined with nothing between them, so a date format
		// "dd-MM-yyyy", a separator " " and TIME_HHMM give "dd-MM-yyyy HH:mm".
		return FormatUtils.formatDate(date, getUserDateFormat()+getUserDateAndTimeSeparator()+timeFormat);
	}
	
	public String getDate(Date date) {
		return FormatUtils.formatDate(date, getUserDateFormat());
	}
	
	public String getTime(Date date) {
		return getTime(date, TIME_HHMMSS);
	}

	public String getTime(Date date, String timeFormat) {
		// Uses only the given time pattern; the user's preferences play no part here or in
		// format().
		return FormatUtils.formatDate(date, timeFormat);
	}
	
	public String format(Date date, String format) {
		return FormatUtils.formatDate(date, format);
	}
}
