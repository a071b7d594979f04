/*
 * Lets the user pick the customer for a new event from a searchable list and stores each pick in
 * the shared NewEventWizard instead of in this page. The list is filled once, when the page is
 * first shown, and the wizard's customer is replaced each time the search composite reports a
 * Modify event. The page counts as complete only while the wizard holds a non-null customer.
 */
package com.seldafen.platform3000.crm.core.wizards;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.toolkit.ui.SearchCustomerComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class NewEventCustomerPage extends WizardPage {
	/**
	 * Shared wizard that owns the chosen customer and the title, so other pages and the wizard
	 * read the selection from there.
	 */
	private NewEventWizard eventWizard;

	private SearchCustomerComposite searchComposite;

	public NewEventCustomerPage(NewEventWizard eventWizard) {
		super("eventCustomer");
		setTitle("Nowe zdarzenie");
		setDescription("Kontrahent w zdarzeniu");
		// Starts incomplete so the wizard cannot move past this page until a customer has been
		// selected.
		setPageComplete(false);
		this.eventWizard = eventWizard;
	}

	/**
	 * The title follows whatever the wizard reports now. Completion mirrors the wizard's customer,
	 * so a null selection makes the page incomplete again.
	 */
	private void updateDialog() {
		setTitle(getEventWizard().getWizardTitle());
		setPageComplete(getEventWizard().getCustomer() != null);
	}

	/**
	 * Needs createControl to have run first, because searchComposite is null until then.
	 */
	private void setFocus() {
		searchComposite.setFocus();
	}

	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(1, false));

		searchComposite = new SearchCustomerComposite(client);
		searchComposite.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Overwrites the wizard's customer on every change, including with null when
				// nothing is selected.
				getEventWizard().setCustomer(searchComposite.getSelected());
				updateDialog();
			}
		});

		setControl(client);
	}

	private void fillSearchTable() {
		// Returns without loading when the controls have not been built yet.
		if (searchComposite == null)
			return;
		// Loads only when the list is empty, so a second visit keeps the rows already loaded.
		if (searchComposite.getItemCount() == 0) {
			List<Customer> customers = ViewsDataSelector.getDefault().getCustomers();
			if (customers == null)
				customers = new ArrayList<Customer>();
			// A null result from the selector has already become an empty list, so setInput always
			// receives a list.
			searchComposite.setInput(customers);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// The parent shows the page first; then the list is filled, completion is recomputed from
		// the wizard and the search field takes focus.
		super.setVisible(visible);
		if (visible) {
			fillSearchTable();
			updateDialog();
			setFocus();
		}
	}

	private NewEventWizard getEventWizard() {
		return eventWizard;
	}
}
