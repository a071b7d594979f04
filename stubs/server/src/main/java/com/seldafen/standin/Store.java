/*
 * Stand-in for the platform5000 server: objects of one kind of one agency (offers, requests, customers,
 * tasks, ...) by id, with the date of their last change, soft-deleted ones (restorable, listed by
 * deletion date) and the saved versions of each object.
 */
package com.seldafen.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store<T> {

	private final Map<Integer, T> items = new LinkedHashMap<Integer, T>();
	private final Map<Integer, Date> modified = new HashMap<Integer, Date>();
	private final Map<Integer, T> deleted = new LinkedHashMap<Integer, T>();
	private final Map<Integer, Date> deletedDates = new HashMap<Integer, Date>();
	private final Map<Integer, List<T>> history = new HashMap<Integer, List<T>>();

	/**
	 * Stores (or replaces) the object and keeps a copy of this version.
	 */
	void put(int id, T object) {
		items.put(id, object);
		modified.put(id, new Date());
		List<T> versions = history.get(id);
		if (versions == null) {
			versions = new ArrayList<T>();
			history.put(id, versions);
		}
		versions.add(copy(object));
	}

	/**
	 * Marks the object as changed now (e.g. its photos changed).
	 */
	void touch(int id) {
		if (items.containsKey(id)) {
			modified.put(id, new Date());
		}
	}

	T get(int id) {
		return items.get(id);
	}

	boolean contains(int id) {
		return items.containsKey(id);
	}

	List<T> getAll() {
		return new ArrayList<T>(items.values());
	}

	int size() {
		return items.size();
	}

	/**
	 * Objects changed (stored or touched) in the time window; null bounds are open.
	 */
	List<T> getModifiedBetween(Date from, Date to) {
		List<T> result = new ArrayList<T>();
		for (Map.Entry<Integer, T> e : items.entrySet()) {
			if (within(modified.get(e.getKey()), from, to)) {
				result.add(e.getValue());
			}
		}
		return result;
	}

	/**
	 * Moves the object among the deleted ones; returns it, or null when there is none.
	 */
	T remove(int id) {
		T object = items.remove(id);
		if (object != null) {
			deleted.put(id, object);
			deletedDates.put(id, new Date());
		}
		return object;
	}

	/**
	 * Brings a deleted object back; returns it, or null when it was not deleted.
	 */
	T restore(int id) {
		T object = deleted.remove(id);
		if (object != null) {
			deletedDates.remove(id);
			items.put(id, object);
			modified.put(id, new Date());
		}
		return object;
	}

	List<T> getDeletedBetween(Date from, Date to) {
		List<T> result = new ArrayList<T>();
		for (Map.Entry<Integer, T> e : deleted.entrySet()) {
			if (within(deletedDates.get(e.getKey()), from, to)) {
				result.add(e.getValue());
			}
		}
		return result;
	}

	/**
	 * Saved versions of the object, oldest first.
	 */
	List<T> getHistory(int id) {
		List<T> versions = history.get(id);
		return versions != null ? new ArrayList<T>(versions) : new ArrayList<T>();
	}

	void addHistory(int id, List<T> versions) {
		for (T version : versions) {
			List<T> list = history.get(id);
			if (list == null) {
				list = new ArrayList<T>();
				history.put(id, list);
			}
			list.add(copy(version));
		}
	}

	static boolean within(Date date, Date from, Date to) {
		return date != null && (from == null || !date.before(from)) && (to == null || !date.after(to));
	}

	/**
	 * Deep copy through serialization (the objects are the model's serializable classes).
	 */
	@SuppressWarnings("unchecked")
	static <T> T copy(T object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
