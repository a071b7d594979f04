/*
 * Wraps a dictionary manager and adds translation of unknown import text. ID lookups, puts and
 * removes go straight to the wrapped manager. Text lookups try the wrapped manager first, then a
 * per-dictionary mapping loaded from the translation manager for the current offer source, then
 * automatic translation through a canonical value, and finally a modal dialog. Values the user
 * chooses are added to the mapping and, when an offer source is set, saved to the translation
 * manager.
 */
package com.seldafen.platform3000.importer.core.file;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.DictionaryValueTranslation;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.IDictionaryTranslationManager;
import com.seldafen.platform3000.model.xml.IOfferSourceAware;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class TranslateDictionaryManager implements IDictionaryTranslationManager, IOfferSourceAware {

	protected final Log log = LogFactory.getLog(getClass());	
	
	/**
	 * The wrapped manager that every lookup and write goes to.
	 */
	private IDictionaryManager source;
	
	/** Kontekst offer source w celu aktywacji translacji. */
	private Source offerSource = null;

	/**
	 * Maps a dictionary id to a map from source text to the chosen value. getMap and createMapping
	 * fill it.
	 */
	private Map<Integer, Map<String, DictionaryValue>> mapping = new HashMap<Integer, Map<String, DictionaryValue>>();

	/** Dictionary ids whose stored translations could not be loaded yet. */
	private Set<Integer> failedLoads = new HashSet<Integer>();
	
	public TranslateDictionaryManager(IDictionaryManager source) {
		this.source = source;
	}
	
	public DictionaryValue get(Dictionary dict, int id) throws PlatformDataException {
		return this.source.get(dict, id);
	}

	/**
	 * The force flag is not passed on, so this behaves like get(int, int).
	 */
	public DictionaryValue get(int dict, int id, boolean force) throws PlatformDataException {
		return get(dict, id);
	}

	public Map<String, DictionaryValue> getMap(int dictionary) {
		Map<String, DictionaryValue> map = this.mapping.get(dictionary);
		// The empty map is cached before loading. If loading fails with a data error, the load is
		// retried on the next call. On any other failure, including no offer source being set,
		// the empty map stays and the load is not retried.
		if (map == null || this.failedLoads.contains(dictionary)) {
			if (map == null) {
				map = new HashMap<String, DictionaryValue>();
				this.mapping.put(dictionary, map);
			}
			
			try {
				List<DictionaryValueTranslation> dictionaryTranslations = 
					Platform5000UI.getDefault().getTranslationManager().getDictionaryTranslations(dictionary, this.offerSource.getId());
				for (DictionaryValueTranslation translation : dictionaryTranslations)
					map.put(translation.getValue(), translation.getTranslateTo());
				// A successful load clears the retry mark for this dictionary.
				this.failedLoads.remove(dictionary);
			} catch (PlatformDataException e) {
				this.failedLoads.add(dictionary);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return map;
	}
	
	/**
	 * A canonical id of 0 means there is no canonical hint, so automatic translation is skipped.
	 */
	public DictionaryValue get(Dictionary dict, String text)
			throws PlatformDataException {
		return get(dict, text, 0);
	}	
	
	public DictionaryValue get(int dictionary, String value, int canonical)
			throws PlatformDataException {
		return get(getDictionary(dictionary), value, canonical);
	}
	
	/**
	 * Order: wrapped manager, then an exact mapping hit, then a lower-case mapping hit. Only when
	 * all three miss does it handle the text "false" and empty text, try automatic translation,
	 * and show the dialog.
	 */
	public DictionaryValue get(final Dictionary dict, final String text, final int canonical)
			throws PlatformDataException {
		
		DictionaryValue result = source.get(dict, text);
		
		// Jeśli nie znaleziono wartości w słowniku oraz nie ma nic na liście mapowań, wywołaj dialog
		if (result == null && !getMap(dict.getId()).containsKey(text) && !getMap(dict.getId()).containsKey(text.toLowerCase())) {
			
			if ("false".equals(text))
				return null;
			
			if ("".equals(text))
				return null;
			
			// Preference 2 returns the canonical value itself. Preference 1 stores the text as a
			// new non-canonical value linked to the canonical one and returns it with the id from
			// put. Neither branch records a mapping. Any other preference, a missing canonical
			// value, or a failed put falls through to the dialog.
			if (canonical > 0) {
				DictionaryValue canonicalValue = source.get(dict, canonical);
				int autoTranslationType = Platform5000UI.getDefault().getAgencyPreferenceStore().getInt("import.autotranslation");
				
				if (canonicalValue != null) {
					if (autoTranslationType == 2)
						return canonicalValue;
					else if (autoTranslationType == 1) {
						DictionaryValue val = new DictionaryValue(0, text, Platform5000UI.getDefaultLocale());
						val.setCanonical(false);
						val.setCanonicalValue(canonicalValue);
						try {
							int res = source.put(dict, val);
							val.setId(res);
							return val;
						} catch (PlatformException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// If the chosen value has id 0, it is new: it is put into the wrapped manager, given
			// the returned id, and mapped. Otherwise it is only mapped. If the put fails, an error
			// is shown, nothing is mapped, and the lookup below gives null.
			Runnable dictionaryRunnable = new Runnable() {				
				public void run() {
					// wywołaj dialog
					TranslateDictionaryValueDialog dve = new TranslateDictionaryValueDialog(Display.getDefault().getActiveShell(), source, dict, new DictionaryValue(0, text, Platform5000UI.getDefaultLocale()));
					dve.setOffer(getOffer());
					dve.setCanonicalId(canonical);
					if (dve.open() == Dialog.OK && dve.getValue() != null) {
						if (dve.getValue().getId() == 0) {
							try {
								log.debug("Dodanie nowej warto\u015bci " + dve.getValue());
								int res = source.put(dict, dve.getValue());
								dve.getValue().setId(res);
								createMapping(dict.getId(), text, dve.getValue());
							} catch (PlatformException e) {
								MessageDialog.openError(Display.getDefault().getActiveShell(), "B\u0142\u0105d", "B\u0142\u0105d dodawania warto\u015bci do s\u0142ownika: " + e.getMessage());
							}
						} else {
							log.debug("Translacja warto\u015bci " + text + " na " + dve.getValue());
							createMapping(dict.getId(), text, dve.getValue());
						}
					} else {
						// Cancelling, or confirming with no value, throws out of the runnable, so
						// the lookup does not return normally.
						throw new RuntimeException("Przerwanie na \u017cyczenie u\u017cytkownika!");
					}						
				}
			};
			
			// syncExec blocks until the dialog closes, so the mapping read below sees what the
			// dialog recorded.
			Display.getDefault().syncExec(dictionaryRunnable);
			
			// Only the exact text is looked up, because createMapping keys the entry by the text
			// as given.
			result = getMap(dict.getId()).get(text);
			if (result != null) {
				log.debug("Wybra\u0142em po mapowaniu: "+result.getValue());
			}
		} else if (result == null && getMap(dict.getId()).containsKey(text)) {
			result = getMap(dict.getId()).get(text);
		} else if (result == null && getMap(dict.getId()).containsKey(text.toLowerCase())) {
			result = getMap(dict.getId()).get(text.toLowerCase());
		}
		
		return result;
	}

	public DictionaryValue get(int dict, int id, Locale locale) throws PlatformDataException {
		return source.get(dict, id, locale);
	}
	
	public DictionaryValue get(int dict, int id) throws PlatformDataException {
		return source.get(dict, id);
	}

	/**
	 * The locale is ignored. The lookup goes through the translating get with no canonical hint,
	 * so it may open the dialog.
	 */
	public DictionaryValue get(int dict, String text, Locale locale)
			throws PlatformDataException {
		return get(getDictionary(dict), text, 0);
	}

	/**
	 * This also goes through getDictionary and the translating get, so it may open the dialog.
	 */
	public DictionaryValue get(int dict, String text) throws PlatformDataException {
		return get(dict, text, 0);
	}

	public Dictionary getDictionary(int id, Locale locale) {
		return source.getDictionary(id, locale);
	}

	public Dictionary getDictionary(int id) {
		return source.getDictionary(id);
	}

	public List<DictionaryValue> getDictionaryValues(Dictionary dict)
			throws PlatformDataException {
		return source.getDictionaryValues(dict);
	}

	public List<DictionaryValue> getDictionaryValues(int dictionaryID,
			Locale locale) throws PlatformDataException {
		return source.getDictionaryValues(dictionaryID, locale);
	}

	public List<DictionaryValue> getDictionaryValues(int dictionaryID)
			throws PlatformDataException {
		return source.getDictionaryValues(dictionaryID);
	}

	/**
	 * Writes and removals pass straight to the wrapped manager and do not change the mapping
	 * cache.
	 */
	public int put(Dictionary dict, DictionaryValue value)
			throws PlatformException {
		return source.put(dict, value);
	}

	public int put(Dictionary dict, String value, Locale locale)
			throws PlatformException {
		return source.put(dict, value, locale);
	}

	public int put(Dictionary dict, String value) throws PlatformException {
		return source.put(dict, value);
	}

	public int put(int dict, DictionaryValue value) throws PlatformException {
		return source.put(dict, value);
	}

	public int put(int dict, String value, Locale locale)
			throws PlatformException {
		return source.put(dict, value, locale);
	}

	public int put(int dict, String value) throws PlatformException {
		return source.put(dict, value);
	}

	public void remove(Dictionary dict, DictionaryValue value)
			throws PlatformException {
		source.remove(dict, value);
	}

	public void remove(Dictionary dict, String value, Locale locale)
			throws PlatformException {
		source.remove(dict, value, locale);
	}

	public void remove(Dictionary dict, String value) throws PlatformException {
		source.remove(dict, value);
	}

	public void remove(int dict, DictionaryValue value)
			throws PlatformException {
		source.remove(dict, value);
	}

	public void remove(int dict, String value, Locale locale)
			throws PlatformException {
		source.remove(dict, value, locale);
	}

	public void remove(int dict, String value) throws PlatformException {
		source.remove(dict, value);
	}

	public Source getOfferSource() {
		return offerSource;
	}

	/**
	 * Set this before the first text lookup for a dictionary, because getMap needs the source id
	 * to load stored translations.
	 */
	public void setOfferSource(Source offerSource) {
		this.offerSource = offerSource;
	}

	/**
	 * Always updates the in-memory mapping; the translation is saved only when an offer source is
	 * set.
	 */
	protected void createMapping(int dictionary, String text, DictionaryValue value) {
		getMap(dictionary).put(text, value);
		if (this.offerSource != null) {
			Platform5000UI.getDefault().getTranslationManager().put(new DictionaryValueTranslation(
					this.offerSource.getId(), dictionary, text, value));
		}
	}
	
	/**
	 * Passed to the dialog so it can show the offer being imported.
	 */
	private Offer offer;

	public Offer getOffer() {
		return offer;
	}

	public void setOffer(Offer offer) {
		this.offer = offer;
	}
}
