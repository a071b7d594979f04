/*
 * Marks an offer as read in the offer bank and refreshes its row in the imported property list.
 * The constructors set the property, and the list view comes either from the constructor or from a
 * lookup when the action runs.
 */
package com.seldafen.platform3000.offerbank.ui.actions;

import com.seldafen.agencja3000.common.ui.actions.PropertyAction;
import com.seldafen.platform3000.model.ImportedProperty;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.core.utils.BasicUtils;
import com.seldafen.platform3000.offerbank.ui.utils.FormUtils;
import com.seldafen.platform3000.offerbank.ui.views.ImportedPropertyListView;

public class MarkAsReadAction extends PropertyAction implements Runnable {
	
	private ImportedPropertyListView view;
	
	public MarkAsReadAction(Property property) {
		init();
		setProperty(property);
	}
	
	public MarkAsReadAction(ImportedPropertyListView view, Property property) {
		init();
		this.view = view;
		setProperty(property);
	}
	
	private void init() {
		setId("com.seldafen.offerbank.markAsRead");
		setText("Oznacz jako przeczytan\u0105");
		setToolTipText("Oznacz ofert\u0119 jako przeczytan\u0105");
		setDescription("Oznacz ofert\u0119 jako przeczytan\u0105");
		setActionDefinitionId("com.seldafen.offerbank.markAsRead");
	}

	@Override
	public void run() {
		// Without a view from the constructor, it looks one up and keeps it for later runs. With
		// no view or no property, nothing happens.
		if (view == null) { view = FormUtils.getImportedPropertyListView(); }
		if (view == null || getProperty() == null) { return; }
		// Offers already read are skipped, so marking and refreshing happen once per offer. The
		// offer source, agency login and original id together identify the offer.
		if (OfferBank.getInstance().isRead(getProperty().getOfferSource(), getProperty().getSourceAgencyLogin(), getProperty().getOryginalId())) { return; }
		OfferBank.getInstance().markAsRead(getProperty().getOfferSource(), getProperty().getSourceAgencyLogin(), getProperty().getOryginalId());
		// The viewer is refreshed with an ImportedProperty built from the current property, with
		// labels updated for the element equal to it.
		ImportedProperty ip = BasicUtils.createFrom(getProperty());
		view.getViewer().refresh(ip, true);
	}

}
