/*
 * Describes an offer kind as a group number type plus a subType, with availability flags for sale
 * and rent. The constructor fills name and typeName from two parallel tables indexed by type - 1
 * when type is 1 to 6; otherwise both stay null until set. Ordering uses only subType. Equality
 * needs both subType and type, and the hash is subType.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Rodzaj oferty. type to grupa (1 mieszkania, 2 domy, 3 działki, 4 lokale komercyjne, 5 pokoje,
 * 6 garaże), subType jednoznacznie wyznacza rodzaj i służy jako jego identyfikator. name to nazwa
 * rodzaju w liczbie pojedynczej, typeName - nazwa grupy używana w wymianie danych.
 */
public class OfferType implements Serializable, Comparable<OfferType>
{
	private static final long serialVersionUID = 1L;

	private static final String[] NAMES = { "Mieszkanie", "Dom", "Dzia\u0142ka", "Lokal", "Pok\u00f3j", "Gara\u017c" };

	private static final String[] TYPE_NAMES = { "mieszkania", "domy", "dzia\u0142ki", "komercyjne", "pokoje", "gara\u017ce" };

	private int type;
	private int subType;
	private boolean forSale;
	private boolean forRent;
	private String name;
	private String typeName;

	public OfferType(int type, int subType)
	{
		// The two-argument form marks the kind as available for both sale and rent.
		this(type, subType, true, true);
	}

	public OfferType(int type, int subType, boolean forSale, boolean forRent)
	{
		this.type = type;
		this.subType = subType;
		this.forSale = forSale;
		this.forRent = forRent;
		// The bounds check keeps type - 1 inside both tables. Type 3 reads index 2 of each array,
		// while type 0 or 7 leaves name and typeName null.
		if( type >= 1 && type <= NAMES.length ) {
			this.name = NAMES[type - 1];
			this.typeName = TYPE_NAMES[type - 1];
		}
	}

	public int getType()
	{
		return type;
	}

	public int getSubType()
	{
		return subType;
	}

	public boolean isForSale()
	{
		return forSale;
	}

	public boolean isForRent()
	{
		return forRent;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public int compareTo(OfferType other)
	{
		// Three-way comparison on subType alone, so kinds with equal subType compare as 0 whatever
		// their type.
		return subType < other.subType ? -1 : (subType == other.subType ? 0 : 1);
	}

	@Override
	public boolean equals(Object obj)
	{
		if( this == obj ) {
			return true;
		}
		if( !(obj instanceof OfferType) ) {
			return false;
		}
		OfferType other = (OfferType)obj;
		return subType == other.subType && type == other.type;
	}

	@Override
	public int hashCode()
	{
		// subType alone is a consistent hash, because equal instances always share subType.
		return subType;
	}

	@Override
	public String toString()
	{
		// Returns null when type was outside 1 to 6 and setName was never called.
		return name;
	}
}
