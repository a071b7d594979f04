/*
 * Stand-in for the platform5000 server: IOfferTypeDAO (offerTypeService) - the offer types of the data
 * file.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.OfferType;

import java.util.ArrayList;
import java.util.List;

class OfferTypeService {

	private final ServerState state;

	OfferTypeService(ServerState state) {
		this.state = state;
	}

	public List<OfferType> getAll() {
		return new ArrayList<OfferType>(state.getReference().offerTypes);
	}

	/**
	 * The offer type with this sub-type (its id), or null.
	 */
	public OfferType getByID(int id) {
		for (OfferType t : state.getReference().offerTypes) {
			if (t.getSubType() == id) {
				return t;
			}
		}
		return null;
	}
}
