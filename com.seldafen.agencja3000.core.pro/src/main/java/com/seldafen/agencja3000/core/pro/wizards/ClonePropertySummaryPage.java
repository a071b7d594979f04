/*
 * Shows the wizard's resulting property as HTML in an embedded browser, re-rendered each time the
 * page becomes visible. The page counts as complete exactly while it is visible.
 */
package com.seldafen.agencja3000.core.pro.wizards;

import com.seldafen.platform3000.rcp.toolkit.html.PropertyHtml;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ClonePropertySummaryPage extends WizardPage {

	private ClonePropertyWizard cloneWizard;
	private Browser browser;

	public ClonePropertySummaryPage(ClonePropertyWizard cloneWizard) {
		super("propertyCloneSummaryPage");
		setTitle("Szczegóły oferty");
		setDescription("Podsumowanie nowej ofert");
		setPageComplete(false);
		this.cloneWizard = cloneWizard;
	}

	private void updateDialog() {
		// Built from getProperty() at show time, so it reflects the choices made on earlier pages.
		PropertyHtml html = new PropertyHtml(getClonePropertyWizard().getProperty());
		if (browser != null)
			browser.setText(html.getHtml());
	}

	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NULL);
		client.setLayout(new GridLayout(1, false));
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The browser is sized to the parent's current height, both preferred and minimum.
		gd.heightHint = parent.getBounds().height;
		gd.minimumHeight = parent.getBounds().height;
		
		// The Browser constructor throws SWTError when no browser engine is available; browser
		// then stays null, the page is an empty composite and updateDialog skips rendering.
		try {
			browser = new Browser(client, SWT.BORDER);
		} catch (SWTError e) {
		}

		if (browser != null) {
			browser.setLayoutData(gd);
			browser.setText("<html><body></body></html>");
		}

		setControl(client);
	}

	public void setVisible(boolean v) {
		super.setVisible(v);
		if (v) {
			updateDialog();
		}
		setPageComplete(v);
	}

	private ClonePropertyWizard getClonePropertyWizard() {
		return cloneWizard;
	}
}
