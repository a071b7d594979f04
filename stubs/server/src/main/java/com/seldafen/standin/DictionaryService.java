/*
 * Stand-in for the platform5000 server: IDictionaryManager (dictionaryManagerService) - the dictionaries
 * and values of the data file (canonical) plus the values an agency adds, which only that agency sees
 * and may change or remove; an added value is tied to a canonical one of its dictionary. The data file has one language: a dictionary or value is handed out in the
 * locale asked for, with the same texts.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class DictionaryService {

	private final ServerState state;
	/** Agency that added a non-canonical value, by value id. */
	private final Map<Integer, Integer> owners = new HashMap<Integer, Integer>();

	DictionaryService(ServerState state) {
		this.state = state;
	}

	public Dictionary getDictionary(int id) {
		return getDictionary(id, defaultLocale());
	}

	public Dictionary getDictionary(int id, Locale locale) {
		String name = state.getReference().dictionaries.get(id);
		return name != null ? new Dictionary(id, name, locale) : null;
	}

	public List<DictionaryValue> getDictionaryValues(int dictionaryId) throws PlatformDataException {
		return getDictionaryValues(dictionaryId, defaultLocale());
	}

	public List<DictionaryValue> getDictionaryValues(int dictionaryId, Locale locale) throws PlatformDataException {
		List<DictionaryValue> result = new ArrayList<DictionaryValue>();
		for (DictionaryValue v : values(dictionaryId)) {
			if (visible(v)) {
				DictionaryValue copy = Store.copy(v);
				copy.setLocale(locale);
				result.add(copy);
			}
		}
		return result;
	}

	public List<DictionaryValue> getDictionaryValues(Dictionary dictionary) throws PlatformDataException {
		return getDictionaryValues(dictionary.getId(), locale(dictionary));
	}

	public DictionaryValue get(int dictionaryId, int id) throws PlatformDataException {
		return get(dictionaryId, id, defaultLocale());
	}

	public DictionaryValue get(int dictionaryId, int id, Locale locale) throws PlatformDataException {
		for (DictionaryValue v : getDictionaryValues(dictionaryId, locale)) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	/**
	 * The value by id; every read comes from the stored values, so force changes nothing.
	 */
	public DictionaryValue get(int dictionaryId, int id, boolean force) throws PlatformDataException {
		return get(dictionaryId, id);
	}

	public DictionaryValue get(Dictionary dictionary, int id) throws PlatformDataException {
		return get(dictionary.getId(), id, locale(dictionary));
	}

	/**
	 * The value with this text (any case), or null.
	 */
	public DictionaryValue get(int dictionaryId, String value) throws PlatformDataException {
		return get(dictionaryId, value, defaultLocale());
	}

	public DictionaryValue get(int dictionaryId, String value, Locale locale) throws PlatformDataException {
		for (DictionaryValue v : getDictionaryValues(dictionaryId, locale)) {
			if (v.getValue() != null && value != null && v.getValue().equalsIgnoreCase(value.trim())) {
				return v;
			}
		}
		return null;
	}

	public DictionaryValue get(Dictionary dictionary, String value) throws PlatformDataException {
		return get(dictionary.getId(), value, locale(dictionary));
	}

	/**
	 * Adds a value with this text, unless the dictionary has it already; returns its id.
	 */
	public int put(int dictionaryId, String value) throws PlatformException {
		return put(dictionaryId, new DictionaryValue(0, value));
	}

	public int put(int dictionaryId, String value, Locale locale) throws PlatformException {
		return put(dictionaryId, value);
	}

	/**
	 * Saves a value: a new one (id 0) is added unless its text is there already, one the agency added
	 * gets the new text and canonical link; canonical values cannot be changed.
	 */
	public int put(int dictionaryId, DictionaryValue value) throws PlatformException {
		List<DictionaryValue> list = values(dictionaryId);
		String text = value.getValue() != null ? value.getValue().trim() : "";
		if (text.length() == 0) {
			throw new PlatformDataException("Podaj wartość słownikową.");
		}
		DictionaryValue same = get(dictionaryId, text);
		if (value.getId() == 0) {
			if (same != null) {
				return same.getId();
			}
			DictionaryValue v = new DictionaryValue(state.nextId(), text);
			v.setCanonicalValue(canonical(list, value.getCanonicalId()));
			list.add(v);
			owners.put(v.getId(), Session.current().getAgency().getId());
			return v.getId();
		}
		DictionaryValue v = own(dictionaryId, value.getId());
		if (same != null && same.getId() != v.getId()) {
			throw new PlatformDataException("Wartość " + text + " już jest w słowniku.");
		}
		v.setValue(text);
		v.setCanonicalValue(canonical(list, value.getCanonicalId()));
		return v.getId();
	}

	public int put(Dictionary dictionary, String value) throws PlatformException {
		return put(dictionary.getId(), value);
	}

	public int put(Dictionary dictionary, String value, Locale locale) throws PlatformException {
		return put(dictionary.getId(), value);
	}

	public int put(Dictionary dictionary, DictionaryValue value) throws PlatformException {
		return put(dictionary.getId(), value);
	}

	public void remove(int dictionaryId, String value) throws PlatformException {
		DictionaryValue v = get(dictionaryId, value);
		if (v == null) {
			throw new PlatformDataException("Nie ma wartości " + value + " w słowniku.");
		}
		remove(dictionaryId, v);
	}

	public void remove(int dictionaryId, String value, Locale locale) throws PlatformException {
		remove(dictionaryId, value);
	}

	/**
	 * Removes a value the agency added; canonical values cannot be removed.
	 */
	public void remove(int dictionaryId, DictionaryValue value) throws PlatformException {
		DictionaryValue v = own(dictionaryId, value.getId());
		values(dictionaryId).remove(v);
		owners.remove(v.getId());
	}

	public void remove(Dictionary dictionary, String value) throws PlatformException {
		remove(dictionary.getId(), value);
	}

	public void remove(Dictionary dictionary, String value, Locale locale) throws PlatformException {
		remove(dictionary.getId(), value);
	}

	public void remove(Dictionary dictionary, DictionaryValue value) throws PlatformException {
		remove(dictionary.getId(), value);
	}

	private List<DictionaryValue> values(int dictionaryId) throws PlatformDataException {
		List<DictionaryValue> list = state.getReference().values.get(dictionaryId);
		if (list == null) {
			throw new PlatformDataException("Nieznany słownik " + dictionaryId);
		}
		return list;
	}

	/**
	 * The canonical value of the list with this id, or null.
	 */
	private static DictionaryValue canonical(List<DictionaryValue> list, int id) {
		for (DictionaryValue v : list) {
			if (v.getId() == id && v.isCanonical()) {
				return v;
			}
		}
		return null;
	}

	private DictionaryValue own(int dictionaryId, int id) throws PlatformDataException {
		for (DictionaryValue v : values(dictionaryId)) {
			if (v.getId() == id && visible(v)) {
				if (v.isCanonical()) {
					throw new PlatformDataException("Wartości " + v.getValue() + " ze słownika serwera nie można zmieniać ani usuwać.");
				}
				return v;
			}
		}
		throw new PlatformDataException("Nie ma takiej wartości w słowniku " + dictionaryId);
	}

	private boolean visible(DictionaryValue v) {
		return v.isCanonical() || Integer.valueOf(Session.current().getAgency().getId()).equals(owners.get(v.getId()));
	}

	private Locale locale(Dictionary dictionary) {
		return dictionary.getLocale() != null ? dictionary.getLocale() : defaultLocale();
	}

	private Locale defaultLocale() {
		List<Locale> locales = state.getReference().locales;
		return locales.isEmpty() ? Locale.getDefault() : locales.get(0);
	}
}
