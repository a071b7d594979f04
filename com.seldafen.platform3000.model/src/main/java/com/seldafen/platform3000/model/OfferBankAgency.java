/*
 * Serializable value holding an agency's numeric id and display name. Identity rests on the id
 * alone: equals and hashCode ignore the name, so two instances with the same id but different
 * names are equal.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Agencja udostępniająca oferty w banku ofert (MLS).
 */
public class OfferBankAgency implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public OfferBankAgency() {
	}

	public OfferBankAgency(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// agency, even with the same id.
		if (obj == null || obj.getClass() != getClass()) return false;
		return id == ((OfferBankAgency) obj).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		// Never returns null; a missing name prints as an empty string.
		return name != null ? name : "";
	}
}
