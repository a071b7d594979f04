/*
 * Stores one offer's export choices, identified by offerId, in two mutable maps from id to flag:
 * one for export accounts and one for offer bank flows. Both maps start empty, and the locale
 * defaults to the JVM default.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.OfferParametrs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Zaawansowane ustawienia eksportu oferty: dla każdego konta eksportowego i każdego przepływu
 * banku ofert (po ich identyfikatorach) czy oferta ma tam trafiać. Brak wpisu oznacza ustawienie
 * domyślne.
 */
public class PropertyExportSettings implements OfferParametrs, Serializable
{
	private static final long serialVersionUID = 1L;

	private int offerId;
	private Locale locale = Locale.getDefault();
	/**
	 * Keyed by export account id. Because it is a HashMap, a later put for the same id replaces
	 * the earlier flag, and a null flag can be stored.
	 */
	private Map<Integer, Boolean> exportAccountSettings = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> offerBankFlowSettings = new HashMap<Integer, Boolean>();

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
	 * Returns the map itself, not a copy, so changes made through it alter these settings.
	 */
	public Map<Integer, Boolean> getExportAccountSettings()
	{
		return exportAccountSettings;
	}

	/**
	 * Returns null both for an id with no entry and for an id stored with a null flag.
	 */
	public Boolean getExportAccountSettings(Integer accountId)
	{
		return exportAccountSettings.get(accountId);
	}

	public void setExportAccount(Integer accountId, Boolean send)
	{
		exportAccountSettings.put(accountId, send);
	}

	public Map<Integer, Boolean> getOfferBankFlowSettings()
	{
		return offerBankFlowSettings;
	}

	public Boolean getOfferBankFlowSettings(Integer flowId)
	{
		return offerBankFlowSettings.get(flowId);
	}

	/**
	 * Overwrites any earlier flag stored for the same flow id.
	 */
	public void setOfferBankFlow(Integer flowId, Boolean share)
	{
		offerBankFlowSettings.put(flowId, share);
	}
}
