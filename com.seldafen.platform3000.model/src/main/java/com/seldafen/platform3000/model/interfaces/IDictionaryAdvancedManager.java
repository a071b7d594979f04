package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Dictionary;

/**
 * Menedżer słowników, który sam przechowuje słowniki (np. odczytane z pliku).
 */
public interface IDictionaryAdvancedManager extends IDictionaryManager {

	public void putDictionary(Dictionary dictionary);

	public void deleteDictionary(int dictionaryId);

	/**
	 * Czy brakujące wartości są dodawane przy odczycie po tekście.
	 */
	public boolean isAutoCreateValues();

	public void setAutoCreateValues(boolean autoCreateValues);
}
