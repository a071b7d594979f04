/*
 * Keeps dictionaries and their values for the offline client in two in-memory maps. Lookups by
 * dictionary id pass through getDictionary, which substitutes an unregistered placeholder when the
 * id is unknown, and then reach the value lists keyed by that id. put assigns ids, get by text
 * matches case-insensitively and can create values when autoCreateValues is on, and remove deletes
 * by equality. Overloads without a locale use Platform5000UI's default locale.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformDataNotFoundException;
import com.seldafen.platform3000.model.interfaces.IDictionaryAdvancedManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileDictionaryManager implements IDictionaryAdvancedManager {
	
	/**
	 * Off by default; only the text lookup get(Dictionary, String) reads it.
	 */
	private boolean autoCreateValues = false;
	
	private Map<Integer, Dictionary> dictionaries;
	/**
	 * Values are kept apart from dictionaries, so a dictionary id can have values without a
	 * registered Dictionary.
	 */
	private Map<Integer, List<DictionaryValue>> dictionaryValues;
	
	public FileDictionaryManager() {
		dictionaries = new HashMap<Integer, Dictionary>();
		dictionaryValues = new HashMap<Integer, List<DictionaryValue>>();
	}
	
	@Override
	public Dictionary getDictionary(int dictionaryID) {
		return getDictionary(dictionaryID, Platform5000UI.getDefaultLocale());
	}

	@Override
	public Dictionary getDictionary(int dictionaryID, Locale locale) {
		if (dictionaries.containsKey(dictionaryID)) {
			return dictionaries.get(dictionaryID);
		} else {
			// Never returns null: an unknown id gets a new placeholder Dictionary that is not
			// stored, so the null checks in callers below always pass.
			return new Dictionary(dictionaryID, "słownik", locale);
		}
	}

	@Override
	public DictionaryValue get(int dictionaryID, int id) {
		return get(dictionaryID, id, Platform5000UI.getDefaultLocale());
	}

	@Override
	public DictionaryValue get(int dictionaryID, int id, Locale locale) {
		// The locale parameter is not used; the dictionary is looked up with the default locale
		// and values are found by dictionary id alone.
		if (getDictionary(dictionaryID) != null) {
			return get(getDictionary(dictionaryID), id);
		}
		return null;
	}

	@Override
	public DictionaryValue get(Dictionary dictionary, int id) {
		// Linear scan by value id; a missing list, no match, or a PlatformDataException all give
		// null.
		try {
			List<DictionaryValue> dv = getDictionaryValues(dictionary);
			if (dv == null) {
				return null;
			}
			for (DictionaryValue v : dv) {
				if (v.getId() == id) {
					return v;
				}
			}
		} catch (PlatformDataException e) {
			return null;
		}
		return null;
	}

	@Override
	public DictionaryValue get(int id, int idField, boolean force)
			throws PlatformDataException {
		// The force flag has no effect here.
		return get(id, idField);
	}

	@Override
	public DictionaryValue get(int dictionaryID, String value) {
		return get(getDictionary(dictionaryID), value);
	}

	@Override
	public DictionaryValue get(int dictionaryID, String value, Locale locale) {
		return get(getDictionary(dictionaryID, locale), value);
	}

	//porownuje wstawiane wartosci niezaleznie od wielkosci liter
	@Override
	public DictionaryValue get(Dictionary dictionary, String value) {
		// Even a failed lookup has a side effect: it registers an empty value list for the
		// dictionary id. Matching ignores case, so looking up abc returns a stored ABC.
		try {
			List<DictionaryValue> dv = getDictionaryValues(dictionary);
			if (dv == null) {
				dv = new ArrayList<DictionaryValue>();
				dictionaryValues.put(dictionary.getId(), dv);
			}
			for (DictionaryValue v : dv) {
				if (v.getValue().equalsIgnoreCase(value)) {
					return v;
				}
			}
			// An auto-created value is appended directly, without the id numbering that put
			// applies.
			if (isAutoCreateValues()) {
				//uzupelniac w slowniku domyslnym systemu
				DictionaryValue newValue = new DictionaryValue(dictionary.getId(), value, Platform5000UI.getDefaultLocale());
				dv.add(newValue);
				return newValue;
			} else {				
				return null;
			}
		} catch (PlatformDataException e) {
			return null;
		}
	}

	@Override
	public int put(int dictionaryID, String value) throws PlatformDataException {
		return put(getDictionary(dictionaryID), value);
	}

	@Override
	public int put(int dictionaryID, String value, Locale locale)
			throws PlatformDataException {
		return put(getDictionary(dictionaryID), value, locale);
	}

	@Override
	public int put(int dictionaryID, DictionaryValue value)
			throws PlatformDataException {
		return put(getDictionary(dictionaryID), value);
	}

	@Override
	public int put(Dictionary dictionary, String value)
			throws PlatformDataException {
		return put(dictionary, new DictionaryValue(0, value, Platform5000UI.getDefaultLocale()));
	}

	@Override
	public int put(Dictionary dictionary, String value, Locale locale)
			throws PlatformDataException {
		return put(dictionary, new DictionaryValue(0, value, locale));
	}

	@Override
	public int put(Dictionary dictionary, DictionaryValue value)
			throws PlatformDataException {
		// A null dictionary fails here; the int-id overloads never pass null, since getDictionary
		// always returns an object.
		if (dictionary == null) throw new PlatformDataNotFoundException("Nie odnaleziono sownika!");
		List<DictionaryValue> dv = dictionaryValues.get(dictionary.getId());
		if (dv == null) {
			dv = new ArrayList<DictionaryValue>();
			dictionaryValues.put(dictionary.getId(), dv);
		}
		// Membership uses DictionaryValue.equals; on a match the stored entry with the same id
		// takes the new text and the list keeps its size.
		if (dv.contains(value)) {
			DictionaryValue oldValue = get(dictionary, value.getId());
			oldValue.setValue(value.getValue());
		} else {
			//dodajemy do słownika
			if (value.getId() == 0) {
				// Id 0 means unassigned: the new id is one above the largest present, at least 1.
				// Example: ids 1, 4, 2 give 5; an empty list gives 1. A nonzero id is kept as
				// given.
				int maxId = 1;
				for (DictionaryValue dictionaryValue : dv) {
					if (dictionaryValue.getId() >= maxId) {
						maxId = dictionaryValue.getId() + 1;
					}
				}
				value.setId(maxId);
			}
			dv.add(value);
		}
		// Returns the id just assigned, or the caller's own id.
		return value.getId();
	}

	@Override
	public void remove(int dictionaryID, DictionaryValue value)
			throws PlatformDataException {
		remove(getDictionary(dictionaryID), value);
	}

	@Override
	public void remove(int dictionaryID, String value)
			throws PlatformDataException {
		remove(getDictionary(dictionaryID), value, Platform5000UI.getDefaultLocale());
	}

	@Override
	public void remove(int dictionaryID, String value, Locale locale)
			throws PlatformDataException {
		remove(getDictionary(dictionaryID), value, locale);
	}

	@Override
	public void remove(Dictionary dictionary, String value)
			throws PlatformDataException {
		remove(dictionary, new DictionaryValue(0, value, Platform5000UI.getDefaultLocale()));
	}

	@Override
	public void remove(Dictionary dictionary, String value, Locale locale)
			throws PlatformDataException {
		remove(dictionary, new DictionaryValue(0, value, locale));
	}

	@Override
	public void remove(Dictionary dictionary, DictionaryValue value)
			throws PlatformDataException {
		// Removal relies on DictionaryValue.equals; the String overloads pass a fresh value with
		// id 0, so whether they remove anything depends on how equals compares it. An unknown
		// dictionary id or absent value changes nothing.
		List<DictionaryValue> dv = dictionaryValues.get(dictionary.getId());
		if (dv != null) {
			if (dv.contains(value)) {
				dv.remove(value);
			}
		}		
	}

	@Override
	public List<DictionaryValue> getDictionaryValues(int dictionaryID)
			throws PlatformDataException {
		return getDictionaryValues(dictionaryID, Platform5000UI.getDefaultLocale());
	}

	@Override
	public List<DictionaryValue> getDictionaryValues(int dictionaryID,
			Locale locale) throws PlatformDataException {
		
		if (getDictionary(dictionaryID, locale) != null) {
			return getDictionaryValues(getDictionary(dictionaryID, locale));
		}
		return null;
	}

	@Override
	public List<DictionaryValue> getDictionaryValues(Dictionary dictionary)
			throws PlatformDataException {
		// Returns the stored list itself, not a copy, so changes a caller makes to it change the
		// manager; null until a value is put or looked up by text.
		return dictionaryValues.get(dictionary.getId());
	}

	@Override
	public void deleteDictionary(int dictionaryID) {
	}

	@Override
	public void putDictionary(Dictionary dictionary) {
		// Replaces any dictionary with the same id; its value list is untouched.
		dictionaries.put(dictionary.getId(), dictionary);
	}

	@Override
	public boolean isAutoCreateValues() {
		return autoCreateValues;
	}

	@Override
	public void setAutoCreateValues(boolean autoCreateValues) {
		this.autoCreateValues = autoCreateValues;
	}
}
