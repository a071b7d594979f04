/*
 * Prefills the wizard with the request taken from the request list. The customer is forced to
 * null, so no customer is preset.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Request;

public class EventCreateFromRequestListAction extends EventCreateAction {

	@Override
	public Request getRequest() {
		return ViewsDataSelector.getDefault().getRequestFromList();
	}

	@Override
	public Customer getCustomer() {
		return null;
	}

}
