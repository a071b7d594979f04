package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Kwota w walucie. Ceny porównywane są po wartości przeliczonej kursem waluty na walutę
 * domyślną. Tekst ceny ma postać "1234.5 PLN", którą odczytuje parsePrice.
 */
public class Price implements Serializable, Comparable<Price>
{
	private static final long serialVersionUID = 1L;

	private float value;
	private Currency currency;

	public Price(float value, Currency currency)
	{
		this.value = value;
		this.currency = currency;
	}

	public float getValue()
	{
		return value;
	}

	public Currency getCurrency()
	{
		return currency;
	}

	/**
	 * Odczytuje cenę z tekstu "kwota [symbol]", np. "250 000,50 EUR". Spacje w kwocie są pomijane,
	 * przecinek oznacza część dziesiętną. Bez symbolu przyjmowana jest waluta PLN.
	 */
	public static Price parsePrice(String text)
	{
		if( text == null || text.trim().length() == 0 ) {
			throw new NumberFormatException("Brak warto\u015bci ceny");
		}
		String s = text.trim();
		String symbol = "PLN";
		int end = s.length();
		while( end > 0 && Character.isLetter(s.charAt(end - 1)) ) {
			end--;
		}
		if( end < s.length() ) {
			symbol = s.substring(end).toUpperCase();
			s = s.substring(0, end);
		}
		s = s.replaceAll("[\\s\\u00a0]+", "").replace(',', '.');
		return new Price(Float.parseFloat(s), new Currency(symbol));
	}

	/**
	 * Ta sama kwota w innej walucie, przeliczona kursami obu walut; bez waluty docelowej albo
	 * przy tej samej walucie zwraca tę cenę.
	 */
	public Price convert(Currency target)
	{
		if( target == null || target.equals(currency) || target.getExchange() == 0 ) {
			return this;
		}
		return new Price(getValueInDefaultCurrency() / target.getExchange(), target);
	}

	private float getValueInDefaultCurrency()
	{
		return currency == null ? value : value * currency.getExchange();
	}

	public int compareTo(Price other)
	{
		return Float.compare(getValueInDefaultCurrency(), other.getValueInDefaultCurrency());
	}

	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) {
			return true;
		}
		if( !(obj instanceof Price) ) {
			return false;
		}
		Price other = (Price)obj;
		return Float.compare(value, other.value) == 0
				&& (currency == null ? other.currency == null : currency.equals(other.currency));
	}

	@Override
	public int hashCode()
	{
		return Float.floatToIntBits(value) * 31 + (currency == null ? 0 : currency.hashCode());
	}

	@Override
	public String toString()
	{
		String amount = Float.isNaN(value) || Float.isInfinite(value) ? Float.toString(value)
				: new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
		return currency == null ? amount : amount + " " + currency.getSymbol();
	}
}
