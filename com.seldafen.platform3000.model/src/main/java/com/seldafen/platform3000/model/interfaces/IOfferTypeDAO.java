/*
 * Lists all offer types or fetches one by its numeric identifier, and neither method declares a
 * checked exception.
 */
package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.OfferType;

import java.util.List;

/**
 * Rodzaje ofert (offerTypeService).
 */
public interface IOfferTypeDAO {

	public List<OfferType> getAll();

	public OfferType getByID(int id);
}
