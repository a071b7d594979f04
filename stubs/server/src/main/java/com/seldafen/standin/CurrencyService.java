/*
 * Stand-in for the platform5000 server: ICurrencyManager (currencyManagerService) - the currencies and
 * rates of the data file (the first currency is the default one, PLN) and the date of the rates.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Price;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

class CurrencyService {

	private final ServerState state;

	CurrencyService(ServerState state) {
		this.state = state;
	}

	public Collection<Currency> getAll() {
		return new ArrayList<Currency>(state.getReference().currencies.values());
	}

	public Currency getCurrency(String symbol) {
		return state.getReference().currencies.get(symbol);
	}

	public Currency getDefault() {
		return state.getReference().currencies.values().iterator().next();
	}

	/**
	 * The price in another currency, by the rates of both; null for an unknown currency.
	 */
	public Price convert(Price price, Currency currency) {
		if (price == null || currency == null) {
			return null;
		}
		Currency from = price.getCurrency() != null ? getCurrency(price.getCurrency().getSymbol()) : getDefault();
		Currency to = getCurrency(currency.getSymbol());
		if (from == null || to == null) {
			return null;
		}
		return new Price(price.getValue(), from).convert(to);
	}

	public Price getPrice(float value, String currency) {
		Currency c = getCurrency(currency);
		return c != null ? new Price(value, c) : null;
	}

	/**
	 * A price read from text such as "250 000,50 EUR" (no symbol: the default currency); null when
	 * the text is not a price or the currency is unknown.
	 */
	public Price getPrice(String price) {
		try {
			Price p = Price.parsePrice(price);
			return getPrice(p.getValue(), p.getCurrency().getSymbol());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Date getLastUpdateDate() {
		return state.getReference().ratesDate;
	}
}
