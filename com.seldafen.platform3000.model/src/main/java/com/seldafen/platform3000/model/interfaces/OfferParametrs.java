package com.seldafen.platform3000.model.interfaces;

import java.util.Locale;

/**
 * Zestaw parametrów oferty przechowywany osobno od niej (szczegóły, opisy), powiązany z ofertą
 * jej identyfikatorem i zapisany w danym języku.
 */
public interface OfferParametrs {

	public int getOfferId();

	public void setOfferId(int offerId);

	public Locale getLocale();
}
