package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Tłumaczenie nazwy lokalizacji z pliku importu danego źródła ofert (sourceId): nazwa value
 * znaleziona pod lokalizacją parent oznacza lokalizację translateTo.
 */
public class LocationValueTranslation implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String sourceId;
	private Location parent;
	private String value;
	private Location translateTo;

	public LocationValueTranslation(String sourceId, Location parent, String value, Location translateTo)
	{
		this.sourceId = sourceId;
		this.parent = parent;
		this.value = value;
		this.translateTo = translateTo;
	}

	public String getSourceId()
	{
		return sourceId;
	}

	public Location getParent()
	{
		return parent;
	}

	public String getValue()
	{
		return value;
	}

	public Location getTranslateTo()
	{
		return translateTo;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
