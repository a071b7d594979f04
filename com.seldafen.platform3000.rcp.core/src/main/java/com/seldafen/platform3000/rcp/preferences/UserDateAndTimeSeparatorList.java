/*
 * Pairs a display label with a separator string; TYPE_DEFAULT is a single space, and
 * SEPARATOR_LIST fixes the order of choices.
 */
package com.seldafen.platform3000.rcp.preferences;

public class UserDateAndTimeSeparatorList {

	public static UserDateAndTimeSeparator TYPE_DEFAULT = new UserDateAndTimeSeparator("spacja", " ");
	public static UserDateAndTimeSeparator TYPE_1 = new UserDateAndTimeSeparator("przecinek", ", ");
	
	public static UserDateAndTimeSeparator[] SEPARATOR_LIST = {TYPE_DEFAULT, TYPE_1};
	
	
	
}
