/*
 * Lets the user select one or more offers for a new event and stores them in the shared
 * NewEventWizard as its properties. The search list is loaded from ViewsDataSelector's properties
 * when the page is first shown. Each Modify event from the search composite replaces the wizard's
 * property list with the current selection, and the page is complete only while that list holds at
 * least one entry.
 */
package com.seldafen.platform3000.crm.core.wizards;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.rcp.toolkit.ui.SearchPropertyComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class NewEventPropertyPage extends WizardPage {
	private NewEventWizard eventWizard;

	private SearchPropertyComposite searchComposite;

	public NewEventPropertyPage(NewEventWizard eventWizard) {
		super("eventProperty");
		setTitle("Nowe zdarzenie");
		setDescription("Oferta w zdarzeniu");
		setPageComplete(false);
		this.eventWizard = eventWizard;
	}

	private void updateDialog() {
		setTitle(getEventWizard().getWizardTitle());
		// Complete only when the wizard has a non-null, non-empty property list, for example one
		// selected offer.
		setPageComplete(getEventWizard().getProperties() != null && getEventWizard().getProperties().size() > 0);
	}

	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(1, false));

		searchComposite = new SearchPropertyComposite(client);
		searchComposite.setCheckActivities(true);
		searchComposite.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// A fresh list is built on every change, so the wizard always receives a non-null
				// list, which is empty when nothing is selected.
				List<Property> properties = new ArrayList<Property>();
				List<Offer> offers = searchComposite.getSelectedOffers();
				if (offers != null) {
					for (Offer o : offers)
						properties.add((Property) o);
				}
				getEventWizard().setProperties(properties);
				updateDialog();
			}
		});

		setControl(client);
	}

	private void fillSearchTable() {
		if (searchComposite == null)
			return;
		// Loads only while the list is empty, so returning to the page keeps the loaded rows and
		// the selection.
		if (searchComposite.getItemCount() == 0) {
			List<Offer> offers = new ArrayList<Offer>();

			List<Property> properties = new ArrayList<Property>();
			// The empty list created above is replaced by the selector's result. A null result
			// leaves offers empty, and the composite still gets a list.
			properties = ViewsDataSelector.getDefault().getProperties();
			if (properties != null) {
				for (Property p : properties) {
					offers.add(p);
				}
			}
			searchComposite.setInput(offers);
		}
	}

	private void setFocus() {
		searchComposite.setFocus();
	}

	@Override
	public void setVisible(boolean visible) {
		// The page is shown first, then the list is filled, then completion is recomputed and the
		// search field takes focus.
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
