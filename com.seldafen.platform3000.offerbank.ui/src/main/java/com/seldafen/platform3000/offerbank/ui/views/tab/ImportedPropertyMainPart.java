/*
 * Builds a read-only SWT form tab that shows one imported property offer in four sections: offer
 * data, property parameters, details and description. createTabControl stores the editor view and
 * parent, creates the sections through a lazily made toolkit, and fills them with labels from
 * PropertyLabelFactory. Every label reads from the Property that the view returns. A resize
 * listener then calls layoutForm, which replaces the parent's layout with a FormLayout. That
 * layout places the sections side by side or stacked, depending on the parent's current width.
 * dispose releases the toolkit at the end.
 */
package com.seldafen.platform3000.offerbank.ui.views.tab;

import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.ui.utils.PropertyLabelFactory;
import com.seldafen.platform3000.offerbank.ui.views.ImportedPropertyView;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Section;

public class ImportedPropertyMainPart implements IEditorTab {

	/**
	 * Editor view cast in createTabControl; getProperty reads through it, so it stays null until
	 * that method runs.
	 */
	private ImportedPropertyView view = null;
	/**
	 * Created on first use by getToolkit and released by dispose; kept in a field so every section
	 * and composite shares one toolkit.
	 */
	private MFormToolkit toolkit = null;
	/**
	 * Set once in createTabControl and repositioned by layoutForm on every resize, so layoutForm
	 * relies on all four being non-null.
	 */
	private Section secOffer, secProperty, secDetails, secDescription;
	/**
	 * Container given to createTabControl; layoutForm resets its layout and reads its width.
	 */
	protected Composite parent;

	/**
	 * Lazily creates the toolkit on the default display and returns the same instance on later
	 * calls until dispose clears it.
	 */
	public MFormToolkit getToolkit() {
		if (toolkit == null) {
			toolkit = new MFormToolkit(Display.getDefault());
		}
		return toolkit;
	}

	/**
	 * Builds all widgets in one pass, and the order matters here. The sections are created first,
	 * their client composites get grid layouts next, and the labels are added last. The resize
	 * listener is registered at the end, so the form layout is only applied once the parent is
	 * resized.
	 */
	@Override
	public void createTabControl(IEditorView editor, Composite parent) {
		// The cast assumes the editor is an ImportedPropertyView; any other IEditorView throws
		// ClassCastException here.
		this.view = (ImportedPropertyView) editor;
		this.parent = parent;

		// Three-column grid used only until the first resize event, when layoutForm swaps in a
		// FormLayout.
		parent.setLayout(new GridLayout(3, false));

		secOffer = getToolkit().createFormSection(parent, "Parametry oferty", 2, false, false);
		secProperty = getToolkit().createFormSection(parent, "Parametry nieruchomo\u015bci", 2, false, false);
		secDetails = getToolkit().createFormSection(parent, "Szczeg\u00f3\u0142y oferty", 2, false, false);
		secDescription = getToolkit().createFormSection(parent, "Opis oferty", 1, false, false);

		// Each section's client is cast to Composite so labels can be added to it directly.
		Composite offerClient = (Composite) secOffer.getClient();
		Composite propertyClient = (Composite) secProperty.getClient();
		Composite descriptionClient = (Composite) secDescription.getClient();

		Composite detailsParentClient = (Composite) secDetails.getClient();
		// Shared settings: two columns with 7-pixel spacing and margins; equalWidth(false) lets
		// the label and value columns size independently.
		GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults().numColumns(2).spacing(7, 7).margins(7, 7);

		offerClient.setLayout(layoutFactory.equalWidth(false).create());

		offerClient.setLayoutData(GridDataFactory.fillDefaults().create());

		// Two equal-width columns split the details section into a left panel for the value fields
		// and a right panel for the yes/no style fields.
		detailsParentClient.setLayout(new GridLayout(2, true));
		detailsParentClient.setLayoutData(GridDataFactory.fillDefaults().create());

		// Left panel of the details section; it grabs extra horizontal space so its values can
		// widen.
		Composite detailsClient = getToolkit().createComposite(detailsParentClient);
		detailsClient.setLayout(new GridLayout(2, false));
		detailsClient.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Right panel of the details section, laid out like the left one.
		Composite detailsBtnClient = getToolkit().createComposite(detailsParentClient);
		detailsBtnClient.setLayout(new GridLayout(2, false));
		detailsBtnClient.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Looks up the source object for the property's offer source; it is used below to fetch
		// the contact agent.
		IOfferBankSource source = OfferBank.getInstance().getOfferBankSource(getProperty().getOfferSource());

		// Each call names a Property attribute and a target composite; what label and value appear
		// is decided by PropertyLabelFactory. GridLayout fills cells in the order children are
		// created, so the order of these calls sets the on-screen order of whatever the factory
		// adds.
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "offerSource");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "sourceAgencyLogin");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "oryginalId");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "createDate");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "updateDate");

		// The province row is added only when the property has a location and that location has a
		// PROVINCE-level parent; otherwise no row is created.
		if (getProperty().getLocation() != null && getProperty().getLocation().getParent(LocationType.PROVINCE) != null) {
			PropertyLabelFactory.getInstance().extendedLabel(offerClient, "Wojew\u00f3dztwo",
					getProperty().getLocation().getParent(LocationType.PROVINCE).getName());
		}
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "location");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "street");

		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "salePrice");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "rentPrice");		
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "salePriceM2");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), offerClient, "rentPriceM2");
		
		// The agent is looked up by source id, agency login and original offer id; with a null
		// result the whole contact block is skipped.
		OfferBankAgent contactData = source.getContactAgent(source.getSource().getId(), getProperty().getSourceAgencyLogin(),
				getProperty().getOryginalId());
		if (contactData != null) {
			String label = "Agent prowadz\u0105cy";
			// One specific source id gets a different caption for the contact row; every other
			// source keeps the default caption.
			if ("oferty.net".equals(source.getSource().getId())) {
				label = "Dane zg\u0142aszaj\u0105cego";
			}

			// Null name parts become empty strings and trim removes the joining space. A name of
			// "Adam" with a null surname shows "Adam", and two nulls give an empty value.
			PropertyLabelFactory.getInstance().extendedLabel(offerClient, label,
					((contactData.getName() != null ? contactData.getName() : "") + " "
							+ (contactData.getSurname() != null ? contactData.getSurname() : "")).trim());
			// E-mail, phone and mobile rows are each added only when that value is non-null, so
			// missing values leave no blank row.
			if (contactData.getEmail() != null) {
				PropertyLabelFactory.getInstance().extendedLabel(offerClient, "E-mail", contactData.getEmail());
			}
			if (contactData.getPhone() != null) {
				PropertyLabelFactory.getInstance().extendedLabel(offerClient, "Tel.", contactData.getPhone());
			}
			if (contactData.getMobile() != null) {
				PropertyLabelFactory.getInstance().extendedLabel(offerClient, "Tel. kom.", contactData.getMobile());
			}
		}

		// Property-type, area, count and building fields all go into the property section, in this
		// order.
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "commercialType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "officeType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "plotType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "residenceArea");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "livingArea");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "builtUpArea");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "plotArea");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "availableArea");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "availableOfficeArea");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "roomsNr");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "placesNr");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "floorsNr");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "floor");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "levelsNr");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "length");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "width");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "ownershipType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "buildingType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "buildingMaterial");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "kitchenType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "buildYear");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "rentalDuration");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "vacatedFrom");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), propertyClient, "advertisementText");

		// Utilities, fittings and cost fields go into the left details panel.
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "parkingPlacesNr");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "phoneLinesNr");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "propertyCondition");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "buildingCondition");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "heatingType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "gasType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "waterType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "sewerageType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "internetType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "apartmentBuildingType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "marketType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "roofType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "bathroomArea");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "bathroomsNr");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "bedroomsNr");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "floorType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "windowType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "buildingStandard");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "parkingSalePrice");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "parkingRentPrice");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "garageType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "parkingType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "entryType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "roadType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "balconyArea");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "balconyType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "phoneLineType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "phoneOperator");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "networkType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "elevatorsNr");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "securityType");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "insideHeight");

		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "deposit");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "rentInApartment");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "rentPersonsNr");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "extraCostsM2");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "extraCosts");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "insideMinHeight");
		
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "officeCategory");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "warehouseCategory");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "builtUpArea");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "commonArea");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "officeAreaInOffice");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsClient, "commisionMLS");

		// Remaining fields go into the right details panel.
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsBtnClient, "balcony");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsBtnClient, "garage");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsBtnClient, "ac");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsBtnClient, "furniture");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsBtnClient, "forOffice");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsBtnClient, "security");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsBtnClient, "electricity");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsBtnClient, "threePhasePower");
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), detailsBtnClient, "elevator");

		// The description section holds a single field.
		PropertyLabelFactory.getInstance().createExtendedLabel(getProperty(), descriptionClient, "description");

		
		// layoutForm runs on every resize, so the arrangement is re-chosen from the current width
		// each time the parent changes size.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				layoutForm();
			}
		});
	}

	/**
	 * Delegates to the view on each call rather than caching, so labels built later read whatever
	 * property the view holds then.
	 */
	public Property getProperty() {
		return this.view.getProperty();
	}
	
	/**
	 * Replaces the parent's layout and reattaches all four sections. The arrangement depends on
	 * the parent's width at the moment of the call.
	 */
	private void layoutForm() {

		FormLayout fl = new FormLayout();
		fl.marginRight = 5;
		fl.marginLeft = 5;
		fl.marginTop = 5;
		// FormLayout applies spacing only between control-to-control attachments, not percentage
		// attachments.
		fl.spacing = 7;
		
		parent.setLayout(fl);
		
		FormData fd;

		// SWT.HORIZONTAL: wide parent, all sections side by side; SWT.VERTICAL: narrow parent, sections stacked
		int style = SWT.VERTICAL;		
		// The check is strictly greater. A 1200-pixel parent gets the side-by-side arrangement,
		// while exactly 1100 pixels still stacks.
		if (parent.getSize().x > 1100) {
			style = SWT.HORIZONTAL;
		}
		
		// Offer takes the first quarter of the width, property runs up to half, and details and
		// description share the right half.
		if (style == SWT.HORIZONTAL) {
			fd = new FormData(); 
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(25, 0);
			secOffer.setLayoutData(fd);

			fd = new FormData(); 
			// Attaching to secOffer starts the property section at the offer section's right edge
			// plus the layout spacing.
			fd.left = new FormAttachment(secOffer, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(50, 0);
			secProperty.setLayoutData(fd);

			fd = new FormData();
			// The 7-pixel offset stands in for the spacing, which a 50% attachment would not add
			// on its own.
			fd.left = new FormAttachment(50, 7);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			secDetails.setLayoutData(fd);

			fd = new FormData();
			fd.left = new FormAttachment(50, 7);
			// Description sits under details and stretches to the bottom edge, taking the
			// remaining height of the right half.
			fd.top = new FormAttachment(secDetails, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(100, 0);
			secDescription.setLayoutData(fd);
		}
		else {
			// Stacked mode puts offer and property side by side in the top half-and-half row.
			// Details and description then run full width below them.
			fd = new FormData(); 
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(50, 0);
			secOffer.setLayoutData(fd);

			fd = new FormData(); 
			fd.left = new FormAttachment(secOffer, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			secProperty.setLayoutData(fd);
			
			// The details section must start below whichever top section is taller. Otherwise the
			// taller one would overlap it. computeSize(SWT.DEFAULT, SWT.DEFAULT) asks for the
			// preferred size.
			Control alignTo = this.secOffer;
			if (secProperty.computeSize(SWT.DEFAULT, SWT.DEFAULT).y > secOffer.computeSize(SWT.DEFAULT, SWT.DEFAULT).y) {
				alignTo = this.secProperty;
			}
			
			fd = new FormData(); 
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(alignTo, 0);
			fd.right = new FormAttachment(100, 0);			
			secDetails.setLayoutData(fd);

			fd = new FormData();
			// Full width, below details, and attached to the bottom so it absorbs the leftover
			// height.
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(secDetails, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(100, 0);
			secDescription.setLayoutData(fd);
		}	
	}
	
	/**
	 * Releases the toolkit created by getToolkit, if any.
	 */
	@Override
	public void dispose() {
		if (toolkit != null) {
			toolkit.dispose();
			// Clearing the field means a later getToolkit call creates a new toolkit instead of
			// reusing the disposed one.
			toolkit = null;
		}
	}

	/**
	 * Does nothing; this tab writes no data back.
	 */
	@Override
	public void doSave() {

	}

	/**
	 * Returns true for every editor, so the tab is always shown.
	 */
	@Override
	public boolean isShowTab(IEditorView editor) {

		return true;
	}

	/**
	 * Always returns null, reporting no validation message for this tab.
	 */
	@Override
	public String isValid() {

		return null;
	}

	/**
	 * Empty; no control is given focus when the tab is activated.
	 */
	@Override
	public void setFocus() {

	}

}
