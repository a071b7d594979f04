/*
 * Lets the user pick one request for the new event and stores that choice in the shared wizard.
 * Each time the page is shown, it loads the request list once from the views data selector,
 * refreshes the title and completion state, and focuses the search control. Each change to the
 * selection is written straight back to the wizard. The page counts as complete only while the
 * wizard holds a request.
 */
package com.seldafen.platform3000.crm.core.wizards;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.rcp.toolkit.ui.SearchRequestComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class NewEventRequestPage extends WizardPage {
	
	private NewEventWizard eventWizard;
	private SearchRequestComposite searchComposite;

	public NewEventRequestPage(NewEventWizard eventWizard) {
		super("eventRequest");
		setTitle("Nowe zdarzenie");
		setDescription("Poszukuj\u0105cy w zdarzeniu");
		setPageComplete(false);
		
		this.eventWizard = eventWizard;
	}
	
	private void updateDialog() {
		setTitle(getEventWizard().getWizardTitle());
		
		// Completion reads the wizard's state rather than a local field, so a request already set
		// on the wizard also completes the page.
		setPageComplete(getEventWizard().getRequest()!=null);
	}

	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);

		client.setLayout(new GridLayout(1, false));
		
		searchComposite = new SearchRequestComposite(client);
		searchComposite.setCheckActivities(true);		
		
		// On each modify event the current selection is pushed into the wizard, or cleared when
		// nothing is selected, and completion is then recomputed.
		searchComposite.addListener(SWT.Modify, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				Offer offer = searchComposite.getSelected();
				
				// The cast holds because fillSearchTable fills the table only with Request
				// objects.
				getEventWizard().setRequest(offer!=null ? (Request) offer : null);
				
				updateDialog();
			}
		});
		
		setControl(client);
	}
	
	private void fillSearchTable() {
		// Before createControl runs there is no composite to fill.
		if (searchComposite == null) return;
		
		// The table is filled only while it is empty, so coming back to the page keeps the loaded
		// list and its selection. A null list from the selector gives an empty table.
		if (searchComposite.getItemCount() == 0) {
			List<Offer> offers = new ArrayList<Offer>();
			List<Request> requests = new ArrayList<Request>();

			requests = ViewsDataSelector.getDefault().getRequests();

			if (requests!=null) {
				for (Request r : requests) {			
					offers.add(r);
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
