package com.seldafen.platform3000.model.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A thread-safe set of listeners kept in registration order. getListeners returns a copy, so a
 * listener may add or remove listeners while being notified.
 */
public class EventListeners<T> {

	private final List<T> listeners = new ArrayList<T>();

	/**
	 * Adds the listener unless it is already registered.
	 */
	public synchronized void addEventListener(T listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeEventListener(T listener) {
		listeners.remove(listener);
	}

	public synchronized List<T> getListeners() {
		return new ArrayList<T>(listeners);
	}
}
