/*
 * Builds the main property search tab of a filter editor: a horizontal sash holding a location
 * panel and a two-column panel of search fields, all created with createSearchField from the
 * Property field definitions. In read-only mode the location panel is not built, and the location
 * field goes at the top of the field panel instead. Which price fields appear depends on whether
 * the filter covers sale, rent or both, and a few more fields appear only inside a
 * FilterEditDialog. After building, fillTab loads the stored values; when offline, it also copies
 * the filter's location items into a plain list. isValid reports the first field that fails its
 * check, prefixed with that field's label.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.agencja3000.core.standard.dialogs.FilterEditDialog;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.IFilterField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class FilterMainEditPart extends FilterEditPart {

	/** tablica pól do przeszukania */
	public static String[] BASIC_FIELDS = new String[]{	"location", "street", "plotType", "buildingType", "salePrice", "rentPrice"
											, "salePriceM2", "rentPriceM2", "livingArea", "residenceArea", "availableArea", "availableOfficeArea"
											, "plotArea", "roomsNr", "placesNr", "floor", "floorsNr", "length", "width", "buildYear", "ownershipType"
											, "buildingMaterial","commercialType", "investment", "sendToInternet", "offerBank", "highlight" };

	/** lista lokacji w wersji off-line */
	private List locationList;

	/** composite lokalizacji (pierwszy panel) */
	private Composite locationComposite;

	/** composite drugiego panela */
	private Composite filterComposite;
	
	@Override
	public void createTabControl(IEditorView editor, Composite parent) {
		super.createTabControl(editor, parent);
		// Without a filter the tab stops here, with no layout and no fields.
		if( getFilter() == null)
			return;
	    
		parent.setLayoutData( new GridData(GridData.FILL_BOTH));
		parent.setLayout( new FillLayout());

		Composite client = parent;
		
		// podzia³ na dwa panele 2 krotnosci
		SashForm form = new SashForm( client, SWT.HORIZONTAL);
		form.setLayout( new FillLayout());
		
		// Both panels are created as children of the sash, so the sash's child count decides how
		// many weights it can take.
		client = form;
		
		FieldManager manager = FieldManager.getInstance( Property.class);

		try {

			// The left location panel exists only for editable filters.
			if(! getEditor().isReadOnly()){
			    //pierwszy panel
				locationComposite = getEditor().getToolkit().createComposite( client);
				GridLayoutFactory.fillDefaults().numColumns( 1).applyTo(locationComposite);
	
				// w wersji offline( local) lokalizjae sa w liscie
				if(Platform5000UI.getDefault().isOffline()) {
					// Offline, locations are only listed, and fillTab fills the list from the
					// filter's location criteria.
					locationList = new List( locationComposite, SWT.BORDER);
					GridDataFactory.fillDefaults().grab( true, true).applyTo(locationList);
					getEditor().getToolkit().adapt(locationList, true, true);
				}
				
				else {
					// Online, location is an interactive search field; the cast relies on
					// createSearchField returning a FilterFieldBase, and a null result leaves the
					// layout untouched.
					FilterFieldBase field = (FilterFieldBase) createSearchField( locationComposite, manager.getField( "location"));
					if( field != null)
							GridDataFactory.fillDefaults().grab( true, true).applyTo(field.getControl());
						}
				}
			
			// drugi panel
			filterComposite = getEditor().getToolkit().createComposite( client);			
			filterComposite.setLayout( new GridLayout( 2, false));
			client = filterComposite;
			
			// utworzenie pól
			
			// tryb tylko do odczytu - lokalizacja w drugim panelu
			if(getEditor().isReadOnly()){
				createSearchField( client, manager.getField( "location"));
			}
			
			createSearchField( client, manager.getField( "street"), 0);
			createSearchField( client, manager.getField( "plotType"), SWT.MULTI);
			createSearchField( client, manager.getField( "buildingType"), SWT.MULTI);
			// A filter covering both sale and rent gets all four price fields, in the order sale,
			// rent, sale per m2, rent per m2.
			if( getFilter().isSale())
				createSearchField( client, manager.getField( "salePrice"));
			if( getFilter().isRent())
				createSearchField( client, manager.getField( "rentPrice"));
			if( getFilter().isSale())
				createSearchField( client, manager.getField( "salePriceM2"));
			if( getFilter().isRent())
				createSearchField( client, manager.getField( "rentPriceM2"));
			createSearchField( client, manager.getField( "livingArea"));
			createSearchField( client, manager.getField( "residenceArea"));
			createSearchField( client, manager.getField( "availableArea"));
			createSearchField( client, manager.getField( "availableOfficeArea"));
			createSearchField( client, manager.getField( "plotArea"));
			createSearchField( client, manager.getField( "roomsNr"));
			createSearchField( client, manager.getField( "placesNr"));
			createSearchField( client, manager.getField( "floor"));
			createSearchField( client, manager.getField( "floorsNr"));
			createSearchField( client, manager.getField( "length"));
			createSearchField( client, manager.getField( "width"));
			createSearchField( client, manager.getField( "buildYear"));
			createSearchField( client, manager.getField( "commercialType"), SWT.MULTI);
			createSearchField( client, manager.getField( "ownershipType"), SWT.MULTI);
			createSearchField( client, manager.getField( "buildingMaterial"), SWT.MULTI);

			// Investment, sendToInternet, offerBank and highlight are offered only inside the
			// filter dialog; investment also needs online mode and at least one known investment.
			if(getEditor() instanceof FilterEditDialog) {
				if( ! Platform5000UI.getDefault().isOffline() && Platform5000UI.getDefault().getInvestmentManager().hasInvestments())
					createSearchField( client, manager.getField( "investment"));
				createSearchField( client, manager.getField( "sendToInternet"));
				createSearchField( client, manager.getField( "offerBank"));
				createSearchField( client, manager.getField( "highlight"));
			}

		} catch( FieldException e){
			// A FieldException from any lookup ends field creation; the fields made so far are
			// still adapted and filled below.
			e.printStackTrace();
		}
		
		getEditor().getToolkit().adapt(parent);
		// Runs after all fields exist so each can receive its stored value. The 1:2 weights give
		// the location panel a third of the width; they are set only when both panels exist,
		// because SashForm.setWeights needs exactly one weight per child.
		fillTab();
		
		// ustawienie proporcji
		if(!getEditor().isReadOnly())
			form.setWeights(new int[]{1,2});
	
		parent.setEnabled(true);
		
		// locationComposite is created only under this same condition, so guarding here avoids
		// touching a null field.
		if(! getEditor().isReadOnly()){
			locationComposite.setEnabled(! editor.isReadOnly());
			filterComposite.setEnabled(! editor.isReadOnly());
		}
		
	}

	public void setFocus() {}

	@Override
	public void fillTab() {
		super.fillTab();
		
		// The list exists only offline for editable filters; read-only or online tabs show
		// location through the regular search field.
		if(Platform5000UI.getDefault().isOffline() && locationList != null){
			Criteria criteria = getFilter().getCriteria( "location");
			// Only a relation with the IN bit set holds a set of items to list; for example, a
			// relation without that bit leaves the list empty.
			if( criteria == null || ( criteria.getRelation() & Criteria.IN) == 0)
				return;
			
			for( Comparable c : criteria.getItems()) {
				// Items that are not Location objects are skipped, so only Location display names
				// reach the list.
				if( c instanceof Location) {
					Location l = (Location) c;
					locationList.add(l.getDisplayName());
				}
			}
		}
	}

	public boolean isShowTab(IEditorView editor) {
		// This tab is always shown, whatever the editor.
		return true;
	}

	@Override
	public void dispose() {}
	
	@Override
	public String isValid() {
		// Checks fields in getFieldList order; a null or empty message means valid. The first
		// failure returns as "Label: message", and null means every field passed.
		for( IFilterField filterField : getFieldList()) {
			String valid = filterField.isValid();
			if( valid != null && ! "".equals(valid))
				return filterField.getField().getLabel() + ": " + valid;
		}
		return null;
	}

}
