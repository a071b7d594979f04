package com.seldafen.platform3000.model.utils;

import java.util.Comparator;

/**
 * Natural order of strings: runs of digits compare by their numeric value, other runs as text.
 * E.g. "12/A" < "100/A" and "M2" < "M10".
 */
public class AlphanumComparator implements Comparator<String> {

	public int compare(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		}
		int i1 = 0;
		int i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			String chunk1 = chunk(s1, i1);
			String chunk2 = chunk(s2, i2);
			i1 += chunk1.length();
			i2 += chunk2.length();
			int result;
			if (isDigit(chunk1.charAt(0)) && isDigit(chunk2.charAt(0))) {
				result = compareNumbers(chunk1, chunk2);
			} else {
				result = chunk1.compareTo(chunk2);
			}
			if (result != 0) {
				return result;
			}
		}
		return (s1.length() - i1) - (s2.length() - i2);
	}

	/**
	 * The run of digits or of non-digits that starts at the given position.
	 */
	private static String chunk(String s, int start) {
		boolean digits = isDigit(s.charAt(start));
		int end = start + 1;
		while (end < s.length() && isDigit(s.charAt(end)) == digits) {
			end++;
		}
		return s.substring(start, end);
	}

	/**
	 * Compares digit runs of any length by value; with equal value the one with fewer leading
	 * zeros comes first.
	 */
	private static int compareNumbers(String n1, String n2) {
		String t1 = stripZeros(n1);
		String t2 = stripZeros(n2);
		if (t1.length() != t2.length()) {
			return t1.length() - t2.length();
		}
		int result = t1.compareTo(t2);
		if (result != 0) {
			return result;
		}
		return n1.length() - n2.length();
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	private static String stripZeros(String n) {
		int i = 0;
		while (i < n.length() - 1 && n.charAt(i) == '0') {
			i++;
		}
		return n.substring(i);
	}
}
