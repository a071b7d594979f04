package com.seldafen.platform3000.model.utils;

import java.util.Collection;
import java.util.Iterator;

/**
 * Joins collections into text.
 */
public final class ListConvertUtils {

	private ListConvertUtils() {
	}

	/**
	 * Joins the elements' text with the separator, e.g. [a, b] and ", " give "a, b". A null
	 * collection gives "".
	 */
	public static String toString(Collection<?> list, String separator) {
		return implode(separator, list, "");
	}

	/**
	 * Joins the elements with glue, each element enclosed in wrap, e.g. (", ", [a, b], "'") gives
	 * "'a', 'b'". A null collection gives "".
	 */
	public static String implode(String glue, Collection<?> list, String wrap) {
		if (list == null) {
			return "";
		}
		String w = wrap != null ? wrap : "";
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> it = list.iterator(); it.hasNext();) {
			sb.append(w).append(String.valueOf(it.next())).append(w);
			if (it.hasNext() && glue != null) {
				sb.append(glue);
			}
		}
		return sb.toString();
	}
}
