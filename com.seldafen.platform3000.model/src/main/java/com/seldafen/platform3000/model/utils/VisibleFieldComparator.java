package com.seldafen.platform3000.model.utils;

import com.seldafen.platform3000.model.Field;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Kolejność pól w ustawieniach widoczności: alfabetycznie według etykiety (polska kolejność
 * liter), pola bez etykiety na końcu.
 */
public class VisibleFieldComparator implements Comparator<Field> {

	private final Collator collator = Collator.getInstance(new Locale("pl", "PL"));

	public int compare(Field f1, Field f2) {
		String l1 = f1 == null ? null : f1.getLabel();
		String l2 = f2 == null ? null : f2.getLabel();
		if( l1 == null || l2 == null ) {
			return l1 == null ? (l2 == null ? 0 : 1) : -1;
		}
		return collator.compare(l1, l2);
	}
}
