package com.seldafen.platform3000.rcp.toolkit.table;

import com.seldafen.platform3000.rcp.preferences.DatePreference;

import java.util.Date;

/**
 * Type Safe kolumna labela
 * Format daty wg ustawień w preferencjach zdefiniowanych w {@link DatePreference}
 *
 */
public abstract class DateColumnProvider<E> extends ObjectColumnProvider<E> {
	
	/**
	 * Null gives an empty cell, a Date uses the preference date format, and anything else uses
	 * toString().
	 */
	public String getDisplayText(final E object) {
		Object value = getValue(object);
		if(value == null) {
			return "";
		}
		if(value instanceof Date) {
			return DatePreference.getDefault().getDate((Date)value);
		}
		return value.toString();
	}

}
