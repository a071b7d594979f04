/*
 * Contract for a component that hands out the offers currently selected in it.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.Offer;

import java.util.List;

public interface ISelectedOffersProvider {
	abstract public List<Offer> getSelectedOffers();
}
