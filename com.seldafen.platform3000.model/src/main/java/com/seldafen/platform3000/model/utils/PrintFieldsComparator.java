package com.seldafen.platform3000.model.utils;

import com.seldafen.platform3000.model.Field;

import java.util.Comparator;

/**
 * Kolejność pól na wydruku: najpierw pola drukowane według numeru kolejności wydruku, potem
 * pozostałe alfabetycznie według etykiety.
 */
public class PrintFieldsComparator implements Comparator<Field> {

	private final VisibleFieldComparator byLabel = new VisibleFieldComparator();

	public int compare(Field f1, Field f2) {
		boolean p1 = f1 != null && f1.isPrintable();
		boolean p2 = f2 != null && f2.isPrintable();
		if( p1 != p2 ) {
			return p1 ? -1 : 1;
		}
		if( p1 && f1.getPrintOrder() != f2.getPrintOrder() ) {
			return f1.getPrintOrder() < f2.getPrintOrder() ? -1 : 1;
		}
		return byLabel.compare(f1, f2);
	}
}
