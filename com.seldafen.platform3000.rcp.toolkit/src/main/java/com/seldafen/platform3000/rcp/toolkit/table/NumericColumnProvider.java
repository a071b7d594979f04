package com.seldafen.platform3000.rcp.toolkit.table;

import java.text.NumberFormat;

/**
 * Ekstenduje {@link ObjectColumnProvider} by metoda <code>getText(...)</code>
 * zwracała wartość przekazaną metodze {@link NumericColumnProvider#getValue(Object)}
 * i dodatkowo doklejona jednostkę podaną w konstruktorze
 * Tylko dla obiektów typu {@link Integer} i {@link Float} ukrywa wartość <code>0</code> 
 */
public abstract class NumericColumnProvider<E> extends ObjectColumnProvider<E> {
	private String unit = null;
	private NumberFormat nf = null;
	private boolean hideZeroValue = true;
	
	/**
	 * Konstruktor wymagany
	 * Tworzy {@link NumericColumnProvider} z ukrywaniem wartości <code>0</code>
	 */
	public NumericColumnProvider() {
		// Keeps the locale's default fraction digits, with no unit and zero hiding on.
		nf = NumberFormat.getInstance();
	}
	
	/**
	 * Konstruktor ustawiający jednostkę do wyświetlania po wartośc z kolumny
	 * i domyślnie ukrywający wyświetlanie wartośći <code>0</code>
	 * @param unit - jednostka
	 */
	public NumericColumnProvider(String unit) {
		// Limits output to two decimals, with none forced. Example: 3.14159 shows as 3.14 and 7.0
		// as 7, using the locale's decimal sign.
		nf = NumberFormat.getInstance();
	    nf.setMaximumFractionDigits(2);   
	    nf.setMinimumFractionDigits(0);  
		setUnit(unit);
	}
	
	/**
	 * Konstruktor ustawiający jednostkę do wyświetlania po wartośc z kolumny
	 * @param unit - jednostka
	 * @param hiddeZero - czy ukrywać wartość <code>0</code>
	 */
	public NumericColumnProvider(String unit, boolean hiddeZero) {
		nf = NumberFormat.getInstance();
	    nf.setMaximumFractionDigits(2);   
	    nf.setMinimumFractionDigits(0);  
		setUnit(unit);
		setHideZeroValue(hiddeZero);
	}
	
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public boolean isHideZeroValue() {
		return hideZeroValue;
	}

	public void setHideZeroValue(boolean hiddeZeroValue) {
		this.hideZeroValue = hiddeZeroValue;
	}

	/**
	 * Integer, Float and Double go through NumberFormat, and other types use toString(). A
	 * non-null unit is appended after a space, e.g. 1500 with "kg" shows as 1500 kg with the
	 * locale's grouping.
	 */
	public String getDisplayText(final E object) {
		Object val = getValue(object);
		if(val == null) {
			return "";
		} else if(val instanceof Integer || val instanceof Float || val instanceof Double) {
			// Only Integer and Float zeros are hidden. A Double zero is still shown as 0.
			if(isHideZeroValue()) {
				if(val instanceof Integer && Integer.parseInt(val.toString()) == 0) {
					return "";
				} else if(val instanceof Float && Float.parseFloat(val.toString()) == 0f) {
					return "";
				}
			}
			return nf.format(val) + ((getUnit() != null) ? " " + getUnit() : "");				
		} else {
			return (val.toString()) + ((getUnit() != null) ? " " + getUnit() : "");
		}
	}

}
