/*
 * Passes the property list view id to the ShowHiddeViewAction superclass.
 */
package com.seldafen.agencja3000.core.standard.actions;

public class ShowHiddePropertyList extends ShowHiddeViewAction {

	public ShowHiddePropertyList() {
		super("com.seldafen.agencja3000.property.list");
	}

}
