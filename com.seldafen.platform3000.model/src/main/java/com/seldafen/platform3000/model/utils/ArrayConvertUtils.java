package com.seldafen.platform3000.model.utils;

import java.util.regex.Pattern;

/**
 * Converts arrays to text and back. The default separator is ";", as in stored table layouts
 * ("110;100;100|1;1;1|0;1;2").
 */
public final class ArrayConvertUtils {

	private static final String DEFAULT_SEPARATOR = ";";

	private ArrayConvertUtils() {
	}

	public static String arrayToString(Object[] array) {
		return arrayToString(array, DEFAULT_SEPARATOR);
	}

	/**
	 * Joins the elements' text with the separator; a null array gives "".
	 */
	public static String arrayToString(Object[] array, String separator) {
		if (array == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(String.valueOf(array[i]));
		}
		return sb.toString();
	}

	public static String arrayToString(int[] array) {
		if (array == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(DEFAULT_SEPARATOR);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	public static int[] stringToNumberArray(String text) {
		return stringToNumberArray(text, DEFAULT_SEPARATOR);
	}

	/**
	 * Splits on the literal separator and parses each trimmed part, e.g. "74, 148,255" and ","
	 * give {74, 148, 255}. An empty text gives an empty array; a part that is not a number throws
	 * NumberFormatException.
	 */
	public static int[] stringToNumberArray(String text, String separator) {
		if (text == null || text.trim().length() == 0) {
			return new int[0];
		}
		String[] parts = text.split(Pattern.quote(separator));
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i].trim());
		}
		return result;
	}

	public static Integer[] intToInteger(int[] array) {
		if (array == null) {
			return null;
		}
		Integer[] result = new Integer[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = Integer.valueOf(array[i]);
		}
		return result;
	}
}
