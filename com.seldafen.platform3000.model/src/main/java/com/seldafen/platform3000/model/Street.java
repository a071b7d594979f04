package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.text.Collator;

/**
 * Ulica w miejscowości (city). Ulice kanoniczne pochodzą ze słownika serwera, pozostałe dodały
 * agencje. Ulice sortuje się po nazwie.
 */
public class Street implements Serializable, Comparable<Street>
{
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private Location city;
	private boolean canonical;

	public Street()
	{
	}

	public Street(int id, String name, Location city)
	{
		this.id = id;
		this.name = name;
		this.city = city;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Location getCity()
	{
		return city;
	}

	public void setCity(Location city)
	{
		this.city = city;
	}

	public boolean isCanonical()
	{
		return canonical;
	}

	public void setCanonical(boolean canonical)
	{
		this.canonical = canonical;
	}

	public int compareTo(Street other)
	{
		String a = name == null ? "" : name.toLowerCase();
		String b = other.name == null ? "" : other.name.toLowerCase();
		return Collator.getInstance().compare(a, b);
	}

	/**
	 * Zapisane ulice są równe, gdy mają ten sam identyfikator; niezapisane (id 0) - gdy mają tę
	 * samą nazwę.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) {
			return true;
		}
		if( !(obj instanceof Street) ) {
			return false;
		}
		Street other = (Street)obj;
		if( id != 0 || other.id != 0 ) {
			return id == other.id;
		}
		return name == null ? other.name == null : name.equalsIgnoreCase(other.name);
	}

	@Override
	public int hashCode()
	{
		return id != 0 ? id : (name == null ? 0 : name.toLowerCase().hashCode());
	}

	@Override
	public String toString()
	{
		return name;
	}
}
