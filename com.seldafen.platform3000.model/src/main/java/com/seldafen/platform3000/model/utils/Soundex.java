package com.seldafen.platform3000.model.utils;

import java.text.Normalizer;

/**
 * Soundex codes (American variant, 4 characters) and the SQL-style DIFFERENCE of two words.
 * Polish letters are reduced to their Latin base letters first.
 */
public final class Soundex {

	//                                    ABCDEFGHIJKLMNOPQRSTUVWXYZ
	private static final String CODES = "01230120022455012623010202";

	private Soundex() {
	}

	/**
	 * Returns the 4-character code (letter + 3 digits), or "" when the text has no Latin letter.
	 */
	private static String encode(String text) {
		if (text == null) {
			return "";
		}
		String s = Normalizer.normalize(text.replace('ł', 'l').replace('Ł', 'L'), Normalizer.Form.NFD)
				.toUpperCase();
		StringBuilder code = new StringBuilder(4);
		char last = 0;
		for (int i = 0; i < s.length() && code.length() < 4; i++) {
			char c = s.charAt(i);
			if (c < 'A' || c > 'Z') {
				continue;
			}
			char digit = CODES.charAt(c - 'A');
			if (code.length() == 0) {
				code.append(c);
				last = digit;
				continue;
			}
			if (digit != '0' && digit != last) {
				code.append(digit);
			}
			// H and W do not separate letters with the same code; vowels do
			if (c != 'H' && c != 'W') {
				last = digit;
			}
		}
		if (code.length() == 0) {
			return "";
		}
		while (code.length() < 4) {
			code.append('0');
		}
		return code.toString();
	}

	/**
	 * Number of positions (0-4) at which the Soundex codes of both texts agree; 4 means they sound
	 * alike. A null or letterless text gives 0.
	 */
	public static int difference(String text1, String text2) {
		String c1 = encode(text1);
		String c2 = encode(text2);
		if (c1.length() == 0 || c2.length() == 0) {
			return 0;
		}
		int result = 0;
		for (int i = 0; i < 4; i++) {
			if (c1.charAt(i) == c2.charAt(i)) {
				result++;
			}
		}
		return result;
	}
}
