/*
 * Opens the search dialog prefilled from the imported property list view. When the user confirms a
 * usable search, it copies the source, filter and agencies back to the view and refreshes its
 * list.
 */
package com.seldafen.platform3000.offerbank.ui.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.offerbank.ui.dialogs.PropertySearchDialog;
import com.seldafen.platform3000.offerbank.ui.utils.FormUtils;
import com.seldafen.platform3000.offerbank.ui.views.ImportedPropertyListView;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class PropertySearchAction extends Action {

	private ImportedPropertyListView view;
	
	public PropertySearchAction(ImportedPropertyListView view) {
		super("Wyszukaj oferty", Action.AS_PUSH_BUTTON);
		setId("agencja3000.search");
		setText("Wyszukaj");
		setToolTipText("Wyszukaj oferty z Banku Ofert");
		setDescription("Wyszukaj oferty z Banku Ofert");
		setActionDefinitionId("agencja3000.search");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/search.png"));
		this.view = view;
	}
	
	@Override
	public void run() {
		// Without a view from the constructor, it looks one up and keeps it. If none is found, the
		// action does nothing.
		if (view == null) { view = FormUtils.getImportedPropertyListView(); }
		if (view == null) { return; }
		PropertySearchDialog d = new PropertySearchDialog(Display.getDefault().getActiveShell());
		d.setOfferBankSource(view.getOfferBankSource());
		d.setFilter(view.getFilter());
		d.setAgencies(view.getAgencies());
		// The view changes only on OK with a chosen source and at least one filter criterion. A
		// cancelled or empty search leaves it as it was.
		if (d.open() == PropertySearchDialog.OK && d.getOfferBankSource() != null && d.getFilter() != null && d.getFilter().getCriteria().size() > 0) {
			view.setOfferBankSource(d.getOfferBankSource());
			view.setFilter(d.getFilter());
			view.setAgencies(d.getAgencies());
			RefreshListHandler.refresh(view);
		}
	}
	
}
