/*
 * Stores and reads remembered translations of dictionary and location values. Dictionary
 * translations are read by dictionary id, either for every source or for one offer source.
 * Location translations are read by parent location and source.
 */
package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.DictionaryValueTranslation;
import com.seldafen.platform3000.model.LocationValueTranslation;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.List;

/**
 * Zapamiętane tłumaczenia wartości słowników i lokalizacji z importu (translationManagerService).
 */
public interface ITranslationStoreManager {

	public List<DictionaryValueTranslation> getDictionaryTranslations(int dictionaryId);

	/**
	 * Only this overload and getLocationTranslations declare PlatformDataException; the unfiltered
	 * read, both puts and remove declare none.
	 */
	public List<DictionaryValueTranslation> getDictionaryTranslations(int dictionaryId, String offerSourceId)
			throws PlatformDataException;

	public List<LocationValueTranslation> getLocationTranslations(int parentLocationId, String offerSourceId)
			throws PlatformDataException;

	/**
	 * Zapisuje tłumaczenie; zwraca jego identyfikator.
	 */
	public int put(DictionaryValueTranslation translation);

	public int put(LocationValueTranslation translation);

	public void remove(DictionaryValueTranslation translation);
}
