/*
 * Builds the detailed search-criteria tab for an offer filter, with one search widget per named
 * Property field. The widgets go into two two-column grid groups and a four-column flag block.
 * createTabControl runs the superclass setup first and stops if it found no filter. It then
 * creates the widgets, arranges them with layoutForm, loads saved criteria through fillTab and, in
 * an editable editor where at least one field holds a value, hides the empty ones. layoutForm
 * picks a one- or two-column arrangement from the parent's current width and runs again on every
 * resize. createSearchField creates nothing for fields that do not match the filter's type or
 * sale/rent mode.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.ColumnLayoutData;

/**
 * Concrete detail tab: it only chooses which fields appear and where; widget creation, criteria
 * loading, saving and the hide/show toggle come from the superclass.
 */
public class FilterDetailsEditPart extends FilterEditPart {

	/**
	 * Two-column grid with the first group of fields; it fills the left half in the wide
	 * arrangement and sits on top in the narrow one.
	 */
	private Composite firstColumn;
	/**
	 * Two-column grid with the second group; it is placed right of firstColumn when wide and below
	 * it when narrow.
	 */
	private Composite secondColumn;
	/**
	 * Four-column grid for the flag fields; layoutForm always attaches it below the columns, and
	 * in editable mode it also holds the hide-unused button.
	 */
	private Composite boolClient;
	/**
	 * Same composite the superclass keeps in its own private field, stored again here so
	 * layoutForm can read its width and give it a new FormLayout.
	 */
	private Composite parent;  

	@Override
	public void createTabControl(final IEditorView editor, Composite parent) {
		// Stores editor, parent and filter; when no filter is found the superclass has already put
		// a message label into parent, so nothing more is built.
		super.createTabControl(editor, parent);
		if(getFilter() == null)
			return;
		
		this.parent = parent;
		
		// Placeholder only; layoutForm replaces it with a FormLayout that has margins and spacing.
		parent.setLayout(new FormLayout());
		
		// Metadata for every widget below is looked up by name from this Property manager;
		// createSearchField builds nothing for a null field.
		final FieldManager manager = FieldManager.getInstance(Property.class);
		
		try {
			firstColumn = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(firstColumn);
			// The ColumnLayoutData width given to each block is overwritten by the FormData that
			// layoutForm assigns.
			firstColumn.setLayoutData(new ColumnLayoutData(350));
			
			// Call order is display order; a field that createSearchField rejects for this filter
			// leaves no gap, since no widget is created for it.
			createSearchField(firstColumn, manager.getField("phoneLinesNr"));
			createSearchField(firstColumn,manager.getField("phoneLineType"));
			
			createSearchField(firstColumn,manager.getField("phoneOperator"));
			createSearchField(firstColumn,manager.getField("levelsNr"));
			
			createSearchField(firstColumn,manager.getField("undergroundLevelsNr"));
			createSearchField(firstColumn,manager.getField("parkingPlacesNr"));
			
			createSearchField(firstColumn, manager.getField("groundParkingPlacesNr"));
			createSearchField(firstColumn,manager.getField("parkingSalePrice"));
			
			createSearchField(firstColumn,manager.getField("parkingRentPrice"));
			createSearchField(firstColumn,manager.getField("groundParingRentPrice"));
			
			createSearchField(firstColumn,manager.getField("parkingType"));
			createSearchField(firstColumn,manager.getField("garageType"));
			
			createSearchField(firstColumn,manager.getField("deposit"));
			createSearchField(firstColumn,manager.getField("officeType"));
			
			createSearchField(firstColumn,manager.getField("kitchenType"));
			createSearchField(firstColumn,manager.getField("internetType"));
			
			createSearchField(firstColumn,manager.getField("gasType"));
			createSearchField(firstColumn,manager.getField("waterType"));
			
			createSearchField(firstColumn,manager.getField("sewerageType"));
			createSearchField(firstColumn,manager.getField("heatingType"));
			
			createSearchField(firstColumn,manager.getField("propertyCondition"));
			createSearchField(firstColumn,manager.getField("buildingCondition"));
			
			createSearchField(firstColumn,manager.getField("marketType"));
			createSearchField(firstColumn,manager.getField("roofType"));
			
			createSearchField(firstColumn,manager.getField("bathroomArea"));
			createSearchField(firstColumn,manager.getField("bathroomType"));
			
			createSearchField(firstColumn,manager.getField("bathroomsNr"));
			createSearchField(firstColumn,manager.getField("floorType"));
			
			createSearchField(firstColumn,manager.getField("windowType"));
			createSearchField(firstColumn,manager.getField("cooperativeType"));
			
			createSearchField(firstColumn,manager.getField("ownershipBase"));
			createSearchField(firstColumn,manager.getField("apartmentCompositionType"));
			
			createSearchField(firstColumn,manager.getField("officeRentPrice"));
			createSearchField(firstColumn,manager.getField("officeRentPriceM2"));
			
			createSearchField(firstColumn,manager.getField("refrigeratorRentPrice"));
			createSearchField(firstColumn,manager.getField("refrigeratorRentPriceM2"));
			
			createSearchField(firstColumn,manager.getField("tradeAreaRentPrice"));
			createSearchField(firstColumn,manager.getField("tradeAreaRentPriceM2"));
			
			createSearchField(firstColumn,manager.getField("warehouseRentPrice"));
			createSearchField(firstColumn,manager.getField("warehouseRentPriceM2"));
			
			secondColumn = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(secondColumn);
			secondColumn.setLayoutData(new ColumnLayoutData(350));
			
			createSearchField(secondColumn,manager.getField("rentedFrom"));
			createSearchField(secondColumn,manager.getField("buildingDepth"));
			
			createSearchField(secondColumn,manager.getField("gates"));
			createSearchField(secondColumn,manager.getField("loadingDocks"));
			
			createSearchField(secondColumn,manager.getField("buildingStandard"));
			createSearchField(secondColumn,manager.getField("entryType"));
			
			createSearchField(secondColumn,manager.getField("roadType"));
			createSearchField(secondColumn,manager.getField("balconyArea"));
			
			createSearchField(secondColumn,manager.getField("balconyType"));
			createSearchField(secondColumn,manager.getField("networkType"));
			
			createSearchField(secondColumn,manager.getField("elevatorsNr"));
			createSearchField(secondColumn,manager.getField("securityType"));
			
			createSearchField(secondColumn,manager.getField("agreementDate"));
			
			// The login agreement field is offered only when the client is not in offline mode.
			if(!Platform5000UI.getDefault().isOffline())
				createSearchField(secondColumn,manager.getField("loginAgreement"));
			
			createSearchField(secondColumn,manager.getField("rentInApartment"));
			createSearchField(secondColumn,manager.getField("rentPersonsNr"));
			createSearchField(secondColumn,manager.getField("extraCostsM2"));
			createSearchField(secondColumn,manager.getField("extraCosts"));
			createSearchField(secondColumn,manager.getField("insideHeight"));
			createSearchField(secondColumn,manager.getField("insideMinHeight"));
			createSearchField(secondColumn, manager.getField("officeCategory"));
			createSearchField(secondColumn, manager.getField("warehouseCategory"));
			createSearchField(secondColumn, manager.getField("tradeBuildingType"));
			createSearchField(secondColumn, manager.getField("builtUpArea"));
			createSearchField(secondColumn, manager.getField("commonArea"));
			createSearchField(secondColumn, manager.getField("officeAreaInOffice"));
			createSearchField(secondColumn, manager.getField("commisionMLS"));
			createSearchField(secondColumn, manager.getField("saledDate"));
			createSearchField(secondColumn, manager.getField("totalFloorRentArea"));
			createSearchField(secondColumn, manager.getField("totalRentArea"));
			createSearchField(secondColumn, manager.getField("warehouseBuildingNr"));
			createSearchField(secondColumn, manager.getField("certificateType"));
			createSearchField(secondColumn, manager.getField("rentAreaType"));
			createSearchField(secondColumn, manager.getField("temperatureControl"));
			createSearchField(secondColumn, manager.getField("tenantUnitType"));
			

			// Four grid columns here instead of two; created through the editor's toolkit, unlike
			// the plain column composites.
			boolClient = getEditor().getToolkit().createComposite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(4).applyTo(boolClient);
			boolClient.setLayoutData(new ColumnLayoutData(350));
			
			createSearchField(boolClient,manager.getField("amfilada"));
			createSearchField(boolClient,manager.getField("balcony"));
			createSearchField(boolClient,manager.getField("withoutCommission"));
			createSearchField(boolClient,manager.getField("railwaySiding"));
			createSearchField(boolClient,manager.getField("cctv"));
			createSearchField(boolClient,manager.getField("switchboard"));
			createSearchField(boolClient,manager.getField("crossDock"));
			createSearchField(boolClient,manager.getField("smokeMoveDetector"));
			createSearchField(boolClient,manager.getField("intercom"));
			createSearchField(boolClient,manager.getField("garage"));
			createSearchField(boolClient,manager.getField("canteen"));
			createSearchField(boolClient,manager.getField("ac"));
			createSearchField(boolClient,manager.getField("kitchenOpen"));
			createSearchField(boolClient,manager.getField("fireplace"));
			createSearchField(boolClient,manager.getField("accessControl"));
			createSearchField(boolClient,manager.getField("lightProduction"));
			createSearchField(boolClient,manager.getField("furniture"));
			createSearchField(boolClient,manager.getField("maisonette"));
			createSearchField(boolClient,manager.getField("monitoring"));
			createSearchField(boolClient,manager.getField("forOffice"));
			createSearchField(boolClient,manager.getField("security"));
			createSearchField(boolClient,manager.getField("fence"));
			createSearchField(boolClient,manager.getField("closedComplex"));
			createSearchField(boolClient,manager.getField("lighting"));
			createSearchField(boolClient,manager.getField("openableWindows"));
			createSearchField(boolClient,manager.getField("guestParking"));
			createSearchField(boolClient,manager.getField("garagePersonal"));
			createSearchField(boolClient,manager.getField("garageTir"));
			
			createSearchField(boolClient,manager.getField("gassOven"));
			createSearchField(boolClient,manager.getField("basement"));
			createSearchField(boolClient,manager.getField("maneuveringSquare"));
			createSearchField(boolClient,manager.getField("attic"));
			createSearchField(boolClient,manager.getField("subhire"));
			createSearchField(boolClient,manager.getField("liftedFloors"));
			createSearchField(boolClient,manager.getField("suspendedCeiling"));
			createSearchField(boolClient,manager.getField("socialRoom"));
			createSearchField(boolClient,manager.getField("electricity"));
			createSearchField(boolClient,manager.getField("shower"));
			createSearchField(boolClient,manager.getField("ramp"));
			createSearchField(boolClient,manager.getField("serverRoom"));
			createSearchField(boolClient, manager.getField("network"));
			createSearchField(boolClient, manager.getField("threePhasePower"));
			createSearchField(boolClient, manager.getField("buildingManagementSystem"));
			createSearchField(boolClient, manager.getField("kitchenCupboards"));
			createSearchField(boolClient, manager.getField("partitions"));
			createSearchField(boolClient, manager.getField("skylights"));
			createSearchField(boolClient, manager.getField("sprinklers"));
			createSearchField(boolClient, manager.getField("bath"));
			createSearchField(boolClient, manager.getField("ventilation"));
			createSearchField(boolClient, manager.getField("elevator"));
			createSearchField(boolClient, manager.getField("entryFromLevel0"));
			createSearchField(boolClient, manager.getField("entryFromLevel1"));
			

			// empty spacer label at the end of the first column
			getEditor().getToolkit().createLabel(firstColumn, " ");
			
			// First layout pass, done before any visibility change; if the parent has not been
			// sized yet its width is below 1200, so the stacked arrangement is used until a resize
			// arrives.
			layoutForm();
			
			// A read-only editor gets no toggle button and every field stays visible; otherwise
			// two blank labels take grid cells before the button in the four-column block.
			if(getEditor().isReadOnly()) {
				showAllFields();
			}
			else {
				getEditor().getToolkit().createLabel(boolClient, " ");
				getEditor().getToolkit().createLabel(boolClient, " ");
				
				createHiddeUnusedBtn(boolClient);
			}
			
			// Adapts the parent to the editor's toolkit once all its children exist.
			getEditor().getToolkit().adapt(parent);
			
			// Loads the saved criteria into the widgets; fillTab restores the editor's dirty flag
			// afterwards.
			fillTab();
			
			// On an editable tab with at least one filled field, the tab opens with empty fields
			// hidden; with no filled field everything stays visible.
			if(!getEditor().isReadOnly())
				if(getFillFieldCount() > 0)
					hiddeUnusedFields();
			
		}
		catch(FieldException e) {
			// The exception is only printed; widgets created before it stay in place and the
			// layout call below still runs.
			e.printStackTrace();
		}
		
		layoutForm();
		
		// Every resize reruns layoutForm, so crossing the 1200-pixel width switches between the
		// stacked and side-by-side arrangements.
		parent.addControlListener(new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent e) {
				layoutForm();
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
			
			}
		});
	}
	
	/**
	 * Rebuilds the FormLayout and the FormData of the three blocks from the parent's current
	 * width. Below 1200 pixels the first column, second column and flag block are stacked, each
	 * spanning the full width. At 1200 or more, for example a width of 1400, the first column
	 * covers 0 to 50 percent and the second runs from its right edge to 100 percent. The flag
	 * block goes under the taller of the two.
	 */
	private void layoutForm() {
		int numCols = 1;
		
		FormData fd = null;
		
		// A new FormLayout on each call, with 5-pixel margins on left, right and top and 7 pixels
		// of spacing between attached controls.
		FormLayout fl = new FormLayout();
		fl.marginRight = 5;
		fl.marginLeft = 5;
		fl.marginTop = 5;
		fl.spacing = 7;
		
		parent.setLayout(fl);
		
		// Exactly 1200 already selects the two-column arrangement.
		if(parent.getSize().x < 1200)
			numCols = 1;
		else
			numCols = 2;

		if(numCols == 2) {
			
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(50, 0);
			firstColumn.setLayoutData(fd);
			
			fd = new FormData();
			// Attached to firstColumn's right edge rather than to 50 percent, so the layout
			// spacing separates the two columns.
			fd.left = new FormAttachment(firstColumn, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			secondColumn.setLayoutData(fd);
			
			// These are preferred heights. The flag block is attached under
			// the taller column so it overlaps neither; for example, h1 = 600 and h2 = 450 attach
			// it under firstColumn, and equal heights pick secondColumn.
			int h1 = firstColumn.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			int h2 = secondColumn.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			Control allign = null;
			if(h1 > h2)
				allign = firstColumn;
			else
				allign = secondColumn;
										
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(allign, 0);
			fd.right = new FormAttachment(100, 0);
			boolClient.setLayoutData(fd);
		}
		else {
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			firstColumn.setLayoutData(fd);			
			
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			// Each stacked block hangs from the bottom of the one above it, separated by the
			// layout spacing.
			fd.top = new FormAttachment(firstColumn, 0);
			secondColumn.setLayoutData(fd);
			
			fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(secondColumn, 0);
			fd.right = new FormAttachment(100, 0);
			boolClient.setLayoutData(fd);
		}
		
		// Inside a multi-editor view the form body and the enclosing editor are laid out again
		// too, so a change in this tab's size reaches them.
		if (getEditor() instanceof MultipleEditViewPart) {
			getEditor().getForm().getBody().layout(true);
			((MultipleEditViewPart) getEditor()).layoutMultiEditor();
		}
	}

	/**
	 * No control is given focus.
	 */
	@Override
	public void setFocus() {
	}
	/**
	 * Shown for every editor; a missing filter is handled in createTabControl instead.
	 */
	@Override
	public boolean isShowTab(IEditorView editor) {
		return true;
	}

	
	/**
	 * The superclass disposes the shared parent and all its widgets.
	 */
	@Override
	public void dispose() {
		super.dispose();
	}
}
