/*
 * Declares reading, adding and removing dictionary values. Each operation is overloaded so the
 * dictionary can be named by its int id or by a Dictionary object, and the value by its id, its
 * text or a DictionaryValue. Overloads with a Locale select the language of the text. Reads
 * declare PlatformDataException, while put and remove declare the broader PlatformException.
 */
package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;

import java.util.List;
import java.util.Locale;

/**
 * Słowniki i ich wartości (dictionaryManagerService). Słownik wskazuje się identyfikatorem
 * albo obiektem Dictionary.
 */
public interface IDictionaryManager {

	public Dictionary getDictionary(int id);

	public Dictionary getDictionary(int id, Locale locale);

	/**
	 * Lists the values of the dictionary with the given id; the Locale overload below selects
	 * their language.
	 */
	public List<DictionaryValue> getDictionaryValues(int dictionaryId) throws PlatformDataException;

	public List<DictionaryValue> getDictionaryValues(int dictionaryId, Locale locale) throws PlatformDataException;

	public List<DictionaryValue> getDictionaryValues(Dictionary dictionary) throws PlatformDataException;

	/**
	 * Wartość słownika o podanym identyfikatorze.
	 */
	public DictionaryValue get(int dictionaryId, int id) throws PlatformDataException;

	public DictionaryValue get(int dictionaryId, int id, Locale locale) throws PlatformDataException;

	/**
	 * Wartość słownika; force wymusza odczyt z bazy.
	 */
	public DictionaryValue get(int dictionaryId, int id, boolean force) throws PlatformDataException;

	public DictionaryValue get(Dictionary dictionary, int id) throws PlatformDataException;

	/**
	 * Wartość słownika o podanym tekście.
	 */
	public DictionaryValue get(int dictionaryId, String value) throws PlatformDataException;

	/**
	 * Looks a value up by its text rather than its id; the Locale says which language that text is
	 * in.
	 */
	public DictionaryValue get(int dictionaryId, String value, Locale locale) throws PlatformDataException;

	public DictionaryValue get(Dictionary dictionary, String value) throws PlatformDataException;

	/**
	 * Dodaje wartość do słownika; zwraca jej identyfikator.
	 */
	public int put(int dictionaryId, String value) throws PlatformException;

	public int put(int dictionaryId, String value, Locale locale) throws PlatformException;

	/**
	 * Accepts a ready DictionaryValue instead of text; the int result is the value id, as for the
	 * text form.
	 */
	public int put(int dictionaryId, DictionaryValue value) throws PlatformException;

	public int put(Dictionary dictionary, String value) throws PlatformException;

	public int put(Dictionary dictionary, String value, Locale locale) throws PlatformException;

	public int put(Dictionary dictionary, DictionaryValue value) throws PlatformException;

	/**
	 * Removes the value named by its text; the overloads below take a Locale or a DictionaryValue
	 * instead.
	 */
	public void remove(int dictionaryId, String value) throws PlatformException;

	public void remove(int dictionaryId, String value, Locale locale) throws PlatformException;

	public void remove(int dictionaryId, DictionaryValue value) throws PlatformException;

	public void remove(Dictionary dictionary, String value) throws PlatformException;

	public void remove(Dictionary dictionary, String value, Locale locale) throws PlatformException;

	public void remove(Dictionary dictionary, DictionaryValue value) throws PlatformException;
}
