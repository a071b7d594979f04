/*
 * Lets the user pick the customer for the new offer from a searchable list. Each Modify event from
 * the search widget stores the current selection in the wizard, and the page counts as complete
 * only while the wizard holds a non-null customer. The list is filled the first time the page is
 * shown, which needs createControl to have built the search widget first.
 */
package com.seldafen.agencja3000.core.pro.wizards;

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

public class ClonePropertyCustomerPage extends WizardPage {

	private ClonePropertyWizard cloneWizard;
	private SearchCustomerComposite searchComposite;

	public ClonePropertyCustomerPage(ClonePropertyWizard cloneWizard) {
		super("clonePropertyCustomerPage");
		setTitle("Nowa oferta");
		setDescription("Kontrahent w ofercie");
		// Starts incomplete because no customer can be chosen before the control exists.
		setPageComplete(false);
		this.cloneWizard = cloneWizard;
	}

	private void updateDialog() {
		setPageComplete(getClonePropertyWizard().getCustomer() != null);
	}
	
	private void setFocus() {
		searchComposite.setFocus();
	}

	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NULL);
		client.setLayout(new GridLayout(1, false));

		searchComposite = new SearchCustomerComposite(client);
		searchComposite.addListener(SWT.Modify, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				// The selection may be null, for example when nothing is picked, which makes
				// updateDialog mark the page incomplete again.
				getClonePropertyWizard().setCustomer(searchComposite.getSelected());
				updateDialog();
			}
		});

		setControl(client);
	}

	private void fillSearchTable() {
		if (searchComposite == null)
			return;

		// Filled only while empty, so returning to the page keeps the loaded list and the user's
		// search state.
		if (searchComposite.getItemCount() == 0) {
			java.util.List<Customer> customers = ViewsDataSelector.getDefault().getCustomers();
			// A null result becomes an empty list so the widget still gets valid input.
			if (customers == null)
				customers = new ArrayList<Customer>();
			searchComposite.setInput(customers);
		}
	}

	public void setVisible(boolean v) {
		super.setVisible(v);
		if (v) {
			fillSearchTable();
			// Completion is recomputed on each show from the customer the wizard currently holds.
			updateDialog();
			setFocus();
		}
	}

	private ClonePropertyWizard getClonePropertyWizard() {
		return cloneWizard;
	}
}
