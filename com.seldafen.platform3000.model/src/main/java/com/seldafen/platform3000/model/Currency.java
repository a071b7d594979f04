package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Waluta: symbol (np. "PLN") i kurs, czyli wartość jednej jednostki w walucie domyślnej.
 * Waluty są równe, gdy mają ten sam symbol.
 */
public class Currency implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String symbol;
	private float exchange = 1f;

	public Currency(String symbol)
	{
		this.symbol = symbol;
	}

	public Currency(String symbol, float exchange)
	{
		this.symbol = symbol;
		this.exchange = exchange;
	}

	public String getSymbol()
	{
		return symbol;
	}

	public float getExchange()
	{
		return exchange;
	}

	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) {
			return true;
		}
		if( !(obj instanceof Currency) ) {
			return false;
		}
		Currency other = (Currency)obj;
		return symbol == null ? other.symbol == null : symbol.equals(other.symbol);
	}

	@Override
	public int hashCode()
	{
		return symbol == null ? 0 : symbol.hashCode();
	}

	@Override
	public String toString()
	{
		return symbol;
	}
}
