/*
 * Event carrying an OfferTypeSelection as its source; getSelection casts it back, which succeeds
 * because the constructor accepts only that type.
 */
package com.seldafen.platform3000.rcp.client.events;

import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;

public class OfferSelectionChanged extends PlatformEvent {

	private static final long serialVersionUID = -109063531318466236L;

	public OfferSelectionChanged(OfferTypeSelection selection) {
		super(selection);
	}

	public OfferTypeSelection getSelection() {
		return (OfferTypeSelection) getSource();
	}
}
