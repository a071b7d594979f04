/*
 * Builds the search form for the "mls.agencja3000.com" offer bank and checks its input before a
 * search. createTabControl lays the form out in four titled sections: transaction and property
 * type, agencies from the source's agency flow, main criteria and detailed criteria. Each field is
 * taken by name from the Property field manager. isShowTab hides the tab when that source reports
 * no agencies. isValid adds a rule for searches across several agencies: at least one price
 * criterion is required, and an area criterion too whenever an area field is visible.
 */
package com.seldafen.platform3000.offerbank.agencja3000.views.tabs;

import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.ui.views.tab.PropertySearchBaseTab;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.IFilterField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class PropertySearchTab extends PropertySearchBaseTab {
	/**
	 * Same value as the search tab id returned by OfferBankMLSAgencja3000, which ties this tab to
	 * that source.
	 */
	public static final String ID = "com.seldafen.offerbank.mls.agencja3000.searchTab";
	
	private Composite locationComposite;
	private Composite filterComposite;
	

	public String getID() {
		return ID;
	}
	
	@Override
	public void createTabControl(IEditorView editor, final Composite parent) {
		// The base setup runs before any section is added to parent.
		super.createTabControl(editor, parent);	
	
		Composite client = parent;

	
	
		// parent gets a one-column grid that fills its cell, so the sections created below stack
		// vertically.
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(1, false));
	
		Section section = getToolkit().createFormSection(parent, "Typ transakcji i nieruchomości", 2, false, false);
		// client is pointed at the section's client composite, so the following create calls add
		// their fields to this section.
		client = (Composite) section.getClient();
		
		createSaleRentField(client);
		createOfferTypeList(client);
	
		section = getToolkit().createFormSection(parent, "Agencje", 2, false, false);
		client = (Composite) section.getClient();
		
		// Agencies are read through the registered source, whose list is fetched once and then
		// cached.
		createAgenciesList(client, OfferBank.getInstance().getOfferBankSource("mls.agencja3000.com").getAllAgenciesFromFlow());
	
		
		section = getToolkit().createFormSection(parent, "Kryteria", 2, false, false);
		client = (Composite) section.getClient();		
		
		FieldManager manager = FieldManager.getInstance(Property.class);		
		// A FieldException ends only the rest of this block; the detailed section below is still
		// built.
		try {
			// wyszukiwanie geograficzne
			FilterFieldBase field;
			
			// The location field gets its own one-column composite so it can take the full width.
			// The other criteria go into the two-column grid of filterComposite.
			locationComposite = getEditor().getToolkit().createComposite(client);
			locationComposite.setLayout(new GridLayout(1, false));
			locationComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			
			field = (FilterFieldBase)createSearchField(locationComposite, manager.getField("location"));
			field.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			locationComposite.layout(true);
			
			filterComposite = getEditor().getToolkit().createComposite(client);
			filterComposite.setLayout(new GridLayout(2, false));
			filterComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			
			// From here on, client points at filterComposite and not at the section client.
			client = filterComposite;
			
			createSearchField(client, manager.getField("salePrice"));
			createSearchField(client, manager.getField("rentPrice"));
			createSearchField(client, manager.getField("salePriceM2"));
			createSearchField(client, manager.getField("rentPriceM2"));
			
			createSearchField(client, manager.getField("livingArea"));
			createSearchField(client, manager.getField("residenceArea"));
			createSearchField(client, manager.getField("availableArea"));
			createSearchField(client, manager.getField("availableOfficeArea"));
			createSearchField(client, manager.getField("plotArea"));
			
			createSearchField(client, manager.getField("street"));
			createSearchField(client, manager.getField("plotType"));
			createSearchField(client, manager.getField("buildingType"));
			
			createSearchField(client, manager.getField("roomsNr"));
			createSearchField(client, manager.getField("placesNr"));
			
			createSearchField(client, manager.getField("floor"));
			createSearchField(client, manager.getField("floorsNr"));
			
			createSearchField(client, manager.getField("length"));
			createSearchField(client, manager.getField("width"));
	
			createSearchField(client, manager.getField("ownershipType"));
			createSearchField(client, manager.getField("buildingMaterial"));
			
		} catch (FieldException e) {
			e.printStackTrace();
		}
		
		// szczegóły
		section = getToolkit().createFormSection(parent, "Szczegółowe kryteria", 2, false, false);
		// client is reset to the detailed section, and the blank label at the end of the method
		// also lands there.
		client = (Composite) section.getClient();
		try {
			createSearchField(client, manager.getField("buildYear"));
			createSearchField(client, manager.getField("phoneLinesNr"));
			createSearchField(client, manager.getField("levelsNr"));
			createSearchField(client, manager.getField("parkingPlacesNr"));
	
			createSearchField(client, manager.getField("officeType"));
			createSearchField(client, manager.getField("kitchenType"));
			createSearchField(client, manager.getField("internetType"));
			
			createSearchField(client, manager.getField("gasType"));
			createSearchField(client, manager.getField("waterType"));
			createSearchField(client, manager.getField("sewerageType"));
			createSearchField(client, manager.getField("heatingType"));
	
			createSearchField(client, manager.getField("propertyCondition"));
			createSearchField(client, manager.getField("buildingCondition"));
			
			createSearchField(client, manager.getField("marketType"));
			createSearchField(client, manager.getField("roofType"));
			createSearchField(client, manager.getField("bathroomArea"));
			
			createSearchField(client, manager.getField("floorType"));
			createSearchField(client, manager.getField("windowType"));
			
			createSearchField(client, manager.getField("buildingStandard"));
			createSearchField(client, manager.getField("bathroomsNr"));
			
			createSearchField(client, manager.getField("parkingSalePrice"));
			createSearchField(client, manager.getField("parkingRentPrice"));
			createSearchField(client, manager.getField("garageType"));
			createSearchField(client, manager.getField("parkingType"));	
			createSearchField(client, manager.getField("entryType"));
			createSearchField(client, manager.getField("roadType"));
			createSearchField(client, manager.getField("balconyArea"));
			createSearchField(client, manager.getField("balconyType"));
			createSearchField(client, manager.getField("phoneLineType"));
			
			createSearchField(client, manager.getField("phoneOperator"));
			createSearchField(client, manager.getField("networkType"));
			
			createSearchField(client, manager.getField("elevatorsNr"));	
			createSearchField(client, manager.getField("securityType"));
			
			createSearchField(client, manager.getField("rentInApartment"));
			createSearchField(client, manager.getField("rentPersonsNr"));
		
			createSearchField(client, manager.getField("extraCostsM2"));
			createSearchField(client, manager.getField("extraCosts"));
			createSearchField(client, manager.getField("insideHeight"));
			createSearchField(client, manager.getField("insideMinHeight"));	
			
			createSearchField(client, manager.getField("officeCategory"));
			createSearchField(client, manager.getField("warehouseCategory"));
			createSearchField(client, manager.getField("builtUpArea"));
			createSearchField(client, manager.getField("commonArea"));
			createSearchField(client, manager.getField("officeAreaInOffice"));
			createSearchField(client, manager.getField("commisionMLS"));
			createSearchField(client, manager.getField("offerState"));
			createSearchField(client, manager.getField("exclusivenessDate"));
			
			
			// The flag fields go into a nested four-column grid that spans both columns of the
			// section and uses tighter margins than the rest.
			Composite boolClient = getEditor().getToolkit().createComposite(client, SWT.NONE);
			boolClient.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
			boolClient.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
			createSearchField(boolClient, manager.getField("threePhasePower"));
			createSearchField(boolClient, manager.getField("ac"));	
			createSearchField(boolClient, manager.getField("elevator"));
			createSearchField(boolClient, manager.getField("furniture"));
			createSearchField(boolClient, manager.getField("security"));
			createSearchField(boolClient, manager.getField("forOffice"));
			createSearchField(boolClient, manager.getField("garage"));
			createSearchField(boolClient, manager.getField("balcony"));
			createSearchField(boolClient, manager.getField("electricity"));
			createSearchField(boolClient, manager.getField("kitchenOpen"));
			createSearchField(boolClient, manager.getField("kitchenCupboards"));
			createSearchField(boolClient, manager.getField("gassOven"));
			createSearchField(boolClient, manager.getField("amfilada"));
			createSearchField(boolClient, manager.getField("attic"));
			createSearchField(boolClient, manager.getField("basement"));
			createSearchField(boolClient, manager.getField("socialRoom"));	
			createSearchField(boolClient, manager.getField("garagePersonal"));
			createSearchField(boolClient, manager.getField("garageTir"));
			createSearchField(boolClient, manager.getField("maneuveringSquare"));
			createSearchField(boolClient, manager.getField("switchboard"));
			createSearchField(boolClient, manager.getField("network"));
			createSearchField(boolClient, manager.getField("closedComplex"));
			createSearchField(boolClient, manager.getField("ramp"));
			createSearchField(boolClient, manager.getField("serverRoom"));
			createSearchField(boolClient, manager.getField("intercom"));
			createSearchField(boolClient, manager.getField("fireplace"));
			createSearchField(boolClient, manager.getField("maisonette"));	
			createSearchField(boolClient, manager.getField("subhire"));
		} catch (FieldException e) {
			e.printStackTrace();
		}				
		// A blank label is appended after all detail fields in the detailed section's client.
		getEditor().getToolkit().createLabel(client, " ");
		
		// adapt applies the toolkit's look to parent. fillTab runs last, once every field exists.
		getEditor().getToolkit().adapt(parent);
		fillTab();
	}
	/**
	 * Any exception while reading the agencies hides the tab instead of propagating. An empty or
	 * null list hides it as well.
	 */
	public boolean isShowTab(IEditorView editor) {
		try {
			List<OfferBankAgency> agencies = OfferBank.getInstance()
					.getOfferBankSource("mls.agencja3000.com")
					.getAllAgenciesFromFlow();
			if (agencies == null || agencies.size() <= 0)
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	@Override
	public String isValid() {
		// The base check comes first; its message is returned before the rules below are applied.
		String error = super.isValid();
		if (error != null)
			return error;

		// A local filter used only for this check and discarded afterwards.
		FilterInType chk = new FilterInType();
		for (IFilterField filterField : getFieldList()) {
			// update() is called before isEmpty(), so each widget's current value is read in. The
			// non-empty criteria are collected into chk, where they can be looked up by field
			// name.
			filterField.update();
			if (!filterField.isEmpty())
				chk.set(filterField.getCriteria());
		}

		// sprawdź, czy widoczne jest któreś z pól powierzchni
		boolean checkArea = false;
		// Names of the area criteria; the area rule applies only if at least one of them is
		// visible in the form.
		List<String> areaField = Arrays.asList(
				"livingArea", "residenceArea",
				"availableArea", "availableOfficeArea",
				"plotArea");

		for (IFilterField filterField : getFieldList()) {
			// Because && short-circuits, the cast happens only after the name matched one of the
			// area fields.
			if (areaField.contains(filterField.getField().getName())
					&& ((FilterFieldBase) filterField).isVisible())
				checkArea = true;
		}


		// wymaga wyszukania dla więcej niż jednej agencji
		if (getSelectedAgenciesCount() > 1) {
			// musi być wypełniona przynajmniej jedna cena
			if (chk.getCriteria("salePrice") == null
					&& chk.getCriteria("rentPrice") == null
					&& chk.getCriteria("salePriceM2") == null
					&& chk.getCriteria("rentPriceM2") == null)
				return "Musisz wypełnić przynajmniej jedno pole dotyczące ceny!";
			// musi być wypełniona przynajmniej jedna powierzchnia
			if (checkArea == true
					&& chk.getCriteria("livingArea") == null
					&& chk.getCriteria("residenceArea") == null
					&& chk.getCriteria("availableArea") == null
					&& chk.getCriteria("availableOfficeArea") == null
					&& chk.getCriteria("plotArea") == null)
				return "Musisz wypełnić przynajmniej jedno pole dotyczące powierzchni!";
		}
		// Example: two agencies are selected, salePrice is filled, and livingArea is visible but
		// empty, so the area error is returned. With one agency selected, neither rule applies.
		// When the rules pass, the base check is evaluated again and its result is returned.
		return super.isValid();
	}

	
	
	
}
