package com.seldafen.platform3000.model.utils;

import com.seldafen.platform3000.model.Street;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text formatting helpers: file-name safe strings, digits only, sizes, dates, coordinates,
 * texts for XML and for the e-mail client's command line.
 */
public final class FormatUtils {

	private static final Locale POLISH = new Locale("pl", "PL");

	private FormatUtils() {
	}

	/**
	 * Replaces Polish (and other accented) letters with their Latin base letters, e.g. "Łódź"
	 * gives "Lodz".
	 */
	static String toAscii(String text) {
		String s = text.replace('ł', 'l').replace('Ł', 'L');
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
	}

	/**
	 * Makes text safe for file names: Latin letters without accents, digits, "-" and "."; every
	 * other run of characters becomes one "_", with none at the ends. E.g. "Warszawa, Mokotów"
	 * gives "Warszawa_Mokotow" and "12/OMS" gives "12_OMS". Null gives "".
	 */
	public static String cleanString(String text) {
		if (text == null) {
			return "";
		}
		String s = toAscii(text).replaceAll("[^A-Za-z0-9.\\-]+", "_");
		return s.replaceAll("^_+|_+$", "");
	}

	/**
	 * Keeps only the digits, e.g. "+48 (22) 123-45-67" gives "48221234567". Null gives "".
	 */
	public static String getOnlyNumbers(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("[^0-9]", "");
	}

	/**
	 * Size in bytes as text with a Polish decimal comma: "512 B", "1,5 kB", "3 MB", "1,2 GB".
	 */
	public static String formatSize(long bytes) {
		String[] units = new String[] {"B", "kB", "MB", "GB", "TB"};
		double value = bytes;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		DecimalFormat format = new DecimalFormat("0.#", new DecimalFormatSymbols(POLISH));
		return format.format(value) + " " + units[unit];
	}

	/**
	 * Degrees, minutes and seconds, e.g. (52.2297, 21.0122) gives 52°13'47"N, 21°0'44"E.
	 */
	public static String formatGeographicCoordinates(float lat, float lng) {
		return toDms(lat, lat >= 0 ? "N" : "S") + ", " + toDms(lng, lng >= 0 ? "E" : "W");
	}

	private static String toDms(float coordinate, String hemisphere) {
		long totalSeconds = Math.round(Math.abs((double) coordinate) * 3600);
		long degrees = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		return degrees + "\u00B0" + minutes + "'" + seconds + "\"" + hemisphere;
	}

	/**
	 * Formats the date with a SimpleDateFormat pattern; null gives "".
	 */
	public static String formatDate(Date date, String format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format, POLISH).format(date);
	}

	/**
	 * One line per street for messages: " - name\n".
	 */
	public static String convertStreetsList(List<Street> streets) {
		StringBuilder sb = new StringBuilder();
		if (streets != null) {
			for (Street street : streets) {
				sb.append(" - ").append(street.getName()).append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Drops characters that XML 1.0 does not allow (control characters other than tab, CR and LF,
	 * lone surrogates, U+FFFE and U+FFFF). Null gives "".
	 */
	public static String stripNonValidXMLCharacters(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			int c = text.codePointAt(i);
			if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
					|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)) {
				sb.appendCodePoint(c);
			}
			i += Character.charCount(c);
		}
		return sb.toString();
	}

	/**
	 * Prepares an HTML document for the body='...' argument of Thunderbird's -compose: only the
	 * content of the body element, on one line, without single quotes (they end the argument).
	 */
	public static String sendableHtml(String html) {
		if (html == null) {
			return "";
		}
		String s = html;
		int bodyStart = s.indexOf("<body");
		if (bodyStart >= 0) {
			int contentStart = s.indexOf('>', bodyStart);
			int bodyEnd = s.indexOf("</body>", bodyStart);
			if (contentStart >= 0 && bodyEnd > contentStart) {
				s = s.substring(contentStart + 1, bodyEnd);
			}
		}
		s = s.replaceAll("[\\r\\n\\t]+", " ").replace("'", "&#39;");
		return s.trim();
	}
}
