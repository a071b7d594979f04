/*
 * Serializable value holder for one room of an offer, tied to that offer through propertyId. Only
 * tier gets normalising logic; the other fields are stored exactly as given, nulls included.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Opis jednego pomieszczenia oferty: nazwa, rodzaj (słownik), powierzchnia, poziom (tier =
 * pomieszczenie na antresoli/piętrze) i opis.
 */
public class RoomsDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int roomId;
	private int propertyId;
	private String roomName;
	private DictionaryValue roomType;
	/**
	 * Boxed, so null means no area was given, which is distinct from an area of zero.
	 */
	private Float roomArea;
	/**
	 * Starts as FALSE, so a new room reports an ordinary room before setTier is ever called.
	 */
	private Boolean tier = Boolean.FALSE;
	private String roomDescription;

	public int getRoomId()
	{
		return roomId;
	}

	public void setRoomId(int roomId)
	{
		this.roomId = roomId;
	}

	public int getPropertyId()
	{
		return propertyId;
	}

	public void setPropertyId(int propertyId)
	{
		this.propertyId = propertyId;
	}

	public String getRoomName()
	{
		return roomName;
	}

	public void setRoomName(String roomName)
	{
		this.roomName = roomName;
	}

	public DictionaryValue getRoomType()
	{
		return roomType;
	}

	public void setRoomType(DictionaryValue roomType)
	{
		this.roomType = roomType;
	}

	public Float getRoomArea()
	{
		return roomArea;
	}

	public void setRoomArea(Float roomArea)
	{
		this.roomArea = roomArea;
	}

	/**
	 * Nigdy null: brak wartości oznacza zwykłe pomieszczenie.
	 */
	public Boolean isTier()
	{
		return tier;
	}

	public void setTier(Boolean tier)
	{
		// A null argument is stored as FALSE, so callers of isTier can unbox the result without a
		// null check.
		this.tier = tier != null ? tier : Boolean.FALSE;
	}

	public String getRoomDescription()
	{
		return roomDescription;
	}

	public void setRoomDescription(String roomDescription)
	{
		this.roomDescription = roomDescription;
	}
}
