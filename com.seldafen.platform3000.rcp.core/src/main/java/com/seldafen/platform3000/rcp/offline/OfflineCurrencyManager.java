/*
 * Provides currencies with fixed rates when no server is used. PLN, EUR and USD are built lazily
 * into a map on first use, and prices are looked up or parsed against that map.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Obsługa walut offline ze stałymi kursami
 */
public class OfflineCurrencyManager implements ICurrencyManager {
	/**
	 * This is a separate instance from the PLN entry in the map, so getDefault() and
	 * getCurrency("PLN") return different objects.
	 */
	private static final Currency DEFAULT = new Currency("PLN", 1.0f);
	private Map<String,Currency> currencyMap = null;
	
	@Override
	public Price convert(Price price, Currency currency) {
		return null;
	}

	@Override
	public Collection<Currency> getAll() {
		if (currencyMap==null) {
			currencyMap = new HashMap<String, Currency>();
			currencyMap.put("PLN", new Currency("PLN",1.0f));
			currencyMap.put("EUR", new Currency("EUR",4.0f));
			currencyMap.put("USD", new Currency("USD",3.5f));
		}
		return currencyMap.values();
	}

	@Override
	public Currency getCurrency(String symbol) {
		// Fills the map on first use, so lookups work without a prior getAll() call.
		if (currencyMap==null) getAll();
		return currencyMap.get(symbol);
	}

	@Override
	public Currency getDefault() {
		return DEFAULT;
	}

	@Override
	public Price getPrice(float value, String currency) {
		if (getCurrency(currency)!=null) {
			return new Price(value, getCurrency(currency));
		}
		return null;
	}

	@Override
	public Price getPrice(String price) {
		if (price==null) return null;
		Integer value = null;
		// Tries each known symbol in the map's iteration order. For example, "100 EUR" becomes
		// "100" after the symbol and spaces are stripped, giving 100.0 in EUR.
		for (Currency c: getAll()) {
			if (price.contains(c.getSymbol())) {
				try {
					// Only whole numbers parse: "12.5 EUR" throws, the exception is ignored, and
					// the loop moves on.
					value = new Integer(price.trim().replace(c.getSymbol(),"").replace(" ",""));
					return getPrice(value.floatValue(),c.getSymbol());
				} catch (NumberFormatException e) {
					
				}
			}
		}
		
		// Text with no known symbol is read as PLN, so "2 500" gives 2500.0 PLN; anything else
		// yields null.
		try {
			value = new Integer(price.trim().replace(" ",""));
			return getPrice(value.intValue(),"PLN");
		} catch (NumberFormatException e) {			
			
		}
		
		return null;
	}

	@Override
	public Date getLastUpdateDate() {
		return null;
	}

}
