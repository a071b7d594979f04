/*
 * Builds a property-details tab as eleven form sections stacked in the parent, each filled with
 * edit fields looked up by field name and laid out as a two-column grid. createTabControl first
 * creates every section, then sets each client's grid, then adds fields group by group. Some
 * fields are created once per available locale. After that it drops empty sections and, when
 * editable, expands sections that hold data. layoutMainForm gives the parent a fresh FormLayout on
 * every call and is run again on resize, focus and section expansion, so one or two columns follow
 * the current width.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.agencja3000.common.ui.views.tabs.PropertyEditPart;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.AgentEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.DateEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.EditFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.Locale;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Treść zakładki ze szczegółami nieruchomości.
 * 
 */
public class PropertyDetailsEditPart extends PropertyEditPart
{
	@Override
	public void createTabControl(IEditorView editor, Composite parent)
	{
		// Called first: the code below reads getEditor() and getToolkit(), and layoutMainForm
		// reads the parent field, none of which this class sets itself.
		super.createTabControl(editor, parent);
		// True only when an editor exists and is not read-only; it is passed to every section and
		// later decides whether sections get expanded and get expansion listeners.
		boolean twistie = getEditor() != null && !getEditor().isReadOnly();
		// Creation order becomes the order of parent's children, which layoutMainForm follows; in
		// two-column mode sections alternate, so building info goes left, plot info right,
		// facilities left, and so on.
		Section secBuildingInfo = getToolkit().createFormSection(parent, "Informacje o budynku", 2, twistie, false);
		Section secPlotInfo = getToolkit().createFormSection(parent, "Informacje o działce", 2, twistie, false);
		Section secFacilities = getToolkit().createFormSection(parent, "Udogodnienia", 2, twistie, false);
		Section secEquipment = getToolkit().createFormSection(parent, "Wyposażenie", 2, twistie, false);
		Section secParkingPlaces = getToolkit().createFormSection(parent, "Miejsca postojowe", 2, twistie, false);
		Section secBuildingStandard = getToolkit().createFormSection(parent, "Standard budynku", 2, twistie, false);
		Section secApartmentStandard = getToolkit().createFormSection(parent, "Standard mieszkania / domu", 2, twistie, false);
		Section secTransport = getToolkit().createFormSection(parent, "Transport (dojazd)", 2, twistie, false);
		Section secOfferManagement = getToolkit().createFormSection(parent, "Zarządzanie ofertą", 2, twistie, false);
		Section secMoney = getToolkit().createFormSection(parent, "Pieniądze i terminy", 2, twistie, false);
		Section secBusinessData = getToolkit().createFormSection(parent, "Dane biznesowe", 2, twistie, false);

		// Each section client is cast to Composite; field groups below choose their section only
		// by which of these composites they are given.
		Composite buildingInfoComp = (Composite) secBuildingInfo.getClient();
		Composite plotInfoComp = (Composite) secPlotInfo.getClient();
		Composite facilitiesComp = (Composite) secFacilities.getClient();
		Composite equipmentComp = (Composite) secEquipment.getClient();
		Composite parkingPlacesComp = (Composite) secParkingPlaces.getClient();
		Composite buildingStandardComp = (Composite) secBuildingStandard.getClient();
		Composite apartmentStandardComp = (Composite) secApartmentStandard.getClient();
		Composite transportComp = (Composite) secTransport.getClient();
		Composite offerManagementComp = (Composite) secOfferManagement.getClient();
		Composite moneyComp = (Composite) secMoney.getClient();
		Composite businessDataComp = (Composite) secBusinessData.getClient();
		
		

		// One factory is shared by all sections: two columns, 7 px between cells and 7 px margins;
		// equalWidth(false) is applied to it in the loop before each create.
		GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults().numColumns(2).spacing(7, 7).margins(7, 7);
		
		
		
		// ustawienia layoutów dla poszczególnych formantów
		for (Control control : parent.getChildren())
		{
			// Only Section children are changed here; any other child of parent keeps its own
			// layout.
			if (control instanceof Section)
			{
				Section section = (Section) control;
				Composite client = (Composite) section.getClient();
				client.setLayout(layoutFactory.equalWidth(false).create());
				client.setLayoutData(GridDataFactory.fillDefaults().create());
			}
		}

		try
		{
			// Holds the result of createField only for fields that get extra setup after creation;
			// null results skip that setup.
			IEditField editField = null;
			// -----------------------------
			for (Locale locale : Platform5000UI.getDefault().getAvailableLocale())
			{
				// One field per available locale; the last argument is true only when more than
				// one locale exists, so with two locales both copies get true, and with one locale
				// the single copy gets false.
				createField(buildingInfoComp, "objectName", 0, locale, Platform5000UI
				        .getDefault().getAvailableLocale().size() > 1);
			}
			// -----------------------------
			createField(buildingInfoComp, "entresol");
			createField(buildingInfoComp, "basement");
			createField(buildingInfoComp, "attic");
			createField(buildingInfoComp, "levelsNr");
			createField(buildingInfoComp, "undergroundLevelsNr");
			createField(buildingInfoComp, "commonArea");
			createField(buildingInfoComp, "commonAreaPercentage");
			createField(buildingInfoComp, "elevatorsNr");
			// -----------------------------
			for (Locale locale : Platform5000UI.getDefault().getAvailableLocale())
			{
				createField(buildingInfoComp, "floorCapacity", 0, locale, Platform5000UI
				        .getDefault().getAvailableLocale().size() > 1);
			}
			// -----------------------------
			createField(buildingInfoComp, "floorBearingCapacity");
			createField(buildingInfoComp, "insideMinHeight");
			// -----------------------------
			for (Locale locale : Platform5000UI.getDefault().getAvailableLocale())
			{
				createField(buildingInfoComp, "roomHeight", 0, locale, Platform5000UI
				        .getDefault().getAvailableLocale().size() > 1);
			}
			// -----------------------------
			createField(buildingInfoComp, "heightInLight");
			createField(buildingInfoComp, "buildingDepth");
			createField(buildingInfoComp, "officeAreaInOffice");
			createField(buildingInfoComp, "rentAreaType");
            createField(buildingInfoComp, "totalRentArea");
            createField(buildingInfoComp, "totalFloorRentArea");
			createField(buildingInfoComp, "standardFloorArea");
			// -----------------------------
			for (Locale locale : Platform5000UI.getDefault().getAvailableLocale())
			{
				// After creation, the layout data of each locale's field is replaced. It grabs
				// both directions with a width hint of 100, and a height of 64 when editable or SWT.DEFAULT
				// when read-only. If the cast or the layout call fails, the error is
				// only printed and the loop goes on with the next locale.
				editField = createField(buildingInfoComp, "locationDescription", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, locale, Platform5000UI
				        .getDefault().getAvailableLocale().size() > 1);
				// zmienia rozmiar pola z opisem lokalizacji
				if (editField != null) try {
					((EditFieldBase) editField).getLayoutControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(100, getEditor().isReadOnly() ? SWT.DEFAULT : 64).create());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// -----------------------------
			createField(buildingInfoComp, "tenantUnitType");
			createField(buildingInfoComp, "warehouseBuildingNr");
			createField(buildingInfoComp, "cooperativeType");

			
			
			// Plot section fields; the groups that follow each fill one section in the same way.
			createField(plotInfoComp, "plotForm");
			createField(plotInfoComp, "plotTerrainForm");
			createField(plotInfoComp, "fence");
			createField(plotInfoComp, "landRecordsExtract");
            createField(plotInfoComp, "landRecordsPrint");
			createField(plotInfoComp, "localSpatialManagementPlan");
            createField(plotInfoComp, "localSpatialManagementPlanExtract");
            createField(plotInfoComp, "localSpatialManagementPlanPrint");
            createField(plotInfoComp, "landUseConditionsAndDirections");
            createField(plotInfoComp, "landDevelopmentConditions");
            createField(plotInfoComp, "geologicalReasearch");
            createField(plotInfoComp, "basicMap");
            

			
			
			createField(facilitiesComp, "bank");
			createField(facilitiesComp, "swimmingPool");
			createField(facilitiesComp, "shoppingCentre");
			createField(facilitiesComp, "cctv");
			createField(facilitiesComp, "otherFacilities");
			createField(facilitiesComp, "canteen");
			createField(facilitiesComp, "fitness");
			createField(facilitiesComp, "hairdresser");
			createField(facilitiesComp, "newsStand");
			createField(facilitiesComp, "messenger");
			createField(facilitiesComp, "closedComplex");
			createField(facilitiesComp, "postOffice");
			createField(facilitiesComp, "restaurant");

			
			
			createField(equipmentComp, "amfilada");
			createField(equipmentComp, "intercom");
			createField(equipmentComp, "fireplace");
			createField(equipmentComp, "kitchenOpen");
			createField(equipmentComp, "gassOven");
			createField(equipmentComp, "shower");
			createField(equipmentComp, "furniture");
			createField(equipmentComp, "kitchenCupboards");
			createField(equipmentComp, "bath");
			createField(equipmentComp, "petsAllowed");

			
			
			createField(parkingPlacesComp, "garage");
			createField(parkingPlacesComp, "garageType");
			createField(parkingPlacesComp, "parkingPlacesNr");
			createField(parkingPlacesComp, "groundParkingPlacesNr");
			createField(parkingPlacesComp, "parkingPlacesPerArea");
			createField(parkingPlacesComp, "guestParking");
			createField(parkingPlacesComp, "garagePersonal");
			createField(parkingPlacesComp, "garageTir");
			createField(parkingPlacesComp, "parkingType");
			createField(parkingPlacesComp, "parkingRentPrice");
			createField(parkingPlacesComp, "parkingSalePrice");
			createField(parkingPlacesComp, "groundParingRentPrice");

			
			
			createField(buildingStandardComp, "securityType");
			createField(buildingStandardComp, "windowType");
			createField(buildingStandardComp, "roofType");
			createField(buildingStandardComp, "networkType");
			createField(buildingStandardComp, "certificateType");
			createField(buildingStandardComp, "buildingStandard");
			createField(buildingStandardComp, "tradeBuildingType");
			createField(buildingStandardComp, "officeCategory");
            createField(buildingStandardComp, "warehouseCategory");
            createField(buildingStandardComp, "phoneLineType");
            createField(buildingStandardComp, "phoneOperator");
            createField(buildingStandardComp, "bathroomsNr");
            createField(buildingStandardComp, "bathroomType");
            createField(buildingStandardComp, "bedroomsNr");
            for (Locale locale : Platform5000UI.getDefault().getAvailableLocale()) 
            {
                // Per-locale field inside the building-standard section, with the same
                // locale-count flag as the other localized fields.
                createField(buildingStandardComp, "columnsGrid", 0, locale, Platform5000UI.getDefault().getAvailableLocale().size() > 1);
            }
            createField(buildingStandardComp, "insideHeight");
            createField(buildingStandardComp, "installationType");
            createField(buildingStandardComp, "temperatureControl");
            createField(buildingStandardComp, "switchboard");
            createField(buildingStandardComp, "smokeMoveDetector");
            createField(buildingStandardComp, "ac");
            createField(buildingStandardComp, "accessControl");
            createField(buildingStandardComp, "lightProduction");
            createField(buildingStandardComp, "monitoring");
            createField(buildingStandardComp, "liftedFloors");
            createField(buildingStandardComp, "suspendedCeiling");
            createField(buildingStandardComp, "socialRoom");
            createField(buildingStandardComp, "security");
            createField(buildingStandardComp, "lighting");
            createField(buildingStandardComp, "openableWindows");
            createField(buildingStandardComp, "serverRoom");
            createField(buildingStandardComp, "network");
            createField(buildingStandardComp, "buildingManagementSystem");
            createField(buildingStandardComp, "partitions");
            createField(buildingStandardComp, "skylights");
            createField(buildingStandardComp, "sprinklers");
            createField(buildingStandardComp, "ventilation");

			
			
			createField(apartmentStandardComp, "balconyArea");
			createField(apartmentStandardComp, "balconyType");
			createField(apartmentStandardComp, "bathroomArea");
			createField(apartmentStandardComp, "floorType");
			createField(apartmentStandardComp, "apartmentCompositionType");
			createField(apartmentStandardComp, "apartmentSituatedType");
			createField(apartmentStandardComp, "maisonette");


			
			createField(transportComp, "crossDock");
			createField(transportComp, "entryFromLevel0");
			createField(transportComp, "entryFromLevel1");
			createField(transportComp, "maneuveringSquare");
			createField(transportComp, "ramp");
			createField(transportComp, "railwaySiding");
			createField(transportComp, "entryType");
			createField(transportComp, "gates");
			createField(transportComp, "gatesPerArea");
			createField(transportComp, "loadingDocks");
			createField(transportComp, "loadingDocksPerArea");
			createField(transportComp, "roadType");


			
			createField(offerManagementComp, "agreementDate");
			createField(offerManagementComp, "loginAgreement");
			// Kept so an info decoration can be added; the cast assumes the field built for
			// saledDate is a DateEditField, and the hint is added only in editable mode.
			editField = createField(offerManagementComp, "saledDate");
			// dodanie dymku "info" przy polu "Oferta sprzedana"
			if (editField != null && !getEditor().isReadOnly()) 
				getToolkit().createDecorationInfo(((DateEditField)editField).getControl(), 
						"Zaznaczenie pola \"Oferta sprzedana\" nie ma wpływu na eksport do internetu i służy jedynie" +
						"\ndo celów wewnętrznych agencji. O tym czy oferta jest eksportowana" +
						"\nna portale mówi pole \"Wyślij do internetu\"." +
						"\n\nPodgląd eksportowanych ofert można znaleźć w menu \"Narzędzia\".", 
						SWT.RIGHT | SWT.TOP);
			// konfiguracja pola brokera
			editField = createField(offerManagementComp, "broker");
			// Switches the agent field for broker into broker-only mode; the cast assumes
			// createField returned an AgentEditField for this name.
			if (editField != null) ((AgentEditField)editField).setBrokerOnly(true);
			createField(offerManagementComp, "commisionMLS");
            createField(offerManagementComp, "keys");
            createField(offerManagementComp, "landRegister");
            createField(offerManagementComp, "ownershipBase");
            createField(offerManagementComp, "marketType");
			
			// money ------------------------------------------------
			createField(moneyComp, "budgetFitOutPrice");
			createField(moneyComp, "budgetFitOutPriceM2");
			createField(moneyComp, "deposit");
			createField(moneyComp, "extraCosts");
			createField(moneyComp, "extraCostsM2");
			for (Locale locale : Platform5000UI.getDefault().getAvailableLocale()) 
            {
				// Localized description of extra costs, one field per available locale.
				createField(moneyComp, "extraCostsDesc", 0, locale, Platform5000UI
                        .getDefault().getAvailableLocale().size() > 1);
            }
			createField(moneyComp, "officeRentPrice");
			createField(moneyComp, "officeRentPriceM2");
			createField(moneyComp, "refrigeratorRentPrice");
			createField(moneyComp, "refrigeratorRentPriceM2");
			createField(moneyComp, "renounceValue");
			createField(moneyComp, "rentInApartment");
			createField(moneyComp, "tradeAreaRentPrice");
			createField(moneyComp, "tradeAreaRentPriceM2");
			createField(moneyComp, "warehouseRentPrice");
			createField(moneyComp, "warehouseRentPriceM2");
			createField(moneyComp, "auctionDeposit");
			createField(moneyComp, "minimalRentalDuration");
			createField(moneyComp, "minimalRentUnit");
			for (Locale locale : Platform5000UI.getDefault().getAvailableLocale()) 
            {
				createField(moneyComp, "paymentInMeters", 0, locale, Platform5000UI
                        .getDefault().getAvailableLocale().size() > 1);
            }
			for (Locale locale : Platform5000UI.getDefault().getAvailableLocale()) 
            {
				createField(moneyComp, "paymentInRent", 0, locale, Platform5000UI
                        .getDefault().getAvailableLocale().size() > 1);
            }
			createField(moneyComp, "vacateMonthsCount");
            createField(moneyComp, "rentedFrom");
            createField(moneyComp, "rentPersonsNr");
			createField(moneyComp, "subhire");
			createField(moneyComp, "tender");
			createField(moneyComp, "tenderDate");
			createField(moneyComp, "withoutCommission");
			
			// dane biznesowe ------------------------------------------------
			createField(businessDataComp, "distanceFromCentre");
			createField(businessDataComp, "coverageArea10min");
			createField(businessDataComp, "coverageArea20min");
			createField(businessDataComp, "coverageArea40min");
			
		}
		catch (FieldException e)
		{
			// Any exception stops the remaining createField calls but is only printed, so the
			// method still removes empty sections and lays out the fields built so far.
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		// usunięcie pustych sekcji z widoku
		removeEmptySections(parent);
		
		
		// dodanie listenerów do sekcji, które zawierają obsługę layoutu
		if (twistie) {
			// Only in editable mode; sections that already hold data start expanded, and each
			// section then gets a listener.
			expandSectionsWithFilledFields(parent);
			for (Control control : parent.getChildren()) {
				if (control instanceof Section) {
					Section section = (Section)control;
					// Expanding or collapsing changes a section's height, so both layout passes
					// run again to move the sections attached below it.
					section.addExpansionListener(new ExpansionAdapter() {
						@Override
						public void expansionStateChanged(ExpansionEvent e) {
							layoutMainForm();
							layoutForm();
						}
					});
				}
			}
		}
		
				
		
		// Runs only over the sections left after removeEmptySections, adapting each client to the
		// toolkit and painting borders for it.
		for (Control control : parent.getChildren())
		{
			if (control instanceof Section)
			{
				Section section = (Section) control;
				Composite client = (Composite) section.getClient();
				getToolkit().adapt(client);
				getToolkit().paintBordersFor(client);
			}
		}
		
		// Initial placement; the resize listener repeats it so crossing the 1000 px width switches
		// between one and two columns.
		layoutMainForm();
		parent.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				layoutMainForm();
				layoutForm();
			}
		});
		
	}
	
	
		
	
	/**
	 * Formatuje wygląd formularza w zależności od jego rozmiaru.
	 */
	protected void layoutMainForm() {
		// Without a parent the method does nothing.
		if (parent == null) return;
		// A new FormLayout with 5 px margins and 7 px spacing replaces the parent's layout on
		// every call.
		FormLayout fl = new FormLayout();
		fl.marginLeft = 5;
		fl.marginBottom = 5;
		fl.marginRight = 5;
		fl.marginTop = 5;
		fl.spacing = 7;
		parent.setLayout(fl);
		FormData fd = null;
		// The style value only marks the column mode: a width of 1200 gives two columns
		// (H_SCROLL), a width of exactly 1000 gives one (V_SCROLL).
		int style = (parent.getSize().x > 1000) ? SWT.H_SCROLL : SWT.V_SCROLL;
		if (style == SWT.H_SCROLL) { // dwie kolumny
			Section lastLeft = null;
			Section lastRight = null;
			boolean isLeft = false;
			int i =  0;
			for (Control control : parent.getChildren()) {
				if (control instanceof Section) {
					// i counts sections only, so i = 0 is left, 1 right, 2 left; non-Section
					// children are skipped.
					isLeft = (i + 1) % 2 != 0;
					Section section = (Section)control;
					fd = new FormData();
					// A section attaches under the last section of its own column, or to the top
					// when it is the first there; the two columns grow independently.
					if (lastLeft != null && isLeft) fd.top = new FormAttachment(lastLeft, 0); 
					else if (lastRight != null && !isLeft) fd.top = new FormAttachment(lastRight, 0);
					else fd.top = new FormAttachment(0, 0);
					// Left column spans 0 to 50 percent of the width, right column 51 to 100
					// percent.
					fd.left = new FormAttachment((isLeft) ? 0 : 51, 0);
					fd.right = new FormAttachment((isLeft) ? 50 : 100, 0);
					section.setLayoutData(fd);
					if (isLeft) lastLeft = section; else lastRight = section;
					i++;
				}
			}
		} else { // jedna kolumna
			Section last = null;
			// Single column: each section spans the full width and attaches under the previous
			// one.
			for (Control control : parent.getChildren()) {
				if (control instanceof Section) {
					Section section = (Section)control;
					fd = new FormData();
					if (last != null) fd.top = new FormAttachment(last, 0);
					else fd.top = new FormAttachment(0, 0);
					fd.left = new FormAttachment(0, 0);
					fd.right = new FormAttachment(100, 0);
					section.setLayoutData(fd);
					last = section;
				}
			}
		}
	}
	
	
	@Override
	public void setFocus()
	{
		// Re-runs both layout passes so the column mode matches the current width when the tab
		// gets focus.
		layoutMainForm();
		layoutForm();
	}

		
	@Override
	public boolean isShowTab(IEditorView editor) {
		// The tab is shown for any editor.
		return true;
	}


}
