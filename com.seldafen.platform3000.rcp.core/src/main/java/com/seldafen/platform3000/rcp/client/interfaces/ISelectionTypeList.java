/*
 * Contract for a component that exposes and accepts the current OfferTypeSelection.
 */
package com.seldafen.platform3000.rcp.client.interfaces;

import com.seldafen.platform3000.rcp.client.OfferTypeSelection;

public interface ISelectionTypeList {

	public OfferTypeSelection getSelection();

	public void setSelection(OfferTypeSelection selection);
}
