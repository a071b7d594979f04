package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Klasa obsługująca zachowanie modułu walut.<br><br>
 * 
 * Jej zadaniem jest przechowywanie informacji o walutach oraz przeliczanie cen między nimi.
 */
public class CurrencyManager implements ICurrencyManager {

	/**
	 * referencja do obiektu DAO
	 */
	private ICurrencyManager remote;
	/**
	 * lista symboli walut
	 */
	private Map<String, Currency> currencyMap = null;
	/**
	 * waluta domyślna
	 */
	private Currency defaultCurrency;
	
	
	/**
	 * konstruktor przyjmujący instancję obiektu zdalnego
	 * @param remoteManager zdalny menedżer walut; dla null używana jest wyłącznie waluta PLN
	 */
	public CurrencyManager(ICurrencyManager remoteManager) {
		remote = remoteManager;
		// Without a remote manager the list and the default are fixed at PLN with rate 1.0, and
		// they are never reloaded.
		if(remote == null) {
			defaultCurrency = new Currency("PLN", 1.0F);
			currencyMap = new HashMap<String, Currency>();
			currencyMap.put("PLN", defaultCurrency);
		}
	}
	
	/**
	 * Zwraca pełną listę walut
	 */
	public Collection<Currency> getAll()
	{
		// The list is fetched once, on first use. If two currencies share a symbol, the later one
		// wins.
		if(currencyMap == null && remote != null) {
			Collection<Currency> list = remote.getAll();
			
			currencyMap = new HashMap<String, Currency>();
			for(Currency currency : list)
				currencyMap.put(currency.getSymbol(), currency);
		}
		return currencyMap.values();
	}

	/**
	 * zwraca walutę po jej symbolu
	 * @see com.seldafen.platform3000.model.interfaces.ICurrencyManager#getCurrency(java.lang.String)
	 */
	public Currency getCurrency(String symbol)
	{
		if(currencyMap == null)
			getAll();
		
		if(currencyMap.containsKey(symbol))
			return currencyMap.get(symbol);
		else
			return null;
	}

	/**
	 * Zwraca walutę domyślną
	 */
	public Currency getDefault()
	{
		if(defaultCurrency == null && remote != null)
			defaultCurrency = remote.getDefault();
		
		return defaultCurrency;
	}

	public Price convert(Price price, String currency) {
		if(getCurrency(currency) != null)
			return convert(price, getCurrency(currency));
		else
			return null;
	}
	
	public Price convert(Price price, Currency currency) {
		if(price == null)
			return null;
		//te same waluty
		if(price.getCurrency().equals(currency))
			return price;
		//przeliczanie na walutę domyślną
		if(currency.equals(DEFAULT)) {
			// The exchange rate is the value of one unit in DEFAULT. Examples: 10 units at rate
			// 4.0 give 40 in DEFAULT; 40 in DEFAULT to rate 4.0 gives 10; 10 at rate 4.0 to rate
			// 2.0 gives 20.
			return new Price(price.getValue() * price.getCurrency().getExchange(), currency);
		}
		//przeliczanie z waluty domyślnej
		if(price.getCurrency().equals(DEFAULT)) {
			return new Price(price.getValue() / currency.getExchange(), currency);
		}
		//przeliczanie pomiędzy dwiema walutami
		return new Price(price.getValue() * (price.getCurrency().getExchange()/currency.getExchange()), currency);
	}
	
	public Price getPrice(float value, String currency) {
		if(getCurrency(currency) != null)
			return new Price(value, getCurrency(currency));
		else
			return null;
	}
	
	/**
	 * zwraca obiekt ceny wyparsowany z tekstu, np: "30 PLN", "350 000,50 PLN", "-12.50 EUR"
	 * @param price tekst zawierający kwotę i opcjonalnie symbol waluty
	 */
	public Price getPrice(String price) {
		if(price == null)
			return null;
		for(Currency c : getAll()) {
			if(price.contains(c.getSymbol())) {
				try {
					// Everything but digits, the decimal comma or point and the minus sign is
					// stripped, so "350 000,50 PLN" yields 350000.5 and "-12.50 EUR" yields -12.5.
					// The first symbol found in the text, in map order, wins. A parse failure
					// moves on to the next currency.
					Float v = new Float(price.replaceAll("[^0-9,.-]+", "").replace(',', '.'));
					return getPrice(v.floatValue(), c.getSymbol());
				} catch(Exception e) {}
			}
		}
		// If no symbol matches, the amount is read as PLN. Text with no digits throws
		// NumberFormatException, and null is returned.
		try {
			Float v = new Float(price.replaceAll("[^0-9,.-]+", "").replace(',', '.'));
			return getPrice(v.floatValue(), "PLN");
		} catch(Exception e) {
			return null;
		}
	}
	
	public Date getLastUpdateDate() {
		if(remote == null)
			return null;
		return remote.getLastUpdateDate();
	}
}
