/*
 * Serializable bean naming a group of agencies. Its agency list is never null: it starts empty,
 * and setAgencies replaces null with a new empty list.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Przepływ banku ofert: nazwana grupa agencji, którym agencja udostępnia swoje oferty.
 */
public class OfferBankFlow implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private List<OfferBankAgency> agencies = new ArrayList<OfferBankAgency>();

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

	public List<OfferBankAgency> getAgencies() {
		// Returns the live list, so callers can add or remove agencies in place without calling
		// the setter.
		return agencies;
	}

	public void setAgencies(List<OfferBankAgency> agencies) {
		this.agencies = agencies != null ? agencies : new ArrayList<OfferBankAgency>();
	}
}
