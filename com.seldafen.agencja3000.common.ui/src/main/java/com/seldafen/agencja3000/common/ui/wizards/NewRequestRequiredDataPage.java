/*
 * Builds and validates the wizard page where a request's price ranges and locations are entered.
 * createControl lays out a two-column grid holding a checkbox location tree and two price range
 * fields, and hooks change listeners on all three to updatePage. Each time the page is shown,
 * setVisible reads the request wizard's location and price flags and the type page's sale and rent
 * choices to pick the title, show or hide controls, and revalidate. updatePage records its result
 * through setPageComplete and an information message. createControl must run before setVisible or
 * updatePage, since both use the tree and the price fields.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationTree;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldChanged;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldChangedListener;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.IFilterField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.PriceRangeField;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Page collecting price ranges and locations for a request. Which parts show depends on the
 * wizard's location and price selection flags.
 */
public class NewRequestRequiredDataPage extends WizardPage {

	/**
	 * Root of the page's controls; setVisible lays it out again after controls are shown or
	 * hidden.
	 */
	private Composite client;

	/**
	 * Reference to new request wizard
	 */
	private NewRequestWizard requestWizard;
	
	/**
	 * Field filters
	 */
	public IFilterField salePrice;
	public IFilterField rentPrice;
	
	/**
	 * Location 
	 */
	public MLocationTree locationTree;

	/**
	 * The page id is "requestData". The wizard reference supplies the location and price flags and
	 * the type page that updatePage and setVisible read.
	 */
	public NewRequestRequiredDataPage(NewRequestWizard requestWizard) {
		super("requestData");
		
		setTitle("Podaj zakres cen oraz lokalizację poszukującego");
		setDescription("Podaj zakres cen oraz okolicę poszukiwanej nieruchomości");
		// Starts incomplete; completeness changes only when updatePage runs, on a field change or
		// when the page is shown.
		setPageComplete(false);
		
		this.requestWizard = requestWizard;
	}
	
	/**
	 * Every message uses INFORMATION severity, so missing data is shown as a hint rather than an
	 * error; a null message clears it.
	 */
	private void updateStatus(final String message) {
		setMessage(message, IMessageProvider.INFORMATION);
	}
	
	/**
	 * Checks location, then sale price, then rent price. The first failure sets its message and
	 * marks the page incomplete. Parts the wizard hides are not checked.
	 */
	protected void updatePage() {		
		if(getRequestWizard().allowLocationSelection()) {
			// A null or empty checked list both count as no location chosen.
			List<Object> checked = locationTree.getChecked();
			
			if(checked == null || checked.size() == 0) {
				updateStatus("Wybierz okolicę poszukiwanej nieruchomości!");
				setPageComplete(false);
				return;
			}
		}
		
		if(getRequestWizard().allowPriceSelection()) {
			// A sale price is required only when the type page marks the request for sale, and
			// likewise rent below.
			if(getRequestWizard().getTypePage().isForSale() && salePrice.isEmpty()) {
				updateStatus("Podaj cenę kupna poszukiwanej nieruchomości!");
				setPageComplete(false);
				return;
			}

			if(getRequestWizard().getTypePage().isForRent() && rentPrice.isEmpty()) {
				updateStatus("Podaj cenę wynajmu poszukiwanej nieruchomości!");
				setPageComplete(false);
				return;
			}
		}
		
		// Reached only when every enabled check passed, so the earlier hint is cleared here.
		setPageComplete(true);
		updateStatus(null);
		return;
	}

	@Override
	public void createControl(Composite parent) {
		client = new Composite(parent, SWT.NONE);
		// Each label spans both columns, so it sits on its own row above the control it names.
		client.setLayout(new GridLayout(2, false));
		
		/********************************************************************************
		 * Location fields
		 ********************************************************************************/
		Label label = new Label(client, SWT.NONE);
		label.setText("Szukaj ofert w lokalizacjach:");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(label);
		
		// A checkbox tree. The listener revalidates after every check change.
		locationTree = new MLocationTree(client, SWT.CHECK | SWT.BORDER | SWT.MULTI);
		// Opens the tree down to the platform's default location so the user starts near it.
		locationTree.expandPath(Platform5000UI.getDefault().getDefalutLocation());
		
		GridDataFactory.fillDefaults().span(2, 1).hint(400, 150).applyTo(locationTree.getLayoutControl());
		// Uses the post-selection event, so revalidation runs after the check state has settled.
		locationTree.addPostSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updatePage();		
			}
		});

		/********************************************************************************
		 * Fields
		 ********************************************************************************/
		new MFormToolkit(Display.getDefault()).dispose();
		FieldManager man = FieldManager.getInstance(Property.class);
		
		try {
			label = new Label(client, SWT.NONE);
			label.setText("Podaj cenę poszukiwanej nieruchomości:");
			GridDataFactory.fillDefaults().span(2, 1).applyTo(label);
			label.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

			// Field definitions come from the Property field metadata. A FieldException is only
			// printed.
			salePrice = new PriceRangeField(client, man.getField("salePrice"), SWT.BORDER);
			((FilterFieldBase)salePrice).setSpecialLabel("Cena kupna*");
			((FilterFieldBase)salePrice).createControl(client);
			
			rentPrice = new PriceRangeField(client, man.getField("rentPrice"), SWT.BORDER);
			((FilterFieldBase)rentPrice).setSpecialLabel("Cena wynajmu*");
			((FilterFieldBase)rentPrice).createControl(client);

			// One listener is shared by both price fields so either edit revalidates the page.
			FilterFieldChangedListener lis = new FilterFieldChangedListener() {
				@Override
				public void fieldFieldModified(FilterFieldChanged event) {
					updatePage();
				}
			};
			
			((FilterFieldBase)salePrice).addModifyListener(lis);
			((FilterFieldBase)rentPrice).addModifyListener(lis);
		} catch (FieldException e) {
			e.printStackTrace();
		}
		
		setControl(client);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible) {
			// The first branch repeats the constructor's title. When neither flag is set, no
			// branch matches and the previous title stays.
			if(getRequestWizard().allowLocationSelection() && getRequestWizard().allowPriceSelection()) {
				setTitle("Podaj zakres cen oraz lokalizację poszukującego");
				setDescription("Podaj zakres cen oraz okolicę poszukiwanej nieruchomości");
			}
			else if(!getRequestWizard().allowLocationSelection() && getRequestWizard().allowPriceSelection()) {
				setTitle("Podaj zakres cen");
				setDescription("Podaj zakres cen poszukiwanej nieruchomości");
			}
			else if(getRequestWizard().allowLocationSelection() && !getRequestWizard().allowPriceSelection()) {
				setTitle("Podaj lokalizację nieruchomości");
				setDescription("Podaj okolicę poszukiwanej nieruchomości");				
			}
			
			// The tree stays created either way; only its control is hidden, and updatePage skips
			// the location check in that case.
			if(getRequestWizard().allowLocationSelection()) {
				locationTree.getControl().setVisible(true);
			}
			else {
				locationTree.getControl().setVisible(false);
			}
			
			// Each price field is shown only under the same conditions updatePage uses to require
			// it, so a hidden field is never demanded.
			if(getRequestWizard().allowPriceSelection()) {
				if (getRequestWizard().getTypePage().isForSale())
					((FilterFieldBase)salePrice).setVisible(true);
				else
					((FilterFieldBase)salePrice).setVisible(false);
				
				if (getRequestWizard().getTypePage().isForRent())
					((FilterFieldBase)rentPrice).setVisible(true);
				else
					((FilterFieldBase)rentPrice).setVisible(false);
			}
			else {
				((FilterFieldBase)salePrice).setVisible(false);
				((FilterFieldBase)rentPrice).setVisible(false);
			}
			
			// Revalidates on every show because the type page's sale and rent choices may have
			// changed since the last visit.
			updatePage();
		}
		
		// Relays out the page after visibility changes.
		client.layout(true);
	}
	
	public NewRequestWizard getRequestWizard() {
		return requestWizard;
	}
	/**
	 * Replaces the wizard whose flags and type page drive validation and visibility; the
	 * constructor already sets it.
	 */
	public void setRequestWizard(NewRequestWizard requestWizard) {
		this.requestWizard = requestWizard;
	}
}
