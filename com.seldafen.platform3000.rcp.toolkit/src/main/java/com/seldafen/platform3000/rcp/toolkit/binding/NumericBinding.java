/*
 * Formats numeric values as text for display, with an optional unit suffix. Zero can be shown as
 * blank. Subclasses supply getValue, and this class handles only formatting.
 */
package com.seldafen.platform3000.rcp.toolkit.binding;

import java.text.NumberFormat;

public abstract class NumericBinding<E> extends ObjectDataBinding<E> {

	private boolean unitPresent = false;
	private NumberFormat nf;
	private String unit = "";
	/**
	 * Defaults to true, so zero values show as empty text unless turned off.
	 */
	private boolean hiddeZeroValue = true;
	
	
	public NumericBinding(String title, String unit, int style) {
		super(title, style);
		nf = NumberFormat.getInstance();
		setUnit(unit);
	}
	
	public NumericBinding(String title, String fieldName, String unit, int style) {
		super(title, fieldName , style);		
		nf = NumberFormat.getInstance();
		setUnit(unit);
	}

	/**
	 * Only Float and Integer zeros are hidden; a Double or Long zero is still formatted. With the
	 * default locale set to English, 1500f with unit "kg" gives "1,500 kg".
	 */
	@Override
	public String getText(E item) {
		Object value = getValue(item);
		if (value == null) return "";
		if (isHiddeZeroValue()) {
			if (value instanceof Float) {
				Float fvalue = (Float) value;
				if (fvalue == 0) return "";
			}
			if (value instanceof Integer) {
				Integer ivalue = (Integer) value;
				if (ivalue == 0) return "";
			}
		}		
		try {
			return nf.format(value) + (unitPresent ? ( " " + getUnit(value)) : "");
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return value.toString();
		}
	}
	
	/**
	 * Subclasses can pick a unit per value; this returns the fixed unit.
	 */
	protected  String getUnit(Object value) {
		return unit;
	}

	/**
	 * The unit must not be null, since it is trimmed. A blank unit turns the suffix off.
	 */
	protected void setUnit(String unit) {
		this.unit = unit;
		if (!unit.trim().equals("")) 
			unitPresent = true; 
		else unitPresent = false;
	}

	public boolean isHiddeZeroValue() {
		return hiddeZeroValue;
	}

	public void setHiddeZeroValue(boolean hiddeZeroValue) {
		this.hiddeZeroValue = hiddeZeroValue;
	}

}
