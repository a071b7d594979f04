/*
 * Builds an offer-bank search tab. createTabControl stacks three form sections of filter fields,
 * getDefaultFilter supplies a starting filter, and isValid checks the entered criteria. Each field
 * is looked up by name in the Property FieldManager and made by the inherited createSearchField
 * inside the composite passed to it. fillTab is called only after every field exists, and isValid
 * reads the inherited date fields fDateFrom and fDateTo.
 */
package com.seldafen.platform3000.offerbank.oferty.net.views.tabs;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.offerbank.ui.views.tab.PropertySearchBaseTab;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldBase;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class PropertySearchTab extends PropertySearchBaseTab {

    public static final String ID = "com.seldafen.offerbank.ofertynet.searchTab";
    /**
     * Holds only the location field in one column that grabs spare space, kept apart from the
     * two-column grid of the other filters.
     */
    private Composite        locationComposite;

    private Composite filterComposite;
    

    public String getID() {
        return ID;
    }
    
    @Override
    public void createTabControl(IEditorView incomingEditor, Composite parent) {
    	super.createTabControl(incomingEditor, parent);
        
    	Composite client = parent;
        // parent gets a single column that fills all space, so the sections stack vertically in
        // the order they are created.
        client.setLayoutData(new GridData(GridData.FILL_BOTH));
        client.setLayout(new GridLayout(1, false));

		// Section ogolne
	    Section section = getToolkit().createFormSection(parent, "Typ transakcji, nieruchomości oraz zakres dat", 2, false, false);
	    // Fields go into the section's client composite, not into the section itself; client is
	    // reassigned as the target for each later section.
	    client = (Composite) section.getClient();
	    
	    Composite column1 = new Composite(client, SWT.NONE);
        column1.setLayout(new GridLayout(2, false));
        column1.setLayoutData(GridDataFactory.fillDefaults()
                            .align(SWT.BEGINNING, SWT.BEGINNING).create());
        
	    Composite column2 = new Composite(client, SWT.NONE);
        column2.setLayout(new GridLayout(2, false));
        column2.setLayoutData(GridDataFactory.fillDefaults()
                            .align(SWT.BEGINNING, SWT.BEGINNING).create());
	    
        List<OfferType> offerTypes = new ArrayList<OfferType>();
        for (OfferType t : Platform5000UI.getDefault().getOfferTypes()) {
        	// Only offer types whose getType() is 1, 2, 3 or 4 are listed; the session's other
        	// types are left out of this tab's choices.
        	if(t.getType() == 1 || t.getType() == 2 || t.getType() == 3 || t.getType() == 4) {
        		offerTypes.add(t);
        	}
        }
        // The sale/rent field and the offer-type list share the first column, and the date range
        // sits alone in the second.
        createSaleRentField(column1);
        createOfferTypeList(column1, offerTypes);
        createDateField(column2, "modificationDate");
	    
		// Section kryteria
	    section = getToolkit().createFormSection(parent, "Kryteria", 2, false, false);
	    client = (Composite) section.getClient();
	    
	  	final FieldManager manager = FieldManager.getInstance(Property.class);
	    
	    // A FieldException from any getField call skips every field after it in this block; the
	    // stack trace is printed and the next section is still built.
	    try {
	        locationComposite = getEditor().getToolkit().createComposite(client);
	    	locationComposite.setLayout(new GridLayout(1, false));
	    	locationComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        
    		FilterFieldBase field = (FilterFieldBase) createSearchField(locationComposite, manager.getField("location"));
    		field.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    		locationComposite.layout(true);

	        filterComposite = getEditor().getToolkit().createComposite(client);
	        filterComposite.setLayout(new GridLayout(2, false));
	        filterComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
	        
	        // From here on, client is the two-column filterComposite, and the fields below are
	        // placed in it in call order.
	        client = filterComposite;

	        createSearchField(client, manager.getField("salePrice"));
	    	createSearchField(client, manager.getField("rentPrice"));
	    	createSearchField(client, manager.getField("salePriceM2"));
	    	createSearchField(client, manager.getField("rentPriceM2"));
	    	createSearchField(client, manager.getField("livingArea"));
	    	createSearchField(client, manager.getField("residenceArea"));
	    	createSearchField(client, manager.getField("availableArea"));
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
	    
		section = getToolkit().createFormSection(parent, "Szczegółowe kryteria", 2, false, false);
	    client = (Composite) section.getClient();
	    
	    // A failure here can leave the flag group partly filled, but the spacer label, adapt and
	    // fillTab still run.
	    try {
	        createSearchField(client, manager.getField("buildYear"));
	        createSearchField(client, manager.getField("phoneLinesNr"));
	    	createSearchField(client, manager.getField("kitchenType"));
	    	Composite boolClient = getEditor().getToolkit().createComposite(client, SWT.NONE);
	    	boolClient.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
	    	// The flag fields share a four-column grid that spans both columns of the section
	    	// client, below kitchenType.
	    	boolClient.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
	    	createSearchField(boolClient, manager.getField("threePhasePower"));
	    	createSearchField(boolClient, manager.getField("ac"));
	    	createSearchField(boolClient, manager.getField("elevator"));
	    	createSearchField(boolClient, manager.getField("furniture"));
	    	createSearchField(boolClient, manager.getField("security"));
	    	createSearchField(boolClient, manager.getField("forOffice"));
	    } catch (FieldException e) {
			e.printStackTrace();
		}
	    
	    getEditor().getToolkit().createLabel(client, " ");
	    
        getEditor().getToolkit().adapt(parent);

	    // fillTab runs last, once every search field it may fill has been created.
	    fillTab();
    }
    
    public FilterInType getDefaultFilter() {
        FilterInType defFilter = new FilterInType();
        Calendar cal = Calendar.getInstance();
        // Adding zero days keeps the current time, so the modificationDate range runs from now to
        // a second reading taken just after.
        cal.add(Calendar.DATE, 0);
        defFilter.set(Criteria.between("modificationDate", cal.getTime(), Calendar.getInstance().getTime()));
        // Sale and rent each accept both true and false, and setRent and setSale are also set to
        // true.
        defFilter.set(Criteria.in("sale", new Comparable[]{true, false}));
        defFilter.set(Criteria.in("rent", new Comparable[]{true, false}));
        defFilter.setRent(true);
        defFilter.setSale(true);
        // Only the first offer type with getType() 1 is added, because break stops the loop there;
        // if no type matches, the filter has no offer type.
        for (OfferType type : Platform5000UI.getDefault().getOfferTypes()) {
			if(type.getType() == 1) {
				defFilter.addOfferType(type);
				break;
			}
		}
        return defFilter;
    }
    
    public boolean isShowTab(IEditorView incomingEditor) {
        // Always true, so the tab is shown for any editor.
        return true;
    }

    @Override
    public String isValid() {
        Agency agency = Platform5000UI.getDefault().getAgencyData();
        if(PlatformValidator.isEmpty(agency.getOfertynetLogin())) {
            return "Brak loginu do serwisu Oferty.net!\n" + "Skontaktuj się ze swoim opiekunem handlowym!.";        	
        }
        // Both null checks come before the comparisons, which would otherwise dereference a
        // missing date.
        if(this.fDateFrom.getValue() == null) {
        	return "Podaj datę, od której chcesz wyszukać oferty w Banku Ofert!";
        }
        if(this.fDateTo.getValue() == null) {
        	return "Podaj datę, do której chcesz wyszukać oferty w Banku Ofert!";
        }
        // A start after the end is refused; equal dates pass because after() is strict.
        if(this.fDateFrom.getValue().after(this.fDateTo.getValue())) {
        	return "Niepoprawny zakres dat!";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.fDateTo.getValue());
        // The limit is the end date moved back 14 days and cut to midnight. An end on day D at
        // 15:30 gives day D-14 at 00:00, so a start at that midnight passes and a start at 23:59
        // the day before fails.
        cal.add(Calendar.DATE, -14);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if(this.fDateFrom.getValue().before(cal.getTime())) {
        	return "Przekroczona maksymalna liczba wyświetlanych dni wstecz (14). Podaj poprawny zakres dat!";
        }
        return super.isValid();
    }

}
