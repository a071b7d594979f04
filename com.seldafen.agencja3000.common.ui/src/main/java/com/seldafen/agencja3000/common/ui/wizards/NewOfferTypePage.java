/*
 * Lets the user pick one or both transaction kinds (sale, rent) and one or more offer types, plus
 * a commercial subtype combo that appears only when the commercial offer type is among the
 * selected types. Every checkbox, list and combo change calls updateDialog. That method rebuilds
 * the cached fields (types, forSale, forRent, commercialType) from the widgets and validates them.
 * The wizard reads the results through the getters. Initial selections come from the global offer
 * selection in Platform5000UI. createControl must run before setVisible, because updateDialog
 * reads the widgets directly.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class NewOfferTypePage extends WizardPage {

	private NewPropertyWizard propertyWizard;

	private NewRequestWizard requestWizard;

	private Button forSaleBtn;
	
	private Button forRentBtn;
	
	private List typeList;
	
	private Label fCommercialTypeLabel;

	private Combo fCommercialType;
	
	
	/**
	 * The four fields below are snapshots written only by updateDialog. The getters return them,
	 * not the live widget state.
	 */
	private boolean forSale = false;
	
	private boolean forRent = false;
	
	/**
	 * The same collection instance is cleared and refilled on every update, so a caller holding
	 * the reference sees later changes.
	 */
	private Collection<OfferType> types = new ArrayList<OfferType>();
	
	private DictionaryValue commercialType;

	/**
	 * Create the wizard.
	 */
	public NewOfferTypePage() {
		super("offerType"); //$NON-NLS-1$
		setTitle("Dodaj nową ofertę"); //$NON-NLS-1$
		setDescription("Wybierz typ(y) nieruchomości"); //$NON-NLS-1$
		setPageComplete(false);
	}

	
	/**
	 * The title wording uses the request variant whenever propertyWizard is null, even when
	 * requestWizard is also null.
	 */
	private void updateDialog() {
		if (getPropertyWizard()!=null){
			setTitle("Dodaj nową ofertę"); //$NON-NLS-1$
			setDescription("Wybierz typ(y) dodawanej nieruchomości"); //$NON-NLS-1$
		} else {
			setTitle("Dodaj nowe poszukującego"); //$NON-NLS-1$
			setDescription("Wybierz typ(y) poszukiwanej nieruchomości"); //$NON-NLS-1$
		}
		
		// Offer types are matched to the selected list items by their toString text, so two types
		// sharing the same text would both be added when that text is selected.
		String[] selection = typeList.getSelection();
		Collection<OfferType> allTypes = Platform5000UI.getDefault().getOfferTypes();
		types.clear();
		boolean hasCommercial = false;
		// Each of these flags becomes true if at least one selected type allows that transaction,
		// so the types can split the roles between them.
		boolean salePriceAllowed = false;
		boolean rentPriceAllowed = false;
		for (OfferType t : allTypes)
			for (String s : selection)
				if (t.toString().equals(s)){
					types.add(t);
					// type 4 is the commercial offer type
					if (t.getType()==4)
						hasCommercial = true;
					if (t.isForSale())
						salePriceAllowed = true;
					if (t.isForRent())
						rentPriceAllowed = true;
				}
		
		forSale = forSaleBtn.getSelection();
		forRent = forRentBtn.getSelection();

		fCommercialTypeLabel.setVisible(hasCommercial);
		fCommercialType.setVisible(hasCommercial);
		// The combo is read only while a commercial type is selected. Otherwise the value is
		// cleared, so a subtype chosen earlier does not outlive deselecting the commercial type.
		if (hasCommercial)
			commercialType = MFormUtils.getDictionaryValue(fCommercialType, 32);
		else
			commercialType = null;
		
		// Validation stops at the first failing rule. Example: sale checked, rent unchecked, and a
		// single type that only allows rent gives salePriceAllowed false, which produces the
		// mismatch message. With sale and rent both checked, one sale-only type plus one rent-only
		// type passes.
		setMessage(null);
		if (!forSale && !forRent) {
			setMessage("Wybierz typ transakcji!", IMessageProvider.INFORMATION); //$NON-NLS-1$
			setPageComplete(false);
		} else if (types.size()==0) {
			setMessage("Wybierz typ nieruchomości!", IMessageProvider.INFORMATION); //$NON-NLS-1$
			setPageComplete(false);
		} else if (forSale && !salePriceAllowed) {
			setMessage("Wybrany typ transakcji nie pasuje do wybranego typu nieruchomości!", IMessageProvider.INFORMATION); //$NON-NLS-1$
			setPageComplete(false);
		} else if (forRent && !rentPriceAllowed) {
			setMessage("Wybrany typ transakcji nie pasuje do wybranego typu nieruchomości!", IMessageProvider.INFORMATION); //$NON-NLS-1$
			setPageComplete(false);
		} else
			setPageComplete(true);
		
	}
	
	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(2, false));
		(new Label(client, SWT.NONE)).setText("Typ transakcji:"); //$NON-NLS-1$
		forSaleBtn = new Button(client, SWT.CHECK);
		// The checkbox wording depends on propertyWizard, so setPropertyWizard must be called
		// before createControl for the offer wording to appear.
		forSaleBtn.setText((getPropertyWizard()!=null?"na sprzedaż":"chcę kupić")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		forSaleBtn.setSelection(Platform5000UI.getDefault().getOfferSelection().isSale());
		(new Label(client, SWT.NONE)).setText(""); //$NON-NLS-1$
		forRentBtn = new Button(client, SWT.CHECK);
		forRentBtn.setText((getPropertyWizard()!=null?"na wynajem":"chcę wynająć")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		forRentBtn.setSelection(Platform5000UI.getDefault().getOfferSelection().isRent());

		SelectionAdapter selListener = new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!forRentBtn.getSelection() && !forSaleBtn.getSelection())
					e.doit = false;
				// updateDialog runs even when both boxes are unchecked, so the page then shows the
				// choose-transaction message and stays incomplete.
				updateDialog();
			}
		};

		forSaleBtn.addSelectionListener(selListener);
		forRentBtn.addSelectionListener(selListener);
		Label typeListLabel = new Label(client, SWT.WRAP);
		typeListLabel.setText("Typ nieruchomości:\n(Wciśnij \"Ctrl\", aby\nwybrać kilka typów)"); //$NON-NLS-1$
		typeListLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING,SWT.BEGINNING).create());
		typeList = new List(client, SWT.MULTI | SWT.BORDER);
		GridData gd = GridDataFactory.fillDefaults().create();
		typeList.setLayoutData(gd);
		for (OfferType t : Platform5000UI.getDefault().getOfferTypes())
			typeList.add(t.toString());
		// The global selection's type text is used to preselect one list item. If no item has that
		// text, nothing is selected.
		String typeName = Platform5000UI.getDefault().getOfferSelection().getType().toString();
		typeList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDialog();
			}
		});
		// A programmatic setSelection does not fire the SWT selection listener, so the cached
		// fields stay empty until setVisible triggers updateDialog.
		typeList.setSelection(new String[]{typeName});

		fCommercialTypeLabel = new Label(client, SWT.NONE);
		fCommercialTypeLabel.setText("Typ komercyjny:"); //$NON-NLS-1$
		fCommercialTypeLabel.setVisible(false);
		MFormToolkit toolkit = new MFormToolkit(client.getDisplay());
		fCommercialType = toolkit.createDictionaryCombo(client, 32);
		fCommercialType.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDialog();
			}
		});
		fCommercialType.setVisible(false);

		setControl(client);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// Revalidates each time the page is shown, which refreshes the titles and the cached
		// fields from the current widgets.
		super.setVisible(visible);
		if (visible)
			updateDialog();
	}	
	public boolean isForRent() {
		return forRent;
	}
	public boolean isForSale() {
		return forSale;
	}
	public Collection<OfferType> getTypes() {
		return types;
	}
	public DictionaryValue getCommercialType() {
		return commercialType;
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
