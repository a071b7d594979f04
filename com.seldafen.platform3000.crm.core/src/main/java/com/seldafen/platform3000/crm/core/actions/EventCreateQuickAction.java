/*
 * Quick event creation that takes properties, request and customer from the shared view selection.
 * A request is offered only while neither customer view is visible, and a customer only while
 * neither request view is visible. So when views of one kind are open, the other kind is left out
 * of the wizard.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.agencja3000.common.ui.views.ViewsHelper;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;

import java.util.List;

public class EventCreateQuickAction
			extends EventCreateAction {

	public EventCreateQuickAction() {
		super();
		setText("Szybkie zdarzenie - powiązanie");
		setToolTipText("Dodaj szybkie powiązanie");
		setDescription("Dodaj szybkie powiązanie");
	}

	@Override
	public List<Property> getProperties() {
		return ViewsDataSelector.getDefault().getProperties();
	}

	@Override
	public Request getRequest() {
		// With both a customer view and a request view visible, both getters return null and the
		// wizard gets neither.
		if (!ViewsHelper.getDefault().isViewVisible(
				"com.seldafen.agencja3000.customer.list") &&
			!ViewsHelper.getDefault().isViewVisible(
				"com.seldafen.agencja3000.customer.edit")
		        ) {
			return ViewsDataSelector.getDefault().getRequest();
		}
		return null;
	}

	@Override
	public Customer getCustomer() {
		if (!ViewsHelper.getDefault().isViewVisible(
				"com.seldafen.agencja3000.request.list") &&
			!ViewsHelper.getDefault().isViewVisible(
				"com.seldafen.agencja3000.request.edit")
	        ) {
			return ViewsDataSelector.getDefault().getCustomer();
		}
		return null;
	}

}
