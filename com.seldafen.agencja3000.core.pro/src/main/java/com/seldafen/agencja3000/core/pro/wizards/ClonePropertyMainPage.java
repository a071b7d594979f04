/*
 * Main page of the clone wizard, seeded from the wizard's base property. It offers
 * transaction-type checkboxes, a multi-select list of property types and optional "copy"
 * checkboxes. Every change runs updateDialog, which rebuilds the chosen OfferType list and the
 * sale and rent flags from the widgets. It then checks that at least one transaction and one
 * property type are chosen and that each chosen transaction is supported by some selected type.
 * The wizard reads the result through the getters. Each copy checkbox exists only when the base
 * property qualifies, and its getter returns false otherwise.
 */
package com.seldafen.agencja3000.core.pro.wizards;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class ClonePropertyMainPage extends WizardPage {

	private ClonePropertyWizard cloneWizard;
	private Button btnCopyCustomer;
	private Button btnCopyIdData;
	private Button btnCopyOfferState;
	private Button btnCopyOfferBank;
	private Button forSaleBtn;
	private Button forRentBtn;
	private Button btnCopyPhotos;
	private Button btnCopyDocuments;
	/**
	 * A snapshot of the two checkboxes taken in updateDialog; isSale and isRent return these
	 * values, not the live widget state.
	 */
	private boolean forSale = false; 
	private boolean forRent = false;
	/**
	 * Holds the toString names of the offer types; updateDialog maps the selected names back to
	 * OfferType objects in types.
	 */
	private List typeList;
	/**
	 * Cleared and refilled in place by updateDialog; getTypes hands out this same list.
	 */
	private java.util.List<OfferType> types = new ArrayList<OfferType>();

	public ClonePropertyMainPage(ClonePropertyWizard cloneWizard) {
		super("propertyCloneMainPage");
		setTitle("Nowa oferta na podstawie bieżącej");
		setDescription("Podstawowe dane oferty");
		setPageComplete(true);
		this.cloneWizard = cloneWizard;
	}

	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NULL);
		// Two columns, labels on the left and controls on the right; empty labels fill the left
		// cell so that each checkbox lands in the right column.
		client.setLayout(new GridLayout(2, false));
		
		Label desc = new Label(client, SWT.WRAP);
		desc.setText(new StringBuilder("Nowa oferta zostanie utworzona na podstawie oferty numer ").append(cloneWizard.getBaseProperty().getSecondaryId()).append(".").toString());
		desc.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).grab(true, false).create());
		
		new Label(client, SWT.NULL).setText("Typ transakcji:");
		
		forSaleBtn = new Button(client, SWT.CHECK);
		forSaleBtn.setText("na sprzedaż");
		// The initial tick comes from the base property, or from the global offer selection when
		// there is none.
		if (cloneWizard.getBaseProperty()!=null) {
			forSaleBtn.setSelection(cloneWizard.getBaseProperty().isSale());		
		} else { 
			forSaleBtn.setSelection(Platform5000UI.getDefault().getOfferSelection().isSale());
		}
		new Label(client, SWT.NULL).setText("");
		
		forRentBtn = new Button(client, SWT.CHECK);
		forRentBtn.setText("na wynajem");
		forRentBtn.setSelection(Platform5000UI.getDefault().getOfferSelection().isRent());
		if (cloneWizard.getBaseProperty()!=null) {
			forRentBtn.setSelection(cloneWizard.getBaseProperty().isRent());		
		} else { 
			forRentBtn.setSelection(Platform5000UI.getDefault().getOfferSelection().isRent());
		}
		
		// A transaction the base property does not have is forced off and disabled, so the clone
		// can only keep or narrow the original's transaction types.
		if (!cloneWizard.getBaseProperty().isSale()) {
			forSaleBtn.setSelection(false);
			forSaleBtn.setEnabled(false);
		}		
		
		if (!cloneWizard.getBaseProperty().isRent()) {
			forRentBtn.setSelection(false);
			forRentBtn.setEnabled(false);
		}
		
		SelectionAdapter selListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!forRentBtn.getSelection() && !forSaleBtn.getSelection()) {
					e.doit = false;
				}
				// When both boxes end up unchecked, updateDialog reports it and marks the page
				// incomplete.
				updateDialog();
			}
		};
		forSaleBtn.addSelectionListener(selListener);
		forRentBtn.addSelectionListener(selListener);

		Label dl = new Label(client, SWT.WRAP);
		dl.setText("Typ nieruchomości:\n(Wciśnij \"Ctrl\", aby\nwybrać kilka typów)");
		dl.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		typeList = new List(client, SWT.MULTI | SWT.BORDER);
		typeList.setLayoutData(GridDataFactory.fillDefaults().create());
		// Entries are matched back to types purely by string equality, so the toString names must
		// be distinct for the selection to map to one type each.
		for (OfferType t : Platform5000UI.getDefault().getOfferTypes())
			typeList.add(t.toString());
		typeList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) { updateDialog(); };
		});
		
		// The fallback selection, used when the base property has no types or there is no base
		// property.
		String defaultTypeName = Platform5000UI.getDefault().getOfferSelection().getType().toString();
		if (cloneWizard.getBaseProperty()!=null) {
			String[] offerTypes = null;
			try {
				// Names of all the base property's types are collected and selected in the list;
				// if this throws, the trace is printed and the list stays unselected, which
				// updateDialog then reports.
				offerTypes = new String[cloneWizard.getBaseProperty().getAllTypes().size()]; 
				for (int i = 0; i < offerTypes.length; i++) {
					offerTypes[i] = cloneWizard.getBaseProperty().getAllTypes().get(i).toString();
				}
				if (offerTypes.length>0) typeList.setSelection(offerTypes); 
				else typeList.setSelection(new String[]{defaultTypeName});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else { 
			typeList.setSelection(new String[]{defaultTypeName});
		}

		// The copy-customer option appears only when the base property has a customer the user may
		// read. Its initial tick comes from a boolean user preference, and the following blocks
		// repeat this pattern for their own conditions and preference keys.
		if (cloneWizard.getBaseProperty() != null && cloneWizard.getBaseProperty().getCustomer() != null
				&& Platform5000UI.can(ActivityList.CUSTOMER_READ, cloneWizard.getBaseProperty().getCustomer())) {

			new Label(client, SWT.NULL).setText("");
			btnCopyCustomer = new Button(client, SWT.CHECK);
			btnCopyCustomer.setText("Kopiuj kontrahenta");
			btnCopyCustomer.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
					.getBoolean("com.seldafen.rcp.clone_property_with_customer"));
		}
		if (cloneWizard.getBaseProperty() != null && Platform5000UI.can(ActivityList.PROPERTY_READ_ID, cloneWizard.getBaseProperty())) {

			new Label(client, SWT.NULL).setText("");
			btnCopyIdData = new Button(client, SWT.CHECK);
			btnCopyIdData.setText("Kopiuj dane identyfikacyjne");
			btnCopyIdData.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
					.getBoolean("com.seldafen.rcp.clone_property_with_id_data"));
		}
		if (cloneWizard.getBaseProperty() != null && cloneWizard.getBaseProperty().getOfferState() != null) {

			new Label(client, SWT.NULL).setText("");
			btnCopyOfferState = new Button(client, SWT.CHECK);
			btnCopyOfferState.setText("Kopiuj status");
			btnCopyOfferState.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
					.getBoolean("com.seldafen.rcp.clone_property_with_offerstate"));
		}
		if (cloneWizard.getBaseProperty() != null && cloneWizard.getBaseProperty().isOfferBank()) {

			new Label(client, SWT.NULL).setText("");
			btnCopyOfferBank = new Button(client, SWT.CHECK);
			btnCopyOfferBank.setText("Udostępniaj w wymianie");
			btnCopyOfferBank.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
					.getBoolean("com.seldafen.rcp.clone_property_with_offerbank"));
		}
		if (cloneWizard.getBaseProperty() != null && cloneWizard.getBaseProperty().getPhotoCount() > 0) {

			new Label(client, SWT.NULL).setText("");
			btnCopyPhotos = new Button(client, SWT.CHECK);
			btnCopyPhotos.setText("Kopiuj zdjęcia oferty");
			btnCopyPhotos.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
					.getBoolean("com.seldafen.rcp.clone_property_with_photos"));
		}
		if (cloneWizard.getBaseProperty() != null && cloneWizard.getBaseProperty().getDocumentCount() > 0) {
	
			new Label(client, SWT.NULL).setText("");
			btnCopyDocuments = new Button(client, SWT.CHECK);
			btnCopyDocuments.setText("Kopiuj dokumenty oferty");
			btnCopyDocuments.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
					.getBoolean("com.seldafen.rcp.clone_property_with_documents"));
		}

		// Run once so that the page state matches the seeded selections before the user touches
		// anything.
		updateDialog();
		setControl(client);
	}
	
	private void updateDialog() {
		// For each known type, its name is compared with each selected name. Example: only type A
		// is selected and it is for sale but not for rent, with both checkboxes ticked.
		// salePriceAllowed becomes true and rentPriceAllowed stays false, so the rent branch fires
		// and the page stays incomplete.
		String[] selection = typeList.getSelection();
		Collection<OfferType> allTypes = Platform5000UI.getDefault().getOfferTypes();
		types.clear();
		boolean salePriceAllowed = false;
		boolean rentPriceAllowed = false;
		for (OfferType t : allTypes) {
			for (String s : selection) {
				if (t.toString().equals(s)) {
					types.add(t);
					if (t.isForSale())
						salePriceAllowed = true;
					if (t.isForRent())
						rentPriceAllowed = true;
				}
			}
		}

		forSale = forSaleBtn.getSelection();
		forRent = forRentBtn.getSelection();
		// Clears any earlier message; the checks run in priority order and only the first failure
		// sets a message.
		setMessage(null);
		if (!forSale && !forRent) {
			setMessage("Wybierz typ transakcji!", WizardPage.INFORMATION);
			setPageComplete(false);
		} else if (types.size() == 0) {
			setMessage("Wybierz typ nieruchomości!", WizardPage.INFORMATION);
			setPageComplete(false);
		} else if (forSale && !salePriceAllowed) {
			setMessage("Wybrany typ transakcji nie pasuje do wybranego typu nieruchomości!", WizardPage.INFORMATION);
			setPageComplete(false);
		} else if (forRent && !rentPriceAllowed) {
			setMessage("Wybrany typ transakcji nie pasuje do wybranego typu nieruchomości!", WizardPage.INFORMATION);
			setPageComplete(false);
		} else {
			setPageComplete(true);
		}
	}

	/**
	 * Each copy getter returns false when its checkbox was never created because the base property
	 * did not qualify.
	 */
	public boolean isCopyCustomer() {
		return btnCopyCustomer != null ? btnCopyCustomer.getSelection() : false;
	}

	public boolean isCopyIdData() {
		return btnCopyIdData != null ? btnCopyIdData.getSelection() : false;
	}

	public boolean isCopyOfferState() {
		return btnCopyOfferState != null ? btnCopyOfferState.getSelection() : false;
	}

	public boolean isCopyOfferBank() {
		return btnCopyOfferBank != null ? btnCopyOfferBank.getSelection() : false;
	}
	
	public boolean isCopyPhotos() {
		return btnCopyPhotos != null ? btnCopyPhotos.getSelection() : false;
	}

	public boolean isCopyDocuments() {
		return btnCopyDocuments != null ? btnCopyDocuments.getSelection() : false;
	}

	public boolean isSale() {
		return forSale;
	}

	public boolean isRent() {
		return forRent;
	}
	
	public java.util.List<OfferType> getTypes() {
		return types;
	}
}
