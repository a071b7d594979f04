package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Price;

import java.util.Collection;
import java.util.Date;

/**
 * Waluty i ich kursy względem złotego (currencyManagerService).
 */
public interface ICurrencyManager {

	/**
	 * Waluta domyślna, w której podawane są kursy.
	 */
	public static final Currency DEFAULT = new Currency("PLN", 1.0f);

	public Collection<Currency> getAll();

	public Currency getCurrency(String symbol);

	public Currency getDefault();

	/**
	 * Przelicza cenę na podaną walutę.
	 */
	public Price convert(Price price, Currency currency);

	public Price getPrice(float value, String currency);

	/**
	 * Odczytuje cenę z tekstu, np. "30 PLN".
	 */
	public Price getPrice(String price);

	/**
	 * Data kursów walut.
	 */
	public Date getLastUpdateDate();
}
