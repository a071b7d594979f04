/*
 * Shows the wizard's new CRM events as HTML in an embedded browser each time the page becomes
 * visible. The description switches between a single-event and a per-offer wording based on how
 * many events there are. If the browser cannot be created, the page shows an empty composite and
 * skips rendering. Completion follows visibility, so the page is complete only while it is on
 * screen.
 */
package com.seldafen.platform3000.crm.core.wizards;

import com.seldafen.platform3000.rcp.toolkit.html.CrmEventHtml;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewEventSummaryPage extends WizardPage {
	
	private NewEventWizard eventWizard;
	private Browser browser;

	public NewEventSummaryPage(NewEventWizard eventWizard) {
		super("eventSummary");
		setTitle("Nowe zdarzenie");
		setDescription("Podsumowanie nowego zdarzenia");
		setPageComplete(false);
		
		this.eventWizard = eventWizard;
	}
	
	private void updateDialog() {
		setTitle(getEventWizard().getWizardTitle());
		
		// With no event list, only the title is refreshed, and the description and browser keep
		// what they showed before.
		if (getEventWizard().getNewCrmEvents()==null) return;
		
		// Exactly one event gets the singular wording. Zero or several events fall to the
		// per-offer text.
		if (getEventWizard().getNewCrmEvents().size() == 1 ) {
			setDescription("Podsumowanie nowego zdarzenia");
		} else {
			setDescription("Podsumowanie nowego zdarzenia dla ka\u017cdej z ofert");
		}
		
		CrmEventHtml html = new CrmEventHtml(getEventWizard().getNewCrmEvents());
	
		if (browser != null) {
			browser.setText(html.getHtml());
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);

		client.setLayout(new GridLayout(1, false));
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Both height hints come from the parent's bounds at the moment the control is created.
		gd.heightHint = parent.getBounds().height;
		gd.minimumHeight = parent.getBounds().height;

		// the embedded browser may be unavailable on this platform
		try{
			browser = new Browser(client, SWT.BORDER);
		} catch (SWTError e) {
		    e.printStackTrace();
		}

		if (browser != null) {
			browser.setLayoutData(gd);
			browser.setText("<html><body></body></html>");
		}
		
		setControl(client);
	}


	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			updateDialog();
		}
		// Leaving the page sets it back to incomplete.
		setPageComplete(visible);
	}
	
	private NewEventWizard getEventWizard() {
		return eventWizard;
	}
}
