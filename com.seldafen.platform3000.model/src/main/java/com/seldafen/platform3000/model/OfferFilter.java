package com.seldafen.platform3000.model;

/**
 * Filtr ofert (nieruchomości albo poszukujących): kryteria pól oferty oraz rodzaje ofert
 * i transakcji.
 */
public class OfferFilter extends FilterInType {

	private static final long serialVersionUID = 1L;

	public OfferFilter() {
	}
}
