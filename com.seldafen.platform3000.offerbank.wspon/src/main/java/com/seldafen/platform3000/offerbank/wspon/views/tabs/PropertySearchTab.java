/*
 * Builds a property search tab that is offered only when an agency preference flag is on.
 * createTabControl stacks two form sections on the parent: transaction and offer type choices,
 * then criteria made of a one-column location area above a two-column grid of property filters,
 * and calls fillTab once every control exists. getDefaultFilter supplies the starting filter.
 * isShowTab and isValid both read the agency preference store, and isValid checks the flag and two
 * credentials before deferring to the base class.
 */
package com.seldafen.platform3000.offerbank.wspon.views.tabs;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.offerbank.ui.views.tab.PropertySearchBaseTab;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.PlatformPreferenceStore;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldBase;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Tab for search properties in MLS.
 *
 */
public class PropertySearchTab extends PropertySearchBaseTab {

  /** Tab ID.*/
  public static final String ID = "com.seldafen.offerbank.wspon.searchTab"; //$NON-NLS-1$
  
  /** Location composite.*/
  private Composite locationComposite;
  
  /** Filter fields composite.*/
  private Composite filterComposite;
  
  /** {@inheritDoc}*/
  @Override
  public String getID() {
    return ID;
  }
  
  /** {@inheritDoc}*/
  @Override
  public void createTabControl(IEditorView editor, Composite parent) {
    super.createTabControl(editor, parent);
    
    Composite client = parent;
    // The parent gets a one-column grid so the two sections stack vertically and fill the
    // available width.
    client.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));
    client.setLayout(new GridLayout(1, false));

    Section section = getToolkit().createFormSection(parent, "Typ transakcji i nieruchomości", 2, false, false); //$NON-NLS-1$
    // client is reassigned to the section body so the following fields land inside the section
    // rather than directly on the parent.
    client = (Composite)section.getClient();
    
    createSaleRentField(client);
    createOfferTypeList(client);
    
    section = getToolkit().createFormSection(parent, "Kryteria", 2, false, false); //$NON-NLS-1$
    client = (Composite)section.getClient();
    
    // Field descriptors are looked up by Property attribute name. If any lookup or field creation
    // in the block throws FieldException, the trace is printed and the remaining fields are
    // skipped, leaving a partly built criteria section.
    FieldManager manager = FieldManager.getInstance(Property.class);
    try {
      locationComposite = getEditor().getToolkit().createComposite(client);
      locationComposite.setLayout(new GridLayout(1, false));
      locationComposite.setLayoutData(GridDataFactory
          .fillDefaults()
          .grab(true, true)
          .create());
      
      // The cast assumes the control created for location is a FilterFieldBase. Its control is
      // then stretched to fill the whole one-column composite.
      FilterFieldBase field = (FilterFieldBase)createSearchField(locationComposite, manager.getField("location")); //$NON-NLS-1$
      field.getControl().setLayoutData(GridDataFactory
          .fillDefaults()
          .grab(true, true)
          .create()); 
      // The composite is laid out again so the layout data set on the field control just above
      // takes effect.
      locationComposite.layout(true);
      
      filterComposite = getEditor().getToolkit().createComposite(client);
      filterComposite.setLayout(new GridLayout(2, false));
      filterComposite.setLayoutData(GridDataFactory
          .fillDefaults()
          .grab(true, true)
          .create());
      
      // From here client points at the two-column filterComposite, so the following fields flow
      // into that grid in call order.
      client = filterComposite;
      createSearchField(client, manager.getField("salePrice")); //$NON-NLS-1$
      createSearchField(client, manager.getField("rentPrice")); //$NON-NLS-1$
      createSearchField(client, manager.getField("salePriceM2")); //$NON-NLS-1$
      createSearchField(client, manager.getField("rentPriceM2")); //$NON-NLS-1$
      createSearchField(client, manager.getField("livingArea")); //$NON-NLS-1$
      createSearchField(client, manager.getField("residenceArea")); //$NON-NLS-1$
      createSearchField(client, manager.getField("availableArea")); //$NON-NLS-1$
      createSearchField(client, manager.getField("plotArea")); //$NON-NLS-1$
      createSearchField(client, manager.getField("street")); //$NON-NLS-1$
      createSearchField(client, manager.getField("roomsNr")); //$NON-NLS-1$
      createSearchField(client, manager.getField("placesNr")); //$NON-NLS-1$
      createSearchField(client, manager.getField("floor")); //$NON-NLS-1$
      createSearchField(client, manager.getField("floorsNr")); //$NON-NLS-1$
      createSearchField(client, manager.getField("length")); //$NON-NLS-1$
      createSearchField(client, manager.getField("width")); //$NON-NLS-1$
      createSearchField(client, manager.getField("ownershipType")); //$NON-NLS-1$
    } catch (FieldException ex) {
      ex.printStackTrace();
    }
    
    // client is filterComposite when the block above finished, but it stays the criteria section
    // body if an exception was thrown before the reassignment.
    getEditor().getToolkit().createLabel(client, " ");

    // Adapting the parent applies the toolkit's form styling to it.
    getEditor().getToolkit().adapt(parent);
    
    fillTab();
  }
  
  /** {@inheritDoc}*/
  @Override
  public FilterInType getDefaultFilter() {
    FilterInType defFilter = new FilterInType();
    // An IN criterion listing both TRUE and FALSE matches either value, so by default neither sale
    // nor rent offers are excluded.
    defFilter.set(Criteria.in("sale", new Comparable<?>[] { Boolean.TRUE, Boolean.FALSE })); //$NON-NLS-1$
    defFilter.set(Criteria.in("rent", new Comparable<?>[] { Boolean.TRUE, Boolean.FALSE })); //$NON-NLS-1$
    defFilter.setRent(true);
    defFilter.setSale(true);
    
    // only the first offer type of type 1 is preselected
    for (OfferType type : Platform5000UI.getDefault().getOfferTypes()) {
      // The break keeps a single preselected offer type even when several have type 1.
      if (type.getType() == 1) {
        defFilter.addOfferType(type);
        break;
      }
    }
    
    return defFilter;
  }
  
  /** {@inheritDoc}*/
  @Override
  public boolean isShowTab(IEditorView editor) {
    // The cache is cleared only for a PlatformPreferenceStore, so the flag read below reflects the
    // current setting rather than a cached value. Other store types are read as they are.
    if (Platform5000UI.getDefault().getAgencyPreferenceStore() instanceof PlatformPreferenceStore) {
      ((PlatformPreferenceStore)Platform5000UI.getDefault().getAgencyPreferenceStore()).clearCache();
    }
    return Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("wspon.mls.active"); //$NON-NLS-1$
  }
  
  /**{@inheritDoc}*/
  @Override
  public String isValid() {
    // The flag is checked again here, independently of isShowTab.
    if (!Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("wspon.mls.active")) { //$NON-NLS-1$
      return "Obsługa WSPON MLS nieaktywna!\nSkontaktuj się ze swoim opiekunem handlowym!.";  //$NON-NLS-1$
    }
    
    // Validation fails if either the user id or the login token is empty.
    if (PlatformValidator.isEmpty(
        Platform5000UI.getDefault().getAgencyPreferenceStore().getString("wspon.mls.user.id")) ||  //$NON-NLS-1$
        PlatformValidator.isEmpty(
            Platform5000UI.getDefault().getAgencyPreferenceStore().getString("wspon.mls.login.token"))) {  //$NON-NLS-1$
      return "Brak userId i/lub loginToken dla WSPON MLS!\nSkontaktuj się ze swoim opiekunem handlowym!.";  //$NON-NLS-1$
    }
    
    // Base validation runs only after the flag and both credentials pass.
    return super.isValid();
  }
}
