package com.seldafen.platform3000.model.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Helpers for maps.
 */
public final class MapUtils {

	private MapUtils() {
	}

	/**
	 * Returns the keys ordered by their values (natural order, null values last), e.g. agency ids
	 * ordered by agency name.
	 */
	public static <K, V extends Comparable<? super V>> List<K> sortByValue(final Map<K, V> map) {
		List<K> keys = new ArrayList<K>(map.keySet());
		Collections.sort(keys, new Comparator<K>() {
			public int compare(K k1, K k2) {
				V v1 = map.get(k1);
				V v2 = map.get(k2);
				if (v1 == null || v2 == null) {
					return v1 == null ? (v2 == null ? 0 : 1) : -1;
				}
				return v1.compareTo(v2);
			}
		});
		return keys;
	}
}
