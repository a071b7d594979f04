/*
 * Passes the customer list view id to the ShowHiddeViewAction superclass.
 */
package com.seldafen.agencja3000.core.standard.actions;

public class ShowHiddeCustomerList extends ShowHiddeViewAction {

	public ShowHiddeCustomerList() {
		super("com.seldafen.agencja3000.customer.list");
	}

}
