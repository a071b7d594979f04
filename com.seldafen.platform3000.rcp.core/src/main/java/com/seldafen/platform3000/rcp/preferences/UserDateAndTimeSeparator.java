package com.seldafen.platform3000.rcp.preferences;

/**
 * One separator between date and time the user can choose: the title shown on the preference
 * page and the separator stored in the preference.
 */
public class UserDateAndTimeSeparator {

	private String title;
	private String separator;

	public UserDateAndTimeSeparator(String title, String separator) {
		this.title = title;
		this.separator = separator;
	}

	public String getTitle() {
		return title;
	}

	public String getSeparator() {
		return separator;
	}
}
