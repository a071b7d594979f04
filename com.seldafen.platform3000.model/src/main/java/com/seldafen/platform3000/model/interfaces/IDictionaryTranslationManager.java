package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

/**
 * Menedżer słowników tłumaczący teksty z importowanych plików na wartości słowników programu.
 */
public interface IDictionaryTranslationManager extends IDictionaryManager {

	/**
	 * Wartość słownika dla tekstu z pliku; canonical to identyfikator wartości kanonicznej
	 * podany w pliku (0 - brak).
	 */
	public DictionaryValue get(int dictionaryId, String value, int canonical) throws PlatformDataException;

	/**
	 * Oferta, której wartości są właśnie tłumaczone.
	 */
	public void setOffer(Offer offer);
}
