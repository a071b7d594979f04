/*
 * Holds the room descriptions of one offer, identified by offerId, in a single locale that
 * defaults to the JVM default. The room list starts empty and stays non-null.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.PropertyParametrs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lista opisów pomieszczeń oferty w jednym języku.
 */
public class PropertyRoomsDescription implements PropertyParametrs, Serializable
{
	private static final long serialVersionUID = 1L;

	private int offerId;
	private Locale locale = Locale.getDefault();
	private List<RoomsDescription> rooms = new ArrayList<RoomsDescription>();

	public int getOfferId()
	{
		return offerId;
	}

	public void setOfferId(int offerId)
	{
		this.offerId = offerId;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * Returns the list itself, so adding or removing rooms through it changes this object.
	 */
	public List<RoomsDescription> getRooms()
	{
		return rooms;
	}

	/**
	 * null zastępowany jest pustą listą, bo odbiorcy przeglądają listę bez sprawdzania.
	 */
	public void setRooms(List<RoomsDescription> rooms)
	{
		// A non-null list is kept as given, not copied, so later changes the caller makes to it
		// show here.
		this.rooms = rooms != null ? rooms : new ArrayList<RoomsDescription>();
	}
}
