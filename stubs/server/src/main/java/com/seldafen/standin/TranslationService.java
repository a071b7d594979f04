/*
 * Stand-in for the platform5000 server: ITranslationStoreManager (translationManagerService) - the
 * translations an agency's imports remember: a dictionary value or a location name of an offer source
 * and the program's value or location it stands for. A new translation of the same text replaces the
 * old one.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.DictionaryValueTranslation;
import com.seldafen.platform3000.model.LocationValueTranslation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class TranslationService {

	/** Translations by agency id. */
	private final Map<Integer, List<DictionaryValueTranslation>> dictionary = new HashMap<Integer, List<DictionaryValueTranslation>>();
	private final Map<Integer, List<LocationValueTranslation>> location = new HashMap<Integer, List<LocationValueTranslation>>();

	public List<DictionaryValueTranslation> getDictionaryTranslations(int dictionaryId) {
		List<DictionaryValueTranslation> result = new ArrayList<DictionaryValueTranslation>();
		for (DictionaryValueTranslation t : list(dictionary)) {
			if (t.getDictionaryId() == dictionaryId) {
				result.add(t);
			}
		}
		return result;
	}

	public List<DictionaryValueTranslation> getDictionaryTranslations(int dictionaryId, String offerSourceId) {
		List<DictionaryValueTranslation> result = new ArrayList<DictionaryValueTranslation>();
		for (DictionaryValueTranslation t : getDictionaryTranslations(dictionaryId)) {
			if (PropertiesService.same(t.getSourceId(), offerSourceId)) {
				result.add(t);
			}
		}
		return result;
	}

	/**
	 * Translations of names met under the location parentLocationId.
	 */
	public List<LocationValueTranslation> getLocationTranslations(int parentLocationId, String offerSourceId) {
		List<LocationValueTranslation> result = new ArrayList<LocationValueTranslation>();
		for (LocationValueTranslation t : list(location)) {
			if (t.getParent() != null && t.getParent().getId() == parentLocationId && PropertiesService.same(t.getSourceId(), offerSourceId)) {
				result.add(t);
			}
		}
		return result;
	}

	/**
	 * Stores the translation; returns its position (1, 2, ...) among the agency's dictionary
	 * translations.
	 */
	public int put(DictionaryValueTranslation translation) {
		List<DictionaryValueTranslation> list = list(dictionary);
		remove(translation);
		list.add(translation);
		return list.size();
	}

	public int put(LocationValueTranslation translation) {
		List<LocationValueTranslation> list = list(location);
		for (Iterator<LocationValueTranslation> it = list.iterator(); it.hasNext();) {
			LocationValueTranslation t = it.next();
			if (PropertiesService.same(t.getSourceId(), translation.getSourceId()) && t.getParent() != null && translation.getParent() != null
					&& t.getParent().getId() == translation.getParent().getId() && sameText(t.getValue(), translation.getValue())) {
				it.remove();
			}
		}
		list.add(translation);
		return list.size();
	}

	/**
	 * Removes the translation of the same source, dictionary and text.
	 */
	public void remove(DictionaryValueTranslation translation) {
		for (Iterator<DictionaryValueTranslation> it = list(dictionary).iterator(); it.hasNext();) {
			DictionaryValueTranslation t = it.next();
			if (t.getDictionaryId() == translation.getDictionaryId() && PropertiesService.same(t.getSourceId(), translation.getSourceId())
					&& sameText(t.getValue(), translation.getValue())) {
				it.remove();
			}
		}
	}

	private static boolean sameText(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * The list of the calling session's agency.
	 */
	private static <T> List<T> list(Map<Integer, List<T>> map) {
		int agency = Session.current().getAgency().getId();
		List<T> list = map.get(agency);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(agency, list);
		}
		return list;
	}
}
