/*
 * Edits a photo's description and a checkbox flag for whether the photo is meant for internet,
 * prints and sending. The caller sets the initial values through the setters before opening, and
 * reads them through the getters after the dialog closes. The description is copied from the text
 * field only when OK is pressed. The flag, by contrast, is updated on every checkbox toggle, so a
 * changed flag persists even after Cancel.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PhotoDetailsDialog extends TitleAreaDialog {

	private Text fTextValue;
	private String textValue;
	private Button fInternet;
	private boolean internet;
	
	public PhotoDetailsDialog(Shell parent) {
		super(parent);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Szczegóły zdjęcia");
	}

	protected Control createDialogArea(Composite parent) {
		Composite body = (Composite)super.createDialogArea(parent);
		
		Composite client = new Composite(body, SWT.NONE);
		client.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		client.setLayout(new GridLayout(2, false));
		
		Label lDesc = new Label(client,  SWT.NONE);
		lDesc.setText("Opis:");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 40;
		lDesc.setLayoutData(gd);
		fTextValue = new Text(client, SWT.BORDER);
		// Caps the description at 255 characters typed or set.
		fTextValue.setTextLimit(255);
		fTextValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 250;
		fTextValue.setLayoutData(gd);
		// textValue must be set to a non-null string before the dialog area is built, because
		// SWT's Text.setText rejects null.
		fTextValue.setText(getTextValue());
		
		// empty cell so the checkbox lines up with the text field
		new Label(client, SWT.NONE);
		fInternet = new Button(client, SWT.CHECK);
		fInternet.setSelection(isInternet());
		fInternet.setText("zdjęcie do Internetu, wydruków i wysyłki");
		// Writes the flag on each toggle rather than on OK, so isInternet reflects the checkbox
		// even if the dialog is cancelled.
		fInternet.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setInternet(fInternet.getSelection());
			};
		});
		
		return client;
	}

	@Override
	protected void okPressed() {
		// The text is read before super.okPressed disposes the widget; after Cancel, textValue
		// keeps its previous value.
		setTextValue(fTextValue.getText());
		super.okPressed();
	}
	
	@Override
	public void create() {
		super.create();
		setTitle("Szczegóły zdjęcia");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
		getShell().pack();
	}

	public boolean isInternet() {
		return internet;
	}

	public void setInternet(boolean internet) {
		this.internet = internet;
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

}
