package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Offer;

/**
 * Tłumaczenie nazw lokalizacji z importowanych plików na lokalizacje programu.
 */
public interface ILocationTranslationDAO {

	/**
	 * Oferta, której lokalizacja jest właśnie tłumaczona.
	 */
	public void setOffer(Offer offer);

	/**
	 * Pozwala wybrać lokalizację dla nieznanej nazwy; message opisuje, czego dotyczy wybór.
	 * Zwraca null, gdy niczego nie wybrano.
	 */
	public Location selectLocationFor(String location, String message);
}
