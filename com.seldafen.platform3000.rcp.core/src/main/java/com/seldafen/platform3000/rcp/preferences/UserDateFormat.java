package com.seldafen.platform3000.rcp.preferences;

/**
 * One date format the user can choose: the title shown on the preference page and the
 * SimpleDateFormat pattern stored in the preference.
 */
public class UserDateFormat {

	private String title;
	private String dateFormat;

	public UserDateFormat(String title, String dateFormat) {
		this.title = title;
		this.dateFormat = dateFormat;
	}

	public String getTitle() {
		return title;
	}

	public String getDateFormat() {
		return dateFormat;
	}
}
