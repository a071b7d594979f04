package com.seldafen.platform3000.model.xml;

/**
 * Para nazwa - wartość jednego atrybutu elementu XML, z której ElementAttributes buduje listę
 * atrybutów SAX. Brak wartości (null) jest zapisywany jako pusty tekst, bo atrybut XML zawsze ma
 * wartość.
 */
public class SimpleAttribute
{
	private String name;
	private String value;

	public SimpleAttribute(String name, String value)
	{
		this.name = name;
		this.value = value == null ? "" : value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return name + "=\"" + value + "\"";
	}
}
