/*
 * Edits the name of a given Street, and the same dialog also serves for adding one. When the
 * street or its name is null, the title and shell text use new-street wording and the field starts
 * empty. Otherwise they say edit and the field is prefilled. On OK a non-empty text is written
 * into that same Street instance, which the caller reads back through getStreet.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StreetEditDialog extends TitleAreaDialog {
	
	/**
	 * Changed in place by okPressed rather than copied.
	 */
	private Street street;
	
	private Text valueText;        
	

	public StreetEditDialog(Shell parent, Street street) {
		super(parent);
		this.street = street;
	}

	public Street getStreet() {
		return street;
	}

	public void setStreet(Street street) {
		this.street = street;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#create()
	 */
	public void create() {
		super.create();
		setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
		// Sizes the shell to its content, with the text field's width hint of 150 setting its
		// preferred width.
		getShell().pack();
	}	
	
	protected Control createDialogArea(Composite parent) {		 
		Composite c = (Composite) super.createDialogArea(parent);	
		Composite client = new Composite(c, SWT.NONE);
		client.setLayout(new GridLayout(2, false));
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Uses the same null-name test as configureShell to choose between the edit and add
		// wording.
		if(street!=null && street.getName()!=null){
			setTitle("Edycja ulicy");
		}else{
			setTitle("Dodanie nowej ulicy");
		}

		//Captions
		Label label = new Label(client, SWT.NONE);
		label.setText("Nazwa: ");
				
		valueText = new Text(client , SWT.FLAT | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 150;
        valueText.setLayoutData(gd);	
		if(street!=null && street.getName()!=null){
			valueText.setText(street.getName());		
		}
		

		client.layout(true);
		return client;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if(street!=null && street.getName()!=null){
			newShell.setText("Edycja ulicy");
		}else{
			newShell.setText("Nowa ulica");
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// An empty field skips setName, so OK keeps the previous name, or null for a new street,
		// while the dialog still closes with OK.
		if(valueText.getText()!=null && valueText.getText().length()>0){
			street.setName(valueText.getText());
		}
		super.okPressed();
	}	
}
