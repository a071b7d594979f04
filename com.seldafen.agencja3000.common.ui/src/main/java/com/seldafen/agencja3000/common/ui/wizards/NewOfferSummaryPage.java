/*
 * Shows a read-only HTML summary of the offer or request held by the owning wizard, rendered in an
 * embedded SWT browser. Each time the page is shown, setVisible calls updateDialog, which renders
 * the property wizard's property if that wizard is set, otherwise the request wizard's request,
 * otherwise a blank page. The browser field stays null when it cannot be created, so every use of
 * it is guarded. The page reports itself complete only while it is visible.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.platform3000.rcp.toolkit.html.PropertyHtml;
import com.seldafen.platform3000.rcp.toolkit.html.RequestHtml;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewOfferSummaryPage extends WizardPage {

	private Composite client;

	private Browser browser;

	private NewPropertyWizard propertyWizard;
	private NewRequestWizard requestWizard;

	/**
	 * Create the wizard.
	 */
	public NewOfferSummaryPage() {
		super("offerSummary");
		setTitle("Podsumowanie"); //$NON-NLS-1$
		setPageComplete(false);
	}
	public NewOfferSummaryPage(NewPropertyWizard wizard) {
		super("offerSummary");
		setTitle("Podsumowanie"); //$NON-NLS-1$
		setPageComplete(false);
		propertyWizard = wizard;
	}
	
	/**
	 * The property wizard is checked first, so when both wizards are set the request wizard is
	 * ignored.
	 */
	protected void updateDialog() {
		if (getPropertyWizard()!=null){
			PropertyHtml ph = new PropertyHtml(getPropertyWizard().getProperty());
			ph.setShowType(true);
			if (browser!=null)
				browser.setText(ph.getHtml()); //$NON-NLS-1$
			// The title wording depends on the secondary id: a non-null id gives the wording for a
			// chosen existing offer, a null id gives the wording for a new one.
			setTitle("Szczegóły "+(getPropertyWizard().getProperty().getSecondaryId()!=null?"wybranej":"nowej")+" oferty"); //$NON-NLS-1$ //$NON-NLS-2$
			setDescription("Podsumowanie oferty"); //$NON-NLS-1$
		} else if (getRequestWizard()!=null) {
			RequestHtml rh = new RequestHtml(getRequestWizard().getRequest());
			rh.setShowType(true);
			if (browser!=null)
				browser.setText(rh.getHtml()); //$NON-NLS-1$
			setTitle("Szczegóły poszukującego"); //$NON-NLS-1$
			setDescription("Podsumowanie poszukującego"); //$NON-NLS-1$
		} else {
			if (browser!=null)
				browser.setText("<html><body></body></html>"); //$NON-NLS-1$
		}
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(1, false));
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Both the height hint and the minimum height are taken from the parent's height at the
		// moment the control is built, and are not updated afterwards.
		gd.heightHint = parent.getBounds().height;
		gd.minimumHeight = parent.getBounds().height;
		// Creating a Browser throws SWTError when no native browser is available. The error is
		// printed and browser stays null, so the page still shows, with an empty composite.
		try {
			browser = new Browser(client, SWT.BORDER);
		}catch(SWTError e) {
			e.printStackTrace();
		}catch(Throwable t) {
			t.printStackTrace();
		}
		if (browser!=null) {
			browser.setLayoutData(gd);
			browser.setText("<html><body></body></html>"); //$NON-NLS-1$
		}
		
		setControl(client);
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			updateDialog();
		// Completion follows visibility: showing the page marks it complete, and hiding it (for
		// example by going Back) marks it incomplete again.
		this.setPageComplete(visible);
	}
	public NewPropertyWizard getPropertyWizard() {
		return propertyWizard;
	}
	public void setPropertyWizard(NewPropertyWizard propertyWizard) {
		this.propertyWizard = propertyWizard;
	}
	public NewRequestWizard getRequestWizard() {
		return requestWizard;
	}
	public void setRequestWizard(NewRequestWizard requestWizard) {
		this.requestWizard = requestWizard;
	}
}
