/*
 * Wizard page that collects a new property's location and required data: locality, street, house
 * or plot number, apartment number, sale and rent prices, and four area fields. createControl must
 * run first, since every other method uses the controls it builds. Selecting a location, leaving
 * the street field, or editing a price or area all lead to updateDialog. updateDialog checks the
 * visible inputs in a fixed order and marks the page complete only when every check passes.
 * setVisible runs when the page is shown: it hides or shows controls to suit the property held by
 * the wizard, lays out the page again and re-validates. The getters hand the entered values back
 * to the wizard.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.interfaces.ITypeAware;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEvent;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEventListener;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationField;
import com.seldafen.platform3000.rcp.toolkit.forms.MPrice;
import com.seldafen.platform3000.rcp.toolkit.forms.MStreet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Implements the SWT Listener itself so the four area Text controls can register this instance for
 * Modify events, which handleEvent routes to updateDialog.
 */
public class NewPropertyRequiredDataPage extends WizardPage implements Listener {
   
    /**
     * Source of the property whose sale and rent flags and type decide, in setVisible, which
     * controls are shown.
     */
    private NewPropertyWizard propertyWizard;
    
    private MLocationField propertyLocation;
    private Label propertyStreetLabel;
    private MStreet propertyStreet;
    private Label locationNumberLabel;
    private Text locationNumber;
    private Label apartmentLabel;
    private Text apartmentNumber;
    
    private MPrice salePrice, rentPrice; 
    private Text livingArea, plotArea, availableArea, residenceArea; 
   
    /**
     * Last street resolved from the street control; updateDialog refreshes it when the street text
     * is non-empty, and getStreet refreshes it on every call.
     */
    private Street street;
    
    /**
     * Root composite, kept so setVisible can lay it out again after controls are excluded or
     * restored.
     */
    private Composite client;
    
    public NewPropertyRequiredDataPage(NewPropertyWizard propertyWizard) {
        super("propertyDataPage");
        setTitle("Dodaj nową ofertę");
        setDescription("Podaj lokalizację oferty i wymagane dane");
        // The page starts incomplete; only updateDialog can set it to complete.
        setPageComplete(false);
        this.propertyWizard = propertyWizard;
    }

    /**
     * Passing null clears the information message.
     */
    private void updateStatus(String message) {
        setMessage(message, INFORMATION);
    }

    protected void updateDialog() {
        // Clearing the message first stops a warning from staying on screen after the user has
        // corrected the input.
        updateStatus(null);
        
        // Without a location the page stays incomplete, and no message is shown.
        if(propertyLocation.getPlaceLocation() == null) {
            setPageComplete(false);
            return;
        }
        
        // An empty street text skips the lookup and leaves the cached street unchanged. An unknown
        // name only sets a warning and does not block completion, and a later failing check
        // replaces that warning with its own message.
        if(!"".equals(propertyStreet.getText())) {
            street = propertyStreet.getStreet();
            if(street == null)
                updateStatus("Brak ulicy o podanej nazwie!");
        }
        
        // Hidden price controls are skipped, so a property shown only for sale is not blocked by
        // an empty rent price.
        if(salePrice.isVisible() && salePrice.getPrice() == null) {
            setPageComplete(false);
            updateStatus("Podaj cenę sprzedaży!");
            return;
        }
        
        // Rejects any non-positive amount, for example both 0 and -5.
        if(salePrice.isVisible() && salePrice.getPrice() != null && salePrice.getPrice().getValue() <= 0) {
            setPageComplete(false);
            updateStatus("Cena sprzedaży nie może być równa zero!");
            return;
        }
        
        if(rentPrice.isVisible() && rentPrice.getPrice() == null) {
            setPageComplete(false);
            updateStatus("Podaj cenę wynajmu!");
            return;
        }
        
        if(rentPrice.isVisible() && rentPrice.getPrice() != null && rentPrice.getPrice().getValue() <= 0) {
            setPageComplete(false);
            updateStatus("Cena wynajmu nie może być równa zero!");
            return;
        }
        
        // An area fails when getFloat returns null or a value of 0 or less. Because each failing
        // check returns, only the first failing field's message is shown.
        if(residenceArea.isVisible() && (MFormUtils.getFloat(residenceArea) == null || MFormUtils.getFloat(residenceArea) <= 0)) {
            setPageComplete(false);
            updateStatus("Podaj powierzchnię domu!");
            return;
        }
        
        if(livingArea.isVisible() && (MFormUtils.getFloat(livingArea) == null || MFormUtils.getFloat(livingArea) <= 0)) {
            setPageComplete(false);
            updateStatus("Podaj powierzchnę mieszkalną!");
            return;
        }
        
        if(plotArea.isVisible() && (MFormUtils.getFloat(plotArea) == null || MFormUtils.getFloat(plotArea) <= 0)) {
            setPageComplete(false);
            updateStatus("Podaj powierzchnię działki!");
            return;
        }
        
        if(availableArea.isVisible() && (MFormUtils.getFloat(availableArea) == null || MFormUtils.getFloat(availableArea) <= 0)) {
            setPageComplete(false);
            updateStatus("Podaj dostępną powierzchnię!");
            return;
        }
        
        // This point is reached only when the location is set and every visible price and area has
        // passed its check.
        setPageComplete(true);
    }
    
    
    /**
     * Builds a three-column grid: a label in the first column and an input spanning the other two.
     */
    public void createControl(Composite parent) {
        
        client = new Composite(parent, SWT.NONE);
        client.setLayout(new GridLayout(3, false));
        
        MFormUtils.createLabel(client, SWT.NONE, "Lokalizacja", true);
        propertyLocation = new MLocationField(client, SWT.BORDER);
        // Limits which location types the location field accepts.
        propertyLocation.setAllowedTypes(LocationType.PROPERTY_LOCATION_TYPES);
        
        propertyLocation.addLocationSelectEvent(new LocationSelectEventListener() {

            public void locationSelected(LocationSelectEvent e) {
                // The street control is bound to the locality that contains the chosen location;
                // if there is none, the street control is disabled.
                Location l = e.location.getParentLocality();
                propertyStreet.setCity(l);
                propertyStreet.setEnabled(l != null);
                updateDialog();
            }
        });
        
        propertyStreetLabel = new Label(client, SWT.NONE);
        propertyStreetLabel.setText("Ulica:");
        propertyStreet = new MStreet(client, SWT.BORDER);
        // The street is validated when the field loses focus, not on every keystroke.
        propertyStreet.getControl().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                 updateDialog();
            }
        });
        
        locationNumberLabel = new Label(client, SWT.NONE);
        locationNumberLabel.setText("Numer domu / działki:");
        locationNumber = new Text(client, SWT.BORDER);
        
        apartmentLabel = new Label(client, SWT.NONE);
        apartmentLabel.setText("Numer mieszkania / lokalu:");
        apartmentNumber = new Text(client, SWT.BORDER);
        
        MFormUtils.getToolkit().adapt(propertyLocation.getTextControl(), true, false);
        MFormUtils.getToolkit().adapt(propertyStreet.getControl(), true, false);
        MFormUtils.getToolkit().adapt(locationNumber, true, false);
        MFormUtils.getToolkit().adapt(apartmentNumber, true, false);
        
        // A width hint of 200 with SWT.DEFAULT for the height keeps the natural height.
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).span(2, 1).grab(true, false).applyTo(propertyLocation);
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).span(2, 1).grab(true, false).applyTo(propertyStreet);
        GridDataFactory.swtDefaults().hint(50, SWT.DEFAULT).span(2, 1).applyTo(locationNumber);
        GridDataFactory.swtDefaults().hint(50, SWT.DEFAULT).span(2, 1).applyTo(apartmentNumber);

        
        // Field definitions for Property drive createField. The casts rely on it returning an
        // MPrice for price fields and a Text for area fields.
        FieldManager manager = FieldManager.getInstance(Property.class);
        
        try {
            salePrice = (MPrice) MFormUtils.createField(client, null, manager.getField("salePrice"), true, SWT.BORDER);
            rentPrice = (MPrice) MFormUtils.createField(client, null, manager.getField("rentPrice"), true, SWT.BORDER);
            
            if(salePrice != null)
                GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(salePrice);
            if(rentPrice != null)
                GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(rentPrice);
            
            residenceArea = (Text) MFormUtils.createField(client, null, manager.getField("residenceArea"), true, SWT.BORDER);
            livingArea = (Text) MFormUtils.createField(client, null, manager.getField("livingArea"), true, SWT.BORDER);
            plotArea = (Text) MFormUtils.createField(client, null, manager.getField("plotArea"), true, SWT.BORDER);
            availableArea = (Text) MFormUtils.createField(client, null, manager.getField("availableArea"), true, SWT.BORDER);

            // Price controls report changes through a ModifyListener and area texts through this
            // page's handleEvent; both paths end in updateDialog.
            ModifyListener ml = new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateDialog();
                }
            };
            salePrice.addModifyListener(ml);
            rentPrice.addModifyListener(ml);
            residenceArea.addListener(SWT.Modify, this);
            livingArea.addListener(SWT.Modify, this);
            plotArea.addListener(SWT.Modify, this);
            availableArea.addListener(SWT.Modify, this);
        } catch (FieldException e) {
            e.printStackTrace();
        }

        // The control is set even when field creation throws, so the wizard still has a page
        // control.
        setControl(client);
    }

    public void handleEvent(Event event) {
        // Only Modify events trigger re-validation.
        if(event.type == SWT.Modify)
            updateDialog();
    }

    /*
     * Return true if the control field key field should be visible according
     * to the type of the object
     */
    public boolean getFieldVisible(Control c, ITypeAware object) {
        // A control without field.key data, or whose field is not a FieldInType, is treated as
        // visible for every object.
        if(c.getData("field.key") != null) {
            Field f = (Field) c.getData("field.key");
            if(f instanceof FieldInType) {
                FieldInType fit = (FieldInType) f;
                return fit.isFor(object);
            }
        }
        return true;
    }
    
    /*
     * Should make control and labels visible 
     */
    public void setFieldVisible(Control c, boolean visible) {
        // Only controls that carry field.key are changed; the label and unit label are optional
        // and are handled only when present.
        if(c.getData("field.key") != null) {
            Label l1 = (Label) c.getData("field.label");
            Label l2 = (Label) c.getData("field.unit_label");
            
            // Setting exclude on the GridData as well as hiding the control removes it from the
            // grid, so hidden rows leave no gap once the layout is redone.
            c.setVisible(visible);
            ((GridData) c.getLayoutData()).exclude = !visible;
            
            if(l1 != null) {
                l1.setVisible(visible);
                ((GridData) l1.getLayoutData()).exclude = !visible;
            }    
            
            if(l2 != null) {
                l2.setVisible(visible);
                ((GridData) l2.getLayoutData()).exclude = !visible;
            }
        }
    }
    
    /*
     * Shows only elements for this type of object
     */
    @Override
    public void setVisible(boolean visible) {
        // This runs every time the page is shown, so visibility follows the current state of the
        // wizard's property.
        super.setVisible(visible);
        if(visible) {
            
            // Price controls are shown according to the property's sale and rent flags.
            setFieldVisible(salePrice, getPropertyWizard().getNewProperty().isSale());
            setFieldVisible(rentPrice, getPropertyWizard().getNewProperty().isRent());
            
            // apartment number only applies to property types 1 and 4
            if(!getPropertyWizard().getNewProperty().isType(1) && !getPropertyWizard().getNewProperty().isType(4)) {
                apartmentLabel.setVisible(false);
                GridDataFactory.swtDefaults().exclude(true).applyTo(apartmentLabel); // hide
                apartmentNumber.setVisible(false);
                GridDataFactory.swtDefaults().exclude(true).applyTo(apartmentNumber); // hide
            } else {
                apartmentLabel.setVisible(true);
                GridDataFactory.swtDefaults().applyTo(apartmentLabel); // default
                apartmentNumber.setVisible(true);
                GridDataFactory.swtDefaults().hint(50, SWT.DEFAULT).span(2, 1).applyTo(apartmentNumber); // default
            }
            
            // Each area field is shown when its FieldInType accepts the wizard's property.
            setFieldVisible(residenceArea, getFieldVisible(residenceArea, getPropertyWizard().getNewProperty()));
            setFieldVisible(livingArea, getFieldVisible(livingArea, getPropertyWizard().getNewProperty()));
            setFieldVisible(plotArea, getFieldVisible(plotArea, getPropertyWizard().getNewProperty()));
            setFieldVisible(availableArea, getFieldVisible(availableArea, getPropertyWizard().getNewProperty()));
            propertyLocation.setFocus();
            // The layout is redone after the exclude changes so rows collapse or reappear.
            client.layout(true);
            // The page is validated again because the set of visible required fields may have
            // changed.
            updateDialog();
        }
    }

    public Location getLocation() {
        return propertyLocation.getPlaceLocation();
    }
    
    public Street getStreet() {
        // Reads the street control on every call rather than returning the cached value, and
        // updates the cache as it does so.
        street = propertyStreet.getStreet();
        return street;
    }
    
    public String getLocationNumber() {
        // An empty text becomes null: "" returns null, while "12a" returns "12a".
        return locationNumber.getText().length() > 0 ? locationNumber.getText() : null;
    }
    
    public String getApartmentNumber() {
        // Follows the same empty-to-null rule as the location number.
        return apartmentNumber.getText().length() > 0 ? apartmentNumber.getText() : null;
    }
    
    public Price getSalePrice() {
        // Returns the control's price whether or not the control is visible.
        return salePrice.getPrice();
    }
    
    public Price getRentPrice() {
        return rentPrice.getPrice();
    }
    
    public Float getLivingArea() {
        // The area getters return getFloat's result without checking it and may return null;
        // updateDialog is what enforces positive values for visible fields.
        return MFormUtils.getFloat(livingArea);
        
    }
    
    public Float getPlotArea() {
        return MFormUtils.getFloat(plotArea);
    }
    
    public Float getAvailableArea() {
        return MFormUtils.getFloat(availableArea);
    }
    
    public Float getResidenceArea() {
        return MFormUtils.getFloat(residenceArea);
        
    }
    
    public NewPropertyWizard getPropertyWizard() {
        // Gives access to the wizard that owns this page and its new property.
        return propertyWizard;
    }
}
