/*
 * Stand-in for the platform5000 server: ITranslationStoreManager (translationManagerService) - the
 * translations an agency's imports stored: a text of an offer source standing for a dictionary value,
 * or a location name found under a parent location standing for a location. One translation per source,
 * dictionary (parent) and text (any case); a new one for the same text replaces the old.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.DictionaryValueTranslation;
import com.seldafen.platform3000.model.LocationValueTranslation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TranslationService {

	/** A stored translation with the id put handed out for it. */
	private static class Entry<T> {
		final int id;
		final T translation;

		Entry(int id, T translation) {
			this.id = id;
			this.translation = translation;
		}
	}

	private final ServerState state;
	/** Translations by agency id. */
	private final Map<Integer, List<Entry<DictionaryValueTranslation>>> dictionaries = new HashMap<Integer, List<Entry<DictionaryValueTranslation>>>();
	private final Map<Integer, List<Entry<LocationValueTranslation>>> locations = new HashMap<Integer, List<Entry<LocationValueTranslation>>>();

	TranslationService(ServerState state) {
		this.state = state;
	}

	public synchronized List<DictionaryValueTranslation> getDictionaryTranslations(int dictionaryId) {
		return getDictionaryTranslations(dictionaryId, null);
	}

	/**
	 * Translations of the dictionary from the source (null: from every source).
	 */
	public synchronized List<DictionaryValueTranslation> getDictionaryTranslations(int dictionaryId, String offerSourceId) {
		List<DictionaryValueTranslation> result = new ArrayList<DictionaryValueTranslation>();
		for (Entry<DictionaryValueTranslation> e : of(dictionaries)) {
			if (e.translation.getDictionaryId() == dictionaryId && (offerSourceId == null || offerSourceId.equals(e.translation.getSourceId()))) {
				result.add(e.translation);
			}
		}
		return result;
	}

	public synchronized List<LocationValueTranslation> getLocationTranslations(int parentLocationId, String offerSourceId) {
		List<LocationValueTranslation> result = new ArrayList<LocationValueTranslation>();
		for (Entry<LocationValueTranslation> e : of(locations)) {
			if (parentId(e.translation) == parentLocationId && equal(offerSourceId, e.translation.getSourceId())) {
				result.add(e.translation);
			}
		}
		return result;
	}

	public synchronized int put(DictionaryValueTranslation translation) {
		List<Entry<DictionaryValueTranslation>> list = of(dictionaries);
		int id = state.nextId();
		for (int i = 0; i < list.size(); i++) {
			if (same(list.get(i).translation, translation)) {
				id = list.remove(i).id;
				break;
			}
		}
		list.add(new Entry<DictionaryValueTranslation>(id, translation));
		return id;
	}

	public synchronized int put(LocationValueTranslation translation) {
		List<Entry<LocationValueTranslation>> list = of(locations);
		int id = state.nextId();
		for (int i = 0; i < list.size(); i++) {
			LocationValueTranslation t = list.get(i).translation;
			if (parentId(t) == parentId(translation) && equal(t.getSourceId(), translation.getSourceId())
					&& sameText(t.getValue(), translation.getValue())) {
				id = list.remove(i).id;
				break;
			}
		}
		list.add(new Entry<LocationValueTranslation>(id, translation));
		return id;
	}

	public synchronized void remove(DictionaryValueTranslation translation) {
		List<Entry<DictionaryValueTranslation>> list = of(dictionaries);
		for (int i = 0; i < list.size(); i++) {
			if (same(list.get(i).translation, translation)) {
				list.remove(i);
				return;
			}
		}
	}

	private <T> List<Entry<T>> of(Map<Integer, List<Entry<T>>> map) {
		int agencyId = Session.current().getAgency().getId();
		List<Entry<T>> list = map.get(agencyId);
		if (list == null) {
			list = new ArrayList<Entry<T>>();
			map.put(agencyId, list);
		}
		return list;
	}

	private static boolean same(DictionaryValueTranslation a, DictionaryValueTranslation b) {
		return a.getDictionaryId() == b.getDictionaryId() && equal(a.getSourceId(), b.getSourceId()) && sameText(a.getValue(), b.getValue());
	}

	private static int parentId(LocationValueTranslation t) {
		return t.getParent() != null ? t.getParent().getId() : 0;
	}

	private static boolean sameText(String a, String b) {
		return (a != null ? a.trim() : "").equalsIgnoreCase(b != null ? b.trim() : "");
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
