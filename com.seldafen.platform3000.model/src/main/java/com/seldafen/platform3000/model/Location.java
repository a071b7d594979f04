package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * Węzeł drzewa lokalizacji (kraj, województwo, powiat, gmina, miasto, dzielnica, osiedle).
 * Lokalizacja zna swojego rodzica, więc cała ścieżka do korzenia podróżuje razem z nią.
 * Lokalizacje kanoniczne pochodzą ze słownika serwera, pozostałe dodały agencje.
 */
public class Location implements Serializable, Comparable<Location>
{
	private static final long serialVersionUID = 1L;

	private int id;
	private LocationType type;
	private Location parent;
	private String name;
	private boolean canonical;
	private int childCount;

	public Location(int id, LocationType type, String name)
	{
		this.id = id;
		this.type = type;
		this.name = name;
	}

	public Location(int id, LocationType type, Location parent, String name)
	{
		this(id, type, name);
		this.parent = parent;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public LocationType getType()
	{
		return type;
	}

	public void setType(LocationType type)
	{
		this.type = type;
	}

	public Location getParent()
	{
		return parent;
	}

	public void setParent(Location parent)
	{
		this.parent = parent;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isCanonical()
	{
		return canonical;
	}

	public void setCanonical(boolean canonical)
	{
		this.canonical = canonical;
	}

	public int getChildCount()
	{
		return childCount;
	}

	public void setChildCount(int childCount)
	{
		this.childCount = childCount;
	}

	/**
	 * Ta lokalizacja lub najbliższa nadrzędna danego typu; null, gdy na ścieżce do korzenia
	 * takiej nie ma.
	 */
	public Location getParent(LocationType type)
	{
		for( Location l = this; l != null; l = l.getParent() ) {
			if( type != null && type.equals(l.getType()) ) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Miejscowość, w której leży ta lokalizacja (ona sama, gdy jest miejscowością).
	 */
	public Location getParentLocality()
	{
		for( Location l = this; l != null; l = l.getParent() ) {
			if( isLocality(l) ) {
				return l;
			}
		}
		return null;
	}

	private static boolean isLocality(Location l)
	{
		for( LocationType t : LocationType.LOCALITY_TYPES ) {
			if( t.equals(l.getType()) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Czy podana lokalizacja leży (na dowolnym poziomie) pod tą lokalizacją.
	 */
	public boolean contains(Location location)
	{
		if( location == null ) {
			return false;
		}
		for( Location l = location.getParent(); l != null; l = l.getParent() ) {
			if( equals(l) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Nazwa do wyświetlania: miejscowość z poziomami poniżej niej, np. "Warszawa, Mokotów".
	 * Lokalizacje powyżej miejscowości dostają skrót poziomu, np. "gm. Łomianki".
	 */
	public String getDisplayName()
	{
		Location locality = getParentLocality();
		if( locality == null ) {
			return prefix(this) + (name == null ? "" : name);
		}
		StringBuffer sb = new StringBuffer();
		for( Location l : getPath() ) {
			if( l == locality || locality.contains(l) ) {
				if( sb.length() > 0 ) {
					sb.append(", ");
				}
				sb.append(l.getName());
			}
		}
		return sb.toString();
	}

	private static String prefix(Location l)
	{
		if( LocationType.PROVINCE.equals(l.getType()) ) {
			return "woj. ";
		}
		if( LocationType.DISTRICT.equals(l.getType()) ) {
			return "pow. ";
		}
		if( LocationType.COMMUNE_MIXED.equals(l.getType()) || LocationType.COMMUNE_VILLAGE.equals(l.getType()) ) {
			return "gm. ";
		}
		return "";
	}

	/**
	 * Pełna ścieżka bez korzenia, np. "mazowieckie, warszawski, Warszawa, Mokotów".
	 */
	public String getFullName()
	{
		StringBuffer sb = new StringBuffer();
		for( Location l : getPath() ) {
			if( LocationType.ROOT.equals(l.getType()) && l != this ) {
				continue;
			}
			if( sb.length() > 0 ) {
				sb.append(", ");
			}
			sb.append(l.getName());
		}
		return sb.toString();
	}

	/**
	 * Lokalizacje od korzenia do tej.
	 */
	private List<Location> getPath()
	{
		List<Location> path = new ArrayList<Location>();
		for( Location l = this; l != null; l = l.getParent() ) {
			path.add(0, l);
		}
		return path;
	}

	public int compareTo(Location other)
	{
		String a = getFullName();
		String b = other.getFullName();
		return Collator.getInstance().compare(a.toLowerCase(), b.toLowerCase());
	}

	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) {
			return true;
		}
		if( !(obj instanceof Location) ) {
			return false;
		}
		Location other = (Location)obj;
		if( id == 0 || other.id == 0 ) {
			return false;
		}
		return id == other.id;
	}

	@Override
	public int hashCode()
	{
		return id != 0 ? id : System.identityHashCode(this);
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
