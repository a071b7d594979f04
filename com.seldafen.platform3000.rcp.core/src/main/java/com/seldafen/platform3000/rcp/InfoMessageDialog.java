/*
 * Shows one message centred in a dialog that has no buttons and does not block on open, so open()
 * returns at once and the caller keeps control. The title is set in create(), and packing the
 * shell afterwards sizes the window around the label's 350 by 40 size hint.
 */
package com.seldafen.platform3000.rcp;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class InfoMessageDialog extends Dialog {
	
	private String message; 

	public InfoMessageDialog(Shell parent, String msg) {
		super(parent);
		setBlockOnOpen(false);
		
		this.message = msg;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite temp = (Composite) super.createDialogArea(parent);
		GridData gd = new GridData(GridData.FILL_BOTH);
	
		Composite client = new Composite(temp, SWT.NONE);
		client.setLayoutData(gd);
		
		GridLayout layout = new GridLayout(1, false);
		client.setLayout(layout);
		
		Label label = new Label(client, SWT.CENTER);
		label.setText(message);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 350;
		gd.heightHint = 40;
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = SWT.CENTER;
		label.setLayoutData(gd);
		
		return client;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}
	
	@Override
	public void create() {
		super.create();
		getShell().setText("Otwieranie pliku z danymi ofert");
		getShell().pack();
	}

}
