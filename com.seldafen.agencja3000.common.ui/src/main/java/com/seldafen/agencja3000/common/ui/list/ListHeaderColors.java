/*
 * Maps an offer type code and a sale flag to a header color: codes 1 to 6 each have one RGB value
 * for sale and another otherwise, and each call builds a new Color on the default display;
 * getColor reads both inputs from an OfferTypeSelection.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ListHeaderColors {
	public Color getTypeColor(OfferType type, boolean sale) {
		switch (type.getType()) {
		case 1:
			return (sale ? new Color(null, 50, 80, 120) : new Color(null, 50, 60, 180));
		case 2:
			return (sale ? new Color(null, 50, 40, 110) : new Color(null, 50, 30, 170));
		case 3:
			return (sale ? new Color(null, 90, 40, 0) : new Color(null, 90, 20, 20));
		case 4:
			return (sale ? new Color(null, 60, 130, 150) : new Color(null, 60, 120, 210));
		case 5:
			return (sale ? new Color(null, 60, 130, 60) : new Color(null, 60, 110, 120));
		case 6:
			return (sale ? new Color(null, 200, 100, 0) : new Color(null, 200, 80, 60));
		// Every other code gets the display's system blue, which the display owns.
		default:
			return Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
		}
	}
	
	public static Color getColor(OfferTypeSelection selection) {
		return new ListHeaderColors().getTypeColor(selection.getType(), selection.isSale());
	}

}
