/*
 * Modal yes/no dialog that asks, after an area change, which price to recompute. It can show a
 * sale group and a rent group, each with two radio buttons. The caller sets which groups to show
 * before open, because createDialogArea builds the widgets from those flags. Pressing yes stores
 * the chosen field names, and the getters return them after the dialog has closed.
 */
package com.seldafen.agencja3000.common.ui.events;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class RecountDecisionDialog extends Dialog {

	/**
	 * Both flags default to false. With neither set, only the question and the buttons appear, and
	 * yes gives two nulls.
	 */
	private boolean askForSale = false;
	private boolean askForRent = false;
	/**
	 * Holds salePrice or salePriceM2, or null when the group was not shown or yes was never
	 * pressed.
	 */
	private String saleField;
	private String rentField;
	private Button fSalePrice;
	private Button fSalePriceM2;
	private Button fRentPrice;
	private Button fRentPriceM2;
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public RecountDecisionDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Must be called before open to take effect.
	 */
	public void setAskForRent(boolean askRent) {
		this.askForRent = askRent;
	}

	public void setAskForSale(boolean askSale) {
		this.askForSale = askSale;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Przeliczenie ceny");
	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(container, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout());
		
		Label lInfo = new Label(client, SWT.WRAP);
		lInfo.setText("Została zmieniona powierzchnia.\nCzy uaktualnić następujące pola?");
		lInfo.setLayoutData(GridDataFactory.fillDefaults().create());
		
		
		// ceny sprzedaży
		if(askForSale && askForRent) {
			Label label1 = new Label(client, SWT.WRAP);
			label1.setText("Ceny sprzedaży");
			label1.setLayoutData(GridDataFactory.fillDefaults().create());
		}
		
		if(askForSale) {
			// Each pair gets its own composite because SWT groups radio buttons by parent, which
			// keeps the sale and rent choices independent.
			Composite client1 = new Composite(client, SWT.NONE);
			client1.setLayoutData(new GridData(GridData.FILL_BOTH));
			client1.setLayout(new GridLayout());
			fSalePrice = new Button(client1, SWT.RADIO);
			fSalePrice.setText("cena sprzedaży");
			fSalePriceM2 = new Button(client1, SWT.RADIO);
			fSalePriceM2.setText("cena sprzedaży za m\u00B2");
			// The per-m² price is preselected, so pressing yes without touching anything chooses
			// it.
			fSalePriceM2.setSelection(true);
		}
		
		// ceny wynajmu
		if(askForSale && askForRent) {
			Label label2 = new Label(client, SWT.WRAP);
			label2.setText("Ceny wynajmu");
			label2.setLayoutData(GridDataFactory.fillDefaults().create());
		}

		if(askForRent) {
			Composite client2 = new Composite(client, SWT.NONE);
			client2.setLayoutData(new GridData(GridData.FILL_BOTH));
			client2.setLayout(new GridLayout());
			fRentPrice = new Button(client2, SWT.RADIO);
			fRentPrice.setText("cena wynajmu");
			fRentPriceM2 = new Button(client2, SWT.RADIO);
			fRentPriceM2.setText("cena wynajmu za m\u00B2");
			fRentPriceM2.setSelection(true);
		}
		
		client.layout(true);
		
		return client;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Yes maps to OK_ID and is the default button. No maps to cancel, which leaves both fields
		// as they were.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.YES_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.NO_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// Both fields are reset first so that a group not shown reports null. The selections are
		// read here, before super.okPressed closes the dialog and disposes the buttons.
		saleField = null;
		rentField = null;
		
		// Example: with the sale group only and the defaults kept, saleField becomes salePriceM2
		// and rentField stays null.
		if(askForSale) {
			if(fSalePrice.getSelection()) {
				saleField = "salePrice";
			} else if(fSalePriceM2.getSelection()) {
				saleField = "salePriceM2";
			}
		}
		
		if(askForRent) {
			if(fRentPrice.getSelection()) {
				rentField = "rentPrice";
			} else if(fRentPriceM2.getSelection()) {
				rentField = "rentPriceM2";
			}
		}
		
		super.okPressed();
	}

	public String getRentField() {
		return rentField;
	}

	public String getSaleField() {
		return saleField;
	}
}
