/*
 * Serializable bean holding one offer's free text for one locale: the offer id and locale identify
 * the record, and every other value is stored exactly as set, with no validation or trimming.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.PropertyParametrs;

import java.io.Serializable;
import java.util.Locale;

/**
 * Opisowa część oferty w jednym języku: opis, notatki, link do filmu i to, czy do opisu w
 * eksporcie dołączać dodatkowy tekst agencji.
 */
public class PropertyDescription implements PropertyParametrs, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so a freshly built object reports offer id 0 until setOfferId is called.
	 */
	private int offerId;
	/**
	 * Seeded from the JVM default locale when the object is constructed; setLocale can later
	 * replace it, including with null.
	 */
	private Locale locale = Locale.getDefault();
	private String description;
	private String notes;
	private String videoUrl;
	private boolean additionalDescription;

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

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public String getVideoUrl()
	{
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl)
	{
		this.videoUrl = videoUrl;
	}

	public boolean isAdditionalDescription()
	{
		return additionalDescription;
	}

	public void setAdditionalDescription(boolean additionalDescription)
	{
		this.additionalDescription = additionalDescription;
	}
}
