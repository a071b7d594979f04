/*
 * Shows a single wizard page whose only control is a label telling the user to press Finish to add
 * a task. The page is marked complete in its constructor, so Finish is enabled as soon as the
 * wizard opens.
 */
package com.seldafen.platform3000.crm.core.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewTaskPage extends WizardPage {
	
	public NewTaskPage(NewTaskWizard taskWizard) {
		super("eventType");
		setTitle("Nowe zdarzenie");
		setDescription("Dodaj nowe zdarzenie");
		setPageComplete(true);
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(1, false));
		
		Label typeLabel = new Label(client, SWT.WRAP);
		typeLabel.setText("Kliknij przycisk \"Zakończ\" w celu dodania nowego zadania.");
		typeLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setControl(client);
	}

}
