/*
 * Event carrying the newly selected item as its source; the constructor takes any ITypeAware, but
 * getOffer casts to Offer, so it succeeds only when the source is an Offer.
 */
package com.seldafen.platform3000.rcp.client.events;

import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.ITypeAware;

public class SelectedOfferChanged extends PlatformEvent {

	private static final long serialVersionUID = 1140433992254807523L;

	public SelectedOfferChanged(ITypeAware source) {
		super(source);
	}

	public Offer getOffer() {
		return (Offer) getSource();
	}
}
