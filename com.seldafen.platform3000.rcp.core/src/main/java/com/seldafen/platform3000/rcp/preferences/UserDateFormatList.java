/*
 * Defines the selectable user date formats as pairs of a display label and a pattern string.
 * DATE_TYPE_LIST holds all four in order, with TYPE_DEFAULT ("yyyy-MM-dd") first.
 */
package com.seldafen.platform3000.rcp.preferences;

public class UserDateFormatList {

	public static UserDateFormat TYPE_DEFAULT = new UserDateFormat("rok-miesiąc-dzień, np. 2007-02-24", "yyyy-MM-dd");
	public static UserDateFormat TYPE_1 = new UserDateFormat("dzień-miesiąc-rok, np. 24-02-2007", "dd-MM-yyyy");
	public static UserDateFormat TYPE_2 = new UserDateFormat("dzień miesiąc-pełny rok, np. 3 sierpień 2007", "d MMMM yyyy");
	public static UserDateFormat TYPE_3 = new UserDateFormat("dzień miesiąc-skrót rok, np. 3 sie 2007", "d MMM yyyy");
	
	public static UserDateFormat[] DATE_TYPE_LIST = {TYPE_DEFAULT, TYPE_1, TYPE_2, TYPE_3};
	
	
}
