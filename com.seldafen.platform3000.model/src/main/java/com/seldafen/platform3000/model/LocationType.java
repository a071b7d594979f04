package com.seldafen.platform3000.model;

/**
 * Poziom w drzewie lokalizacji, od kraju (ROOT) do osiedla. Identyfikatory są zapisywane w
 * plikach wymiany (atrybut type gminy) i przekazywane do serwera, więc nie wolno ich zmieniać.
 */
public enum LocationType
{
	ROOT(1, "kraj"),
	PROVINCE(2, "wojew\u00f3dztwo"),
	DISTRICT(3, "powiat"),
	COMMUNE_TOWN(4, "gmina miejska"),
	COMMUNE_MIXED(5, "gmina miejsko-wiejska"),
	COMMUNE_VILLAGE(6, "gmina wiejska"),
	TOWN(7, "miasto"),
	LOCALITY(8, "miejscowo\u015b\u0107"),
	QUARTER(9, "dzielnica"),
	NEIGHBORHOOD(10, "osiedle");

	/**
	 * Wszystkie poziomy, od najwyższego.
	 */
	public static final LocationType[] ALL_TYPES = values();

	/**
	 * Poziomy będące miejscowością, czyli miejscem, w którym leżą ulice.
	 */
	public static final LocationType[] LOCALITY_TYPES = new LocationType[] { TOWN, COMMUNE_TOWN, LOCALITY };

	/**
	 * Poziomy, na które można przypisać ofertę.
	 */
	public static final LocationType[] PROPERTY_LOCATION_TYPES = new LocationType[] { COMMUNE_TOWN, COMMUNE_MIXED,
			COMMUNE_VILLAGE, TOWN, LOCALITY, QUARTER, NEIGHBORHOOD };

	private final int id;
	private final String name;

	private LocationType(int id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Typ o podanym identyfikatorze albo null.
	 */
	public static LocationType getById(int id)
	{
		for( LocationType type : ALL_TYPES ) {
			if( type.id == id ) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Typ, jaki dostaje nowa lokalizacja dodawana pod podaną; null, gdy pod tą lokalizacją
	 * (albo bez niej) nie można nic dodać.
	 */
	public static LocationType getNewChildrenType(Location parent)
	{
		if( parent == null || parent.getType() == null ) {
			return null;
		}
		switch( parent.getType() ) {
			case ROOT:
				return PROVINCE;
			case PROVINCE:
				return DISTRICT;
			case DISTRICT:
				return COMMUNE_MIXED;
			case COMMUNE_MIXED:
			case COMMUNE_VILLAGE:
				return LOCALITY;
			case COMMUNE_TOWN:
			case TOWN:
				return QUARTER;
			case LOCALITY:
			case QUARTER:
				return NEIGHBORHOOD;
			default:
				return null;
		}
	}

	@Override
	public String toString()
	{
		return name;
	}
}
