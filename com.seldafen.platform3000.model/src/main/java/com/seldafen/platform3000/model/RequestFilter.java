package com.seldafen.platform3000.model;

/**
 * Filtr poszukującego: czego poszukuje (rodzaje ofert, transakcja i kryteria pól oferty).
 * Zapisywany razem z poszukującym.
 */
public class RequestFilter extends OfferFilter {

	private static final long serialVersionUID = 1L;

	public RequestFilter() {
	}
}
