package com.seldafen.platform3000.model.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A cache with one map per locale. It is stored with the session data, so it is Serializable.
 */
public class LocalizedCache<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<Locale, Map<K, V>> maps = new HashMap<Locale, Map<K, V>>();

	public synchronized V get(Locale locale, K key) {
		Map<K, V> map = maps.get(locale);
		return map != null ? map.get(key) : null;
	}

	public synchronized void put(Locale locale, K key, V value) {
		Map<K, V> map = maps.get(locale);
		if (map == null) {
			map = new HashMap<K, V>();
			maps.put(locale, map);
		}
		map.put(key, value);
	}

	public synchronized boolean containsKey(Locale locale, K key) {
		Map<K, V> map = maps.get(locale);
		return map != null && map.containsKey(key);
	}

	public synchronized V remove(Locale locale, K key) {
		Map<K, V> map = maps.get(locale);
		return map != null ? map.remove(key) : null;
	}

	/**
	 * Removes the key in every locale.
	 */
	public synchronized void remove(K key) {
		for (Map<K, V> map : maps.values()) {
			map.remove(key);
		}
	}

	/**
	 * The map of one locale, or null when nothing was cached for it.
	 */
	public synchronized Map<K, V> getMap(Locale locale) {
		return maps.get(locale);
	}

	/**
	 * Number of entries over all locales.
	 */
	public synchronized int size() {
		int size = 0;
		for (Map<K, V> map : maps.values()) {
			size += map.size();
		}
		return size;
	}
}
