/*
 * Creates an event for the customer taken from the customer list. The request is forced to null,
 * so only the customer is passed to the wizard.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Request;

public class EventCreateFromCustomerListAction extends EventCreateAction {

	@Override
	public Request getRequest() {
		return null;
	}

	@Override
	public Customer getCustomer() {
		return ViewsDataSelector.getDefault().getCustomerFromList();
	}

}
