package com.seldafen.platform3000.model.utils;

/**
 * Polish plural forms: 1 oferta, 2-4 oferty (also 22-24, 32-34, ... but not 12-14), 0 and 5+ ofert.
 */
public final class Plural {

	private Plural() {
	}

	/**
	 * Returns only the form (no number) matching count: one for 1, few for 2-4 endings except
	 * 12-14, many for everything else (0, 5-21, 25-31, ...).
	 */
	public static String get(long count, String one, String few, String many) {
		long n = Math.abs(count);
		if (n == 1) {
			return one;
		}
		long lastDigit = n % 10;
		long lastTwo = n % 100;
		if (lastDigit >= 2 && lastDigit <= 4 && (lastTwo < 12 || lastTwo > 14)) {
			return few;
		}
		return many;
	}
}
