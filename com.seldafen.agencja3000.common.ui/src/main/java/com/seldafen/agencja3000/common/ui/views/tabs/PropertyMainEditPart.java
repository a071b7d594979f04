/*
 * Builds the main edit tab for a property offer. createTabControl creates five form sections and
 * fills them with fields bound to the current property, using createField and custom TextEditField
 * subclasses, then lays out the sections and wires listeners. Field references kept in instance
 * fields let later code react to changes: the location drives the street's city and the province
 * text, the price fields feed the editor's sale/rent flags and the per-square-metre recount
 * listeners, and the floor fields are checked in isValid. layoutMainForm places the sections and
 * runs again on resize and focus, while a DAO listener added in createTabControl is removed in
 * dispose.
 */
package com.seldafen.agencja3000.common.ui.views.tabs;

import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.common.ui.events.RecountPriceListener;
import com.seldafen.agencja3000.common.ui.events.RecountPricesListener;
import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyLabel;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.DictionaryEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.EditFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.FieldChanged;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.FieldChangedListener;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.LocationEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.PriceEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.StreetEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.TextEditField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.Date;
import java.util.Locale;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Zakładka z główną edycją oferty. 
 * Składa się z pięciu sekcji. 
 * <ul>
 * <li>Parametry oferty</li>
 * <li>Opcje udostępniania</li>
 * <li>Parametry nieruchomości</li>
 * <li>Szczegóły</li>
 * <li>Opis</li>.
 * </ul>
 */
public class PropertyMainEditPart extends PropertyEditPart implements IEditorTab, FieldChangedListener {
	
	/** Sekcja z opisem nieruchomości */
	private Section secDescription;
	/** Sekcja ze szczegółami nieruchomości */
	private Section secDetails;
	/** Sekcja z atrybutami nieruchomości */
	private Section secProperty;
	/** sekcja z parametrami oferty */
	private Section secOffer;
	
	/** sekcja związana ze wskazaniem czy ogłoszenie publikować na stronach internetowych */
	private Section secExport;
	/**
	 * Pole ulicy
	 */
	private StreetEditField fStreet;
	/**
	 * Pole z umiejscowieniem nieruchomości - kraj-voivodship-city-distric-subdistrict
	 */
	private LocationEditField fLocation;
	/**
	 * Pole z ceną sprzedaży
	 */
	private PriceEditField fSalePrice;
	
	/**
	 * Pole z ceną metra sprzedaży
	 */
	private PriceEditField fSalePriceM2;
	
	/**
	 * Pole z ceną wynajmu
	 */
	private PriceEditField fRentPrice;
	
	/**
	 * Pole z ceną metra wynajmu
	 */
	private PriceEditField fRentPriceM2;
	
	/**
	 * Pole z województwem - pochodna lokalizacji nieruchomości
	 */
	private TextEditField fProvinceLocation;
	
	/** Pole liczby pięter */
	private IEditField fFloorsNr;
	
	/** Pole piętra */
	private IEditField fFloor;
	
	/**
	 * Field bound to "sendToInternet" in the export section; its modify listener reverts a change
	 * made without the export permission, and the DAO listener reloads it after outside updates.
	 */
	private IEditField fSentToInternet;
	
	/**
	 * Field bound to "offerBank"; it is disabled without the offer bank permission and is reloaded
	 * by the DAO listener like fSentToInternet.
	 */
	private IEditField fOfferBank;
	
	/**
	 * Field bound to "highlight"; every change made by the user runs through a server-side check,
	 * a confirmation and a server call, and is reverted on any refusal.
	 */
	private IEditField fHighlight;
	
	/** Nasłuchiwanie zmian oferty w DAO, usuwane w dispose */
	private PlatformEventListener platformEventListener;
	
	/**
	 * Create contents of the tab control 
	 * @param editor 
	 * @param parent 
	 */
	@Override
	public void createTabControl(IEditorView editor, Composite parent) {
		// The base setup runs first; everything below uses getToolkit(), manager and getProperty()
		// after it.
		super.createTabControl(editor, parent);
		// Sections are created in this order on the same parent; the loop after the try block
		// adapts every Section child of parent, and layoutMainForm attaches them to each other by
		// reference.
		secOffer = getToolkit().createFormSection(parent, "Parametry oferty", 2, false, false);
		secExport = getToolkit().createFormSection(parent, "Opcje udost\u0119pniania", 2, false, false);
		secProperty = getToolkit().createFormSection(parent, "Parametry nieruchomo\u015bci", 2, false, false);
		secDetails = getToolkit().createFormSection(parent, "Szczeg\u00f3\u0142y oferty", 2, false, false);
		secDescription = getToolkit().createFormSection(parent, "Opis oferty", 2, false, false);
		Composite offerComp = (Composite)secOffer.getClient();
		Composite exportComp = (Composite)secExport.getClient();
		Composite propertyComp = (Composite)secProperty.getClient();
		Composite descriptionComp = (Composite)secDescription.getClient();
		Composite detailsParentComp = (Composite)secDetails.getClient();
		// One factory is shared by the offer and export clients, so both get two columns with
		// 7-pixel spacing and margins; equalWidth(false) lets the label column stay narrower than
		// the value column.
		GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults().numColumns(2).spacing(7, 7).margins(7, 7);
		offerComp.setLayout(layoutFactory.equalWidth(false).create());
		offerComp.setLayoutData(GridDataFactory.fillDefaults().create());
		exportComp.setLayout(layoutFactory.equalWidth(false).create());
		exportComp.setLayoutData(GridDataFactory.fillDefaults().create());
		
		// The details client is split into two equal-width columns: detailsComp holds the
		// condition and utility fields, detailsBtnComp the balcony through elevator fields.
		detailsParentComp.setLayout(new GridLayout(2, true));
		detailsParentComp.setLayoutData(GridDataFactory.fillDefaults().create());
		Composite detailsComp = getToolkit().createComposite(detailsParentComp);
		detailsComp.setLayout(new GridLayout(2, false));
		detailsComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		Composite detailsBtnComp = getToolkit().createComposite(detailsParentComp);
		detailsBtnComp.setLayout(new GridLayout(2, false));
		detailsBtnComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		// A FieldException from field creation skips the rest of the form and shows an error
		// asynchronously; the section adaptation, layout and listener registration after the catch
		// still run.
		try {
			IEditField editField = null;
			// Read-only source field: the stored code is looked up in SourceList and shown by its
			// toString when found, otherwise as the raw code; a null value yields no control at
			// all.
			new TextEditField(offerComp, manager.getField("offerSource"), getProperty(), SWT.READ_ONLY, true) {
				@Override
				public Control createControl(Composite parent) {
					if(getValueFromObject() != null)
					{
						String txt = (String)getValueFromObject();
						Source src = SourceList.getInstance().get(txt);
						if(src != null)
							txt = src.toString();
						return new MReadOnlyValue(parent, txt);
					}
					return null;
				}
				
			};
			// The agency is resolved through the source agency DAO, which needs both the offer
			// source and the login; any exception while reading the source is treated as no
			// source, and then no control is created.
			new TextEditField(offerComp, manager.getField("sourceAgencyLogin"), getProperty(), SWT.READ_ONLY, true) {
				@Override
				public Control createControl(Composite parent) {
					String offerSource = null; 
					try
					{
						offerSource = PropertyMainEditPart.this.getProperty().getOfferSource();
					}
					catch(Exception e)
					{
						offerSource = null;
					}
					if(getValueFromObject() != null && offerSource != null)
					{
						String txt = (String)getValueFromObject();
						SourceAgency sa = Platform5000UI.getDefault().getSourceAgencyDAO().getSourceAgency(offerSource, txt);
						if(sa != null)
							txt = sa.toString();
						return new MReadOnlyValue(parent, txt);
					}
					return null;
				}
				
			};
			new TextEditField(offerComp, manager.getField("oryginalId"), getProperty(), SWT.READ_ONLY, true);
			// The original secondary id is shown only when it differs from the current secondary
			// id.
			if(!getProperty().getSecondaryId().equals(getProperty().getOriginalSecondaryId()))
				new TextEditField(offerComp, manager.getField("originalSecondaryId"), getProperty(), SWT.READ_ONLY, true);
			// The creation date is never editable: in read-only mode it is a formatted label,
			// otherwise a disabled, non-editable Text with the date formatted by DatePreference; a
			// value that is not a Date gives empty text.
			new TextEditField(offerComp, manager.getField("createDate"), getProperty(), SWT.READ_ONLY, getEditor().isReadOnly())
			{

				@Override
				public Control createControl(Composite parent) {
					String txt = "";
					if(getValueFromObject() != null && getValueFromObject() instanceof Date)
						txt = DatePreference.getDefault().getDate((Date)getValueFromObject());
					if(isReadOnly())
						return new MReadOnlyValue(parent,txt);
					else
					{
						Text t = (Text)super.createControl(parent);
						t.setText(txt);
						t.setEnabled(false);
						t.setEditable(false);
						return t;
					}
				}
				
			};
			// The update date is registered so the form writes it back. The field keeps its own
			// Date in value instead of parsing the text; the "!" button sets it to the current
			// time, getValue returns it and updateObject stores it on the Offer.
			registerField(new TextEditField(offerComp, manager.getField("updateDate"), getProperty(), SWT.READ_ONLY, getEditor().isReadOnly()){
				// Read from the property when the control is created and replaced by the button;
				// stays null when the property has no date.
				private Date value;
				private Button button;
			
				
				@Override
				public Control createControl(Composite parent) {
					if(getValueFromObject() != null && getValueFromObject() instanceof Date)
						value = (Date)getValueFromObject();
					
					if(isReadOnly())
					{	
										
						// In read-only mode no control is shown when no update date is set.
						return value != null ? new MReadOnlyValue(parent, DatePreference.getDefault().getDate(value)) : null;
					}
					else
					{
						// The Text and the button share a two-column composite; layoutControl is
						// set to that composite so the form lays out the pair, not only the Text.
						Composite c = MFormUtils.getToolkit().createComposite(parent);
						GridLayout gl = new GridLayout(2, false);
						gl.marginLeft = 0; gl.marginHeight = 1; gl.marginWidth = 1; gl.marginRight = 1; gl.marginTop = 1; gl.marginBottom = 1;
						c.setLayout(gl);
						final Text t = (Text)super.createControl(c);
						if(value != null)
							t.setText(DatePreference.getDefault().getDate(value));
						t.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
						button = new Button(c, SWT.NONE);
						button.setText("!");
						button.setToolTipText("Ustaw aktualn\u0105 dat\u0119 jako dat\u0119 uaktualnienia");
						button.setLayoutData(GridDataFactory.swtDefaults().hint(18, 18).create());
						button.addSelectionListener(new SelectionAdapter() {

							public void widgetSelected(SelectionEvent e) {
								// Only value and the shown text change here; the property itself
								// gets the date later through updateObject.
								value = new Date();
								t.setText(DatePreference.getDefault().getDate(value));
							}
							
						});
						layoutControl = c;
						return t;
					}
				}

				public Object getValue() {
					return value;
				}

				@Override
				public boolean updateObject() {
					// For an Offer the kept Date is written directly, null included; any other
					// object falls back to the base update.
					if(getObject() != null && getObject() instanceof Offer)
					{
						((Offer)getObject()).setUpdateDate(value);
						return true;
					}
					else
					return super.updateObject();
				}

				@Override
				public void setEnabled(boolean enabled) {
					// The date button follows the enabled state of the field.
					button.setEnabled(enabled);
					super.setEnabled(enabled);
				}
				
			});
		
			// Bound to the same "location" field as fLocation but shows only the name of the
			// location's PROVINCE ancestor and is never editable. The location modify listener
			// below rewrites its text, so a picked district whose parent chain holds a province
			// shows that province.
			fProvinceLocation = new TextEditField(offerComp, manager.getField("location"), getProperty(), SWT.READ_ONLY, getEditor().isReadOnly())
			{

				@Override
				public Control createControl(Composite parent) {
					if(isReadOnly())
					{
						Location location = (Location)getValueFromObject();
						if(location != null && location.getParent(LocationType.PROVINCE) != null)
						{
							return new MReadOnlyValue(parent, location.getParent(LocationType.PROVINCE).getName());
						}
						else return null;
					}
					else
					{
						Text t = (Text)super.createControl(parent);
						t.setEnabled(false);
						t.setEditable(false);
						Location location = (Location)getValueFromObject();
						if(location != null && location.getParent(LocationType.PROVINCE) != null)
						{
							t.setText(location.getParent(LocationType.PROVINCE).getName());
						}
						else t.setText("");
						return t;
					}
				}
				
				// The label text is replaced with the province caption; in read-only mode the
				// label is left out when there is no province, so no label appears without a
				// value.
				@Override
				protected Control createLabel() {
					if(isReadOnly())
					{
						Location location = (Location)getValueFromObject();
						if(location != null && location.getParent(LocationType.PROVINCE) != null)
						{
							label = super.createLabel();
							((MReadOnlyLabel)label).setText("Wojew\u00f3dztwo:");
							return label;
						}
						else return null;
					}
					else
					{
						label = super.createLabel();
						((Label)label).setText("Wojew\u00f3dztwo:");
						return label;
					}
				}
			};
			// Failures while building the location field are only logged so the rest of the offer
			// section is still built; fLocation may then stay null, which assignCityToStreet
			// allows.
			try
			{
				fLocation =(LocationEditField)createField(offerComp,"location");
				if(!getEditor().isReadOnly())
				{
					fLocation.getLocationControl().setAllowedTypes(LocationType.PROPERTY_LOCATION_TYPES);
					fLocation.addModifyListener(new FieldChangedListener() {

						// On each location change the street field gets the new city first, then
						// the province text is rewritten; the cast to Text holds because in
						// editable mode the province createControl returns a Text.
						public void fieldChanged(FieldChanged event) {
							assignCityToStreet();
							Location location = fLocation.getLocation();
							if(location != null && location.getParent(LocationType.PROVINCE) != null)
								((Text)fProvinceLocation.getControl()).setText(location.getParent(LocationType.PROVINCE).getName());
							else
								((Text)fProvinceLocation.getControl()).setText("");
						}
					});
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// fStreet must exist before assignCityToStreet runs, so the street field is created
			// after the location field.
			editField = createField(offerComp, "street");
			if(editField != null)
			{
				fStreet = (StreetEditField)editField;			
			}
			
			// Gives the street field its starting city from the location loaded with the property.
			assignCityToStreet();
			
			editField = createField(offerComp, "alternateStreet");
			if(editField != null && !getEditor().isReadOnly())
			{
				getToolkit().createDecorationInfo(((TextEditField)editField).getControl(), "Wype\u0142nione pole eksportowane jest na portale internetowe zamiast ulicy.", SWT.RIGHT | SWT.TOP);
			}
			// The price fields are kept for the sale/rent flags in fieldChanged and for the
			// recount listeners added in addRecountPriceAndAreaHandler.
			editField = createField(offerComp, "salePrice");
			if(editField != null)
			{
				fSalePrice = (PriceEditField)editField;
			}
			editField = createField(offerComp, "rentPrice");
			if(editField != null)
			{
				fRentPrice = (PriceEditField)editField;
			}
			editField=createField(offerComp, "salePriceM2");
			if(editField != null)
				fSalePriceM2 = (PriceEditField)editField;
			editField = createField(offerComp, "rentPriceM2");
			if(editField != null)
			{
				fRentPriceM2 = (PriceEditField)editField;
			}
			createField(offerComp,"priceNegotiable");
			editField = createField(offerComp,"actualAgent");
			try
			{
				// The agent field is disabled without the owner-change permission; if the
				// permission check throws, it is only logged and the field stays enabled.
				if(editField != null && !Platform5000UI.can(ActivityList.PROPERTY_OWNER_CHANGE, getProperty()))
				{
					((EditFieldBase)editField).setEnabled(false);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// The label is aligned to the top so it lines up with the decorated control.
			editField=createField(offerComp,"offerState");
			if(editField != null && !getEditor().isReadOnly())
			{
				GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(((DictionaryEditField) editField).getLabel());
				getToolkit().createDecorationInfo(((DictionaryEditField)editField).getControl(),
				"Status oferty nie ma wp\u0142ywu na eksport do internetu i s\u0142u\u017cy jedynie\n" +
				"do cel\u00f3w wewn\u0119trznych agencji. O tym czy oferta jest eksportowana\n" +
				"na portale m\u00f3wi pole \"Wy\u015blij do internetu\".\n\n" +
				"Podgl\u0105d eksportowanych ofert mo\u017cna znale\u017a\u0107 w menu \"Narz\u0119dzia\".");
			}
			createField(offerComp,"exclusivenessDate");
			// The investment field is added when the client is offline or when the investment
			// manager reports investments.
			if(Platform5000UI.getDefault().isOffline() || Platform5000UI.getDefault().getInvestmentManager().hasInvestments())
			{
				createField(offerComp,"investment");
			}
			
			// Kept so that its permission listener and the DAO listener can reach it.
			fSentToInternet = createField(exportComp, "sendToInternet");
			if(!getEditor().isReadOnly() && fSentToInternet != null)
			{
				fSentToInternet.addModifyListener(new FieldChangedListener() {

					public void fieldChanged(FieldChanged event) 
					{
						// Without the export permission the change is undone by reloading the
						// field from the property before the warning is shown; with the permission
						// nothing else happens here.
						if(!Platform5000UI.can(ActivityList.EXPORT_TO_INTERNET, getProperty()))
						{
							fSentToInternet.updateField();
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Wy\u015blij do internetu", "Oferta nie mo\u017ce by\u0107 oznaczona do wysy\u0142ki - brak uprawnie\u0144.");		
							return;
						}
						
					}
				});
			}
			// The highlight sequence records a usage statistic, asks the DAO whether the change is
			// allowed, asks the user to confirm, performs the change, reports the result and
			// refreshes the list. Each refusal, cancel or failure calls updateField to restore the
			// value held by the property.
			fHighlight = createField(exportComp, "highlight");
			if(!getEditor().isReadOnly() && fHighlight != null)
			{
				fHighlight.addModifyListener(new FieldChangedListener() {

					public void fieldChanged(FieldChanged event) 
					{
						try
						{
							// A failure to record the usage statistic is only logged and does not
							// stop the highlight.
							Platform5000UI.getDefault().getUsageStatsDAO().put("property_highlight");
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						try
						{
							// The check refuses by throwing PlatformDataException or
							// AuthorizationException; the exception's message is shown to the
							// user.
							Platform5000UI.getDefault().getPropertyDAO().canHighlightOfferWithOfertyNet(getProperty(), (Boolean)fHighlight.getValue());
						}
						catch(PlatformDataException e)
						{
							fHighlight.updateField();
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Wyr\u00f3\u017cnienie oferty", e.getMessage());
							return;							
						}
						catch(AuthorizationException e)
						{
							fHighlight.updateField();
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Wyr\u00f3\u017cnienie oferty", e.getMessage());
							return;							
						}
						// The question depends on the new value: true asks whether to add the
						// highlight, false whether to remove it.
						String message = (Boolean)fHighlight.getValue() ? "Czy na pewno wyr\u00f3\u017cni\u0107 ofert\u0119?" : "Czy na pewno zdj\u0105\u0107 wyr\u00f3\u017cnienie z oferty?";
						if(!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Wyr\u00f3\u017cnienie", message))
						{
							fHighlight.updateField();
							return;
						}
						try
						{
							// A true result is reported as highlighted, false as removed; a
							// PlatformException restores the field and shows its message.
							boolean result = Platform5000UI.getDefault().getPropertyDAO().highlightOfferWithOfertyNet(getProperty(), (Boolean)fHighlight.getValue());
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),  "Wyr\u00f3\u017cnienie oferty", result ? "Poprawnie wyr\u00f3\u017cniono ofert\u0119" : "Wyr\u00f3\u017cnienie zosta\u0142o usuni\u0119te");
						}
						catch(PlatformException e)
						{
							fHighlight.updateField();
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Wyr\u00f3\u017cnienie oferty", e.getMessage());
							return;
						}
						// The property list view is refreshed only after a successful change.
						RefreshListHandler.refresh("com.seldafen.agencja3000.property.list");
						
					}
				});
			}
			

			// The offer bank field is disabled without the offer bank permission; the permission
			// is checked even in read-only mode.
			fOfferBank = createField(exportComp, "offerBank");
			if(fOfferBank != null && !Platform5000UI.can(ActivityList.PROPERTY_OFFERBANK, getProperty()))
			{
				((EditFieldBase)fOfferBank).setEnabled(false);
			}
			createField(exportComp, "sendGeolocation");
			
			//link to additional export settings, only with Pro installed and in edit mode
			if(Platform5000UI.getDefault().isProInstalled() && !getEditor().isReadOnly())
			{
				// The link runs the export settings command; any exception from executeWithChecks,
				// such as an undefined, disabled or unhandled command, is only logged.
				Link exportSettingsLink = new Link(exportComp, SWT.NONE);
				exportSettingsLink.setText("<a>dodatkowe opcje udost\u0119pniania</a>");
				exportSettingsLink.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent e) {
						ICommandService s = PlatformUI.getWorkbench().getService(ICommandService.class);
						try {
							s.getCommand("agencja3000.export.settings").executeWithChecks(new ExecutionEvent());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
				// Spans both columns and sits in the bottom-right corner of the export section.
				exportSettingsLink.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(GridData.END, GridData.END).create());
			}
			createField(propertyComp,"commercialType");
			createField(propertyComp,"officeType");
			createField(propertyComp,"plotType");
			createField(propertyComp,"residenceArea");
			createField(propertyComp,"livingArea");
			createField(propertyComp,"builtUpArea");
			createField(propertyComp,"plotArea");
			createField(propertyComp,"availableArea");
			createField(propertyComp,"availableOfficeArea");
			createField(propertyComp,"totalArea");
			createField(propertyComp,"roomsNr");
			createField(propertyComp,"placesNr");
			// The floor fields are kept so isValid can compare floor with number of floors.
			fFloorsNr = createField(propertyComp, "floorsNr");
			fFloor = createField(propertyComp, "floor");
			createField(propertyComp,"length");
			createField(propertyComp,"width");
			createField(propertyComp,"ownershipType");
			createField(propertyComp,"buildingType");
			createField(propertyComp,"buildingMaterial");
			createField(propertyComp,"kitchenType");
			createField(propertyComp,"buildYear");
			// Each multilingual field gets one field per available locale; the last argument is
			// true only when more than one locale exists, so with two locales two rentalDuration
			// fields are created with it set.
			for(Locale locale : Platform5000UI.getDefault().getAvailableLocale())
				createField(propertyComp, "rentalDuration", 0, locale, Platform5000UI.getDefault().getAvailableLocale().size() > 1);
			for(Locale locale : Platform5000UI.getDefault().getAvailableLocale())
				createField(propertyComp, "vacatedFrom", 0, locale, Platform5000UI.getDefault().getAvailableLocale().size() > 1);
			for(Locale locale : Platform5000UI.getDefault().getAvailableLocale())
				createField(propertyComp, "advertisementText", 0, locale, Platform5000UI.getDefault().getAvailableLocale().size() > 1);
					
			//kolumna szczegółów
			createField(detailsComp,"phoneLinesNr");
			createField(detailsComp,"propertyCondition");
			createField(detailsComp,"buildingCondition");
			createField(detailsComp,"heatingType");
			createField(detailsComp,"gasType");
			createField(detailsComp,"waterType");
			createField(detailsComp,"sewerageType");
			createField(detailsComp,"internetType");
			createField(detailsComp,"apartmentBuildingType");
			
			createField(detailsBtnComp,"balcony");
			createField(detailsBtnComp,"forOffice");
			createField(detailsBtnComp,"electricity");
			createField(detailsBtnComp,"threePhasePower");
			createField(detailsBtnComp,"elevator");
			for(Locale locale : Platform5000UI.getDefault().getAvailableLocale())
			{
				// The description is multi-line, wrapping and vertically scrolling, with one field
				// per locale.
				editField = createField(descriptionComp,"description", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, locale, Platform5000UI.getDefault().getAvailableLocale().size() > 1);
				if(editField != null)
				{
					try
					{
						// With a single locale the label is excluded from layout so the text area
						// has both columns; the area then spans two columns, grabs space, and gets
						// a 128-pixel height hint in edit mode or its default height in read-only
						// mode.
						if(Platform5000UI.getDefault().getAvailableLocale().size() <= 1)
							((EditFieldBase)editField).getLabel().setLayoutData(GridDataFactory.fillDefaults().exclude(true).span(2, 1).create());
						
						((EditFieldBase)editField).getLayoutControl().setLayoutData(
								GridDataFactory.fillDefaults().span(2, 1).grab(true, true).hint(100, getEditor().isReadOnly() ? SWT.DEFAULT : 128).create());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				editField = createField(descriptionComp,"additionalDescription", 0, locale, Platform5000UI.getDefault().getAvailableLocale().size() > 1);
			}
			// Once all description fields exist, the client is given its grab and hint, then
			// packed and laid out again so the sizes include every field.
			descriptionComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(100, 128).create());
			descriptionComp.pack();
			descriptionComp.layout(true);
		}
		catch(FieldException e)
		{
			e.printStackTrace();
			new ErrorMessage("B\u0142\u0105d tworzenia formularza edycji oferty! ", e).showAssync();
		}
		
		// Every Section child of parent gets its client adapted to the form toolkit with painted
		// borders, including sections whose fields failed to build.
		for(Control control : parent.getChildren())
			if(control instanceof Section)
			{
				Section section = (Section)control;
				Composite client = (Composite)section.getClient();
				getToolkit().adapt(client);
				getToolkit().paintBordersFor(client);
			}
		// The first layout runs here and again on every resize of parent, since layoutMainForm
		// picks its arrangement from the current width.
		layoutMainForm();
		layoutForm();
		parent.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				layoutMainForm();
				layoutForm();
			}
		});
		// Only updates to this same property matter. The refresh is posted with asyncExec so the
		// widgets are touched on the UI thread. It is skipped while the editor is dirty, so
		// unsaved edits in the export and offer bank fields are not overwritten. It is removed in
		// dispose.
		Platform5000UI.getDefault().getPropertyDAO().addPlatformEventListener(platformEventListener = new PlatformEventListener() {
			
			public void onUpdate(Object object) 
			{
				if(getEditor() != null && getProperty() != null)
				{
					if(getProperty().equals(object) && getSite() != null)
					{
						getSite().getShell().getDisplay().asyncExec(new Runnable() {
							
							public void run() {
								if(!getEditor().isDirty())
								{
									if(fSentToInternet != null)
										fSentToInternet.updateField();
									if(fOfferBank != null)
										fOfferBank.updateField();
								}
									
							}
						});
					}
				}
			}
			
			// Inserts and deletes are ignored; only updates of this property matter.
			public void onInsert(Object object) 
			{}
			
			public void onDelete(int id) 
			{}
		});
		
		// Added last, after all fields exist, because it looks up the area field in getFieldList.
		addRecountPriceAndAreaHandler();
	}
	
	
	/**
	 * Funkcja określająca układ głównego formularza
	 */
	protected void layoutMainForm()
	{
		// Does nothing until parent has been set.
		if(parent == null) return;
		FormData fd = null;
		FormLayout fl = new FormLayout();
		// FormLayout with 5-pixel margins and 7-pixel spacing; each section is then placed by
		// FormData attachments.
		fl.marginLeft = fl.marginBottom = fl.marginRight = fl.marginTop = 5;
		fl.spacing = 7;
		parent.setLayout(fl);
		int style = SWT.VERTICAL;
		// For example a 1300-pixel-wide parent still gets the vertical arrangement while the
		// editor is editable.
		if(parent.getSize().x > 1200 && getEditor() != null && getEditor().isReadOnly()) //poziomy układ tylko w trybie podglądu i przy wystarczającej szerokości
			style = SWT.HORIZONTAL;
		if(style == SWT.HORIZONTAL)
    	{
			// Horizontal: offer and export stacked in the first quarter, property from the offer's
			// right edge to 50%, details from the property to the right edge, and the description
			// below details down to the bottom.
			fd = new FormData();
			fd.top = new FormAttachment(0,0);
			fd.left = new FormAttachment(0,0);
			fd.right = new FormAttachment(25,0);
			if(secOffer != null) secOffer.setLayoutData(fd);
			fd = new FormData();
			fd.top = new FormAttachment(secOffer,0);
			fd.left = new FormAttachment(0,0);
			fd.right = new FormAttachment(25,0);
			if(secExport != null) secExport.setLayoutData(fd);
			fd = new FormData();
			fd.top = new FormAttachment(0,0);
			fd.left = new FormAttachment(secOffer,0);
			fd.right = new FormAttachment(50,0);
			if(secProperty != null) secProperty.setLayoutData(fd);
			fd = new FormData();
			fd.top = new FormAttachment(0,0);
			fd.left = new FormAttachment(secProperty,0);
			fd.right = new FormAttachment(100,0);
			if(secDetails != null) secDetails.setLayoutData(fd);
			fd = new FormData();
			fd.top = new FormAttachment(secDetails,0);
			fd.left = new FormAttachment(secProperty,0);
			fd.right = new FormAttachment(100,0);
			fd.bottom = new FormAttachment(100,0);
			if(secDescription != null) secDescription.setLayoutData(fd);
    	}
    	else
    	{
    		// Vertical: offer and export stacked in the left half, property beside them up to the
    		// right edge.
    		fd = new FormData();
    		fd.top = new FormAttachment(0,0);
    		fd.left = new FormAttachment(0,0);
    		fd.right = new FormAttachment(50,0);
    		if(secOffer != null) secOffer.setLayoutData(fd);
    		fd = new FormData();
    		fd.top = new FormAttachment(secOffer,0);
    		fd.left = new FormAttachment(0,0);
    		fd.right = new FormAttachment(50,0) ;
    		if(secExport != null) secExport.setLayoutData(fd);
    		fd = new FormData();
    		fd.top = new FormAttachment(0,0);
    		fd.left = new FormAttachment(secOffer,0);
    		fd.right = new FormAttachment(100,0);
    		if(secProperty != null) secProperty.setLayoutData(fd);
    		
    		// Details go below the taller column: normally export, but property when its preferred
    		// height exceeds offer plus export, e.g. property 600 against 350 + 200 = 550 puts
    		// details below property.
    		Control topAlign = secExport;
    		if(secProperty != null && secOffer != null && secExport != null && secProperty.computeSize(SWT.DEFAULT,SWT.DEFAULT).y > secOffer.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + secExport.computeSize(SWT.DEFAULT, SWT.DEFAULT).y)
    		{
    			topAlign = secProperty;
    		}
    		fd = new FormData();
    		fd.top = new FormAttachment(topAlign,0);
    		fd.left = new FormAttachment(0,0);
    		fd.right = new FormAttachment(100,0);
    		if(secDetails != null) secDetails.setLayoutData(fd);

    		// The description fills the rest of the width and reaches the bottom edge.
    		fd = new FormData();
    		fd.top = new FormAttachment(secDetails,0);
    		fd.left = new FormAttachment(0,0);
    		fd.right = new FormAttachment(100,0);
    		fd.bottom = new FormAttachment(100,0);
    		if(secDescription != null) secDescription.setLayoutData(fd);
    	}
	}
	
	/**
	 * Przebudowuje układ formularza przy ustawieniu focusu
	 */
	public void setFocus()
	{
		// Lays out again on focus, since the width may have changed while the tab was hidden.
		layoutMainForm();
		layoutForm();
	}
	
	@Override
	public void fieldChanged(FieldChanged event) {
		super.fieldChanged(event);
		// When the sale or rent price changes, a PropertyEditForm editor is told through
		// setSaleOrRentOnly, using getBooleanValue of both price fields.
		if(event.field != null && (event.field.equals(fRentPrice) || event.field.equals(fSalePrice)) && getEditor() instanceof PropertyEditForm)
		{
			((PropertyEditForm)getEditor()).setSaleOrRentOnly(fSalePrice.getBooleanValue(), fRentPrice.getBooleanValue());
		}
	}
	/**
	 * Does nothing without a street field. A null location clears the street's city; a location
	 * without a parent locality leaves the city unchanged.
	 */
	private void assignCityToStreet()
	{
		if(fStreet != null)
		{
			Location l = fLocation != null ?  fLocation.getLocation() : null;
			if(l == null)
			{
				fStreet.setCity(null);
			}
			else if(l != null && l.getParentLocality() != null)
			{
				fStreet.setCity(l.getParentLocality());
			}
		}
	}
	
	@Override
	public String isValid()
	{
		// Checks run in order: sale or rent required, then floor against number of floors, then
		// the base checks. Floor 5 with 4 floors is rejected; floor 4 with 4 floors passes. Both
		// values are cast to Integer.
		if(!isForSale() && !isForRent())
			return "Oferta musi by\u0107 na sprzeda\u017c b\u0105d\u017a na wynajem!";
		if(fFloor != null && fFloor.getValue() != null && fFloorsNr != null && fFloorsNr.getValue() != null)
		{
			int floorsNr = (Integer)fFloorsNr.getValue();
			int floor = (Integer)fFloor.getValue();
			if(floor > floorsNr)
				return "Numer pi\u0119tra nie mo\u017ce by\u0107 wi\u0119kszy od ilo\u015bci pi\u0119ter!";
		}
		return super.isValid();
	}
	
	/**
	 * Metoda przekazująca informacje do szablonu czy zakładka powinna być pokazywana
	 */
	public boolean isShowTab(IEditorView editor)
	{
		// The main tab is always shown.
		return true;
	}
	
	/**
	 * Picks the area field by property type, finds it among the registered fields by name and
	 * attaches focus listeners. Leaving a price or currency control recomputes its counterpart,
	 * and leaving the area recomputes all prices.
	 */
	private void addRecountPriceAndAreaHandler()
	{
		Property p = null;
		try 
		{
			p = getProperty();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// No recount listeners in read-only mode or without a property.
		if(getEditor().isReadOnly() || p == null) return;
		// pole powierzchni, od którego liczona jest cena za metr, zależy od typu nieruchomości
		String searchAreaField = "";
		// Any property type not matched by the three isType checks uses availableArea.
		if(p.isType(1))
		{
			searchAreaField = "livingArea";
		}
		else if(p.isType(2))
		{
			searchAreaField = "residenceArea";
		}
		else if(p.isType(3))
		{
			searchAreaField = "plotArea";
		}
		else
		{
			searchAreaField = "availableArea";
		}
		IEditField fArea = null;
		// Searches the registered fields by field name; the first match wins, and if none matches
		// no listeners are added.
		for(IEditField f : getFieldList())
		{
			if(!"".equals(searchAreaField) && f.getField() != null && searchAreaField.equals(f.getField().getName()))
			{
				fArea = f;
				break;
			}
		}
		if(fArea == null) return;
		if(fSalePrice != null && fSalePriceM2 != null)
		{
			// The first argument names the field to recompute: leaving the sale price value or
			// currency recomputes salePriceM2, and leaving the per-metre price recomputes
			// salePrice.
			fSalePrice.getMPrice().getFValue().addFocusListener(new RecountPriceListener("salePriceM2", fSalePrice, fSalePriceM2, fArea));
			fSalePrice.getMPrice().getFCurrency().addFocusListener(new RecountPriceListener("salePriceM2", fSalePrice, fSalePriceM2, fArea));
			fSalePriceM2.getMPrice().getFValue().addFocusListener(new RecountPriceListener("salePrice", fSalePrice, fSalePriceM2, fArea));
			fSalePriceM2.getMPrice().getFCurrency().addFocusListener(new RecountPriceListener("salePrice", fSalePrice, fSalePriceM2, fArea));
		}
		if(fRentPrice != null && fRentPriceM2 != null)
		{
			fRentPrice.getMPrice().getFValue().addFocusListener(new RecountPriceListener("rentPriceM2", fRentPrice, fRentPriceM2, fArea));
			fRentPrice.getMPrice().getFCurrency().addFocusListener(new RecountPriceListener("rentPriceM2", fRentPrice, fRentPriceM2, fArea));
			fRentPriceM2.getMPrice().getFValue().addFocusListener(new RecountPriceListener("rentPrice", fRentPrice, fRentPriceM2, fArea));
			fRentPriceM2.getMPrice().getFCurrency().addFocusListener(new RecountPriceListener("rentPrice", fRentPrice, fRentPriceM2, fArea));
		}
		// The area listener is added when at least one complete price pair exists;
		// RecountPricesListener receives all four fields, and the fields of the other pair may be
		// null.
		if((fSalePrice != null && fSalePriceM2 != null) || (fRentPrice != null && fRentPriceM2 != null))
		{
			((EditFieldBase)fArea).getControl().addFocusListener(new RecountPricesListener(fSalePrice, fSalePriceM2, fRentPrice, fRentPriceM2, fArea));
		}
	}

	@Override
	public void dispose() {
		// The listener is removed before the base dispose; without this the DAO would keep calling
		// onUpdate for a closed tab.
		Platform5000UI.getDefault().getPropertyDAO().removePlatformEventListener(platformEventListener);
		super.dispose();
	}
}
