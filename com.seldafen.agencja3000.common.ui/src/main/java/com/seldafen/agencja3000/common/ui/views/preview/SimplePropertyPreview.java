/*
 * Shows a read-only SWT forms preview of one property offer: a photo column on the left, then
 * three sections for main data, property parameters and the description. The constructor registers
 * a DAO listener that rebuilds the preview when the shown offer is updated, or clears it when the
 * offer is deleted. createPreview builds every row through createLabel and getBooleanLabel, which
 * look up Field descriptors by name and skip empty, irrelevant or zero values. A background thread
 * fetches the first photo's thumbnail and hands the finished image to the display thread. cleanUp
 * stops that thread and disposes the image this class owns.
 */
package com.seldafen.agencja3000.common.ui.views.preview;

import com.seldafen.agencja3000.common.ui.handlers.ShowPropertyPhoto;
import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.PropertyParametrs;
import com.seldafen.platform3000.model.utils.ArrayConvertUtils;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;

public class SimplePropertyPreview extends AbstractPreview implements IPreview<Property> {

	/**
	 * Resolves field names such as "salePrice" to Field descriptors that read, format and label
	 * values, either from the property or from a related object.
	 */
	private FieldManager manager = FieldManager.getInstance(Property.class);
	private Property property;
	/**
	 * The three related records are cached per offer; preloadDetails refetches one only when its
	 * offer id differs from the current property id.
	 */
	private PropertyDetails details;
	private PropertyDetails2 details2;
	private PropertyDescription description;
	private Label imageLabel, infoLabel;
	private Composite photoSection;
	/**
	 * Photo whose thumbnail is on screen; clicking the image opens it through ShowPropertyPhoto.
	 */
	private Photo mainThumb;
	private Composite client;
	private Section section;
	/**
	 * Owned by this preview: it is disposed by cleanUp, or when a newer thumbnail replaces it.
	 */
	private Image thumbImage;
	/**
	 * Also serves as a token: display-thread runnables compare it with their own thread and do
	 * nothing if it has changed.
	 */
	private Thread thumbnailThread;
	/**
	 * Shared by all instances and recreated only when missing or disposed.
	 */
	private static Cursor handCursor;
	/**
	 * DAO callbacks may arrive off the display thread, so widget work is posted through asyncExec.
	 */
	private PlatformEventListener platformEventListener = new PlatformEventListener() {

		@Override public void onInsert(Object object) {}

		@Override
		public void onUpdate(Object object) {
			// Matches by id, and stores the updated object before the rebuild so the new rows show
			// the new values.
			if(property != null && property.getId() == ((Property)object).getId()){
				property = (Property)object;
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						cleanUp();
						// The rebuild passes the current parent, so createPreview does not add a
						// second dispose listener.
						createPreview(property, getParent());
					}
				});
			}
		}

		@Override
		public void onDelete(int id) {
			if(property != null && property.getId() == id){
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// A delete only removes the widgets; the property field keeps the deleted
						// offer.
						cleanUp();
					}
				});
			}
		}
	};

	public SimplePropertyPreview() {
		// Removed again only by the dispose listener that createPreview attaches to a new parent
		// composite.
		Platform5000UI.getDefault().getPropertyDAO().addPlatformEventListener(platformEventListener);
	}

	public String getTitle(Property property) {
		// Reads the stored property, so the title reflects whatever preloadData or createPreview
		// last set.
		return "Oferta nr " + this.property.getSecondaryId();
	}

	public void preloadData(Property property) {
		// Lets callers fill the detail caches before createPreview, which then skips the fetches
		// for the same offer.
		this.property = property;
		preloadDetails();
	}

	public void cleanUp() {
		// Interrupting and nulling the thread means any runnable it has already posted sees
		// thumbnailThread != self and disposes its image.
		super.cleanUp();
		if(thumbnailThread != null && thumbnailThread.isAlive())
			thumbnailThread.interrupt();
		thumbnailThread = null;
		if(thumbImage != null && !thumbImage.isDisposed()){
			thumbImage.dispose();
			thumbImage = null;
		}
	}

	public void createPreview(Property property, Composite c) {
		if(property == null)
			return;

		if(c == null || c.isDisposed())
			return;

		// Only a composite different from the current parent gets the listener, so repeated
		// rebuilds in one composite do not stack listeners.
		if(c != getParent()){
			c.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					Platform5000UI.getDefault().getPropertyDAO().removePlatformEventListener(platformEventListener);
				}
			});
		}
		setParent(c);
		getToolkit().adapt(c);
		// Four columns hold the photo column and the three sections side by side.
		c.setLayout(new GridLayout(4 , false));

		this.property = property;

		preloadDetails();
		// This snapshot only decides whether the boolean flags are read at all.
		PropertyDetails propertyDetails = details;

		photoSection = getToolkit().createComposite(c);
		photoSection.setLayout(new GridLayout());
		photoSection.setLayoutData(GridDataFactory.fillDefaults().align(GridData.CENTER, GridData.BEGINNING).create());

		if(handCursor == null || handCursor.isDisposed())
			handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);

		imageLabel = getToolkit().createLabel(photoSection, "", SWT.CENTER | SWT.BORDER);
		infoLabel = getToolkit().createLabel(photoSection, "", SWT.CENTER);
		imageLabel.setCursor(handCursor);
		infoLabel.setCursor(handCursor);
		GridDataFactory.fillDefaults().align(GridData.CENTER, GridData.CENTER).grab(false, false).applyTo(imageLabel);
		GridDataFactory.fillDefaults().align(GridData.CENTER, GridData.BEGINNING).hint(90, SWT.DEFAULT).applyTo(infoLabel);
		// Stays hidden until a thumbnail arrives, so an offer without photos shows no empty
		// bordered box.
		imageLabel.setVisible(false);


		// The thread runs only when the property reports photos; otherwise the photo column stays
		// empty.
		if(this.property.getPhotoCount() > 0){
			// loads the first photo's thumbnail in the background
			thumbnailThread = new Thread("mainThumbnailLoading") {
				@Override
				public void run() {
					// Captured so the posted runnables can check that this thread is still the
					// current one.
					final Thread self = this;
					IRemotePropertyPhotoManager photoManager = Platform5000UI.getDefault().getPropertyPhotoManager();
					final String msg;
					List<Photo> photos = photoManager.get(SimplePropertyPreview.this.property.getId());
					if(photos != null && photos.size() > 0){
						// The count is followed by one of three noun forms, which Plural.get picks
						// for that count.
						msg = photos.size() + Plural.get(photos.size(), " zdjęcie", " zdjęcia", " zdjęć");
						final Photo thumb = photos.get(0);
						InputStream is = null;
						try{
							is = photoManager.getThumbnail(thumb.getId());
						}catch(Exception e){ e.printStackTrace(); }
						if(is != null){
							try{
								ImageData id = new ImageData(is);
								// The width is fixed at 80 and the height is kept in proportion,
								// e.g. 640x480 gives a ratio of 8.0 and a height of 60.
								int width = 80;
								float ratio = (float)id.width / (float)width;
								int height = (int)((float)id.height / ratio);
								final Image loaded = new Image(null, id.scaledTo(width, height));
								id = null;
								try{ is.close(); }catch(Exception e){}
								is = null;
								// From here on the display-thread runnable owns the loaded image
								// and must either keep it or dispose it.
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										// A newer preview or a clean-up replaced this thread: its photo is dropped.
										if(thumbnailThread != self){
											loaded.dispose();
											return;
										}
										if(thumbImage != null && !thumbImage.isDisposed()) thumbImage.dispose();
										thumbImage = loaded;
										mainThumb = thumb;
										// The image is kept even when the widgets are gone, so a
										// later cleanUp still disposes it.
										if(getParent() == null || getParent().isDisposed() || imageLabel == null || imageLabel.isDisposed()) return;
										infoLabel.setText(msg);
										imageLabel.setVisible(true);
										imageLabel.setImage(thumbImage);
										imageLabel.addMouseListener(new MouseAdapter() {
											@Override
											public void mouseUp(MouseEvent e) {
												ShowPropertyPhoto.show(mainThumb);
											}
										});
										getParent().layout(true);
									}
								});
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								// Closes the stream if decoding failed before the explicit close
								// above.
								if(is != null){
									try{ is.close(); }catch(Exception e){}
								}
							}
						}else{
							// Without a thumbnail stream, only the photo count is shown and the
							// image stays hidden.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									if(thumbnailThread != self || getParent() == null || getParent().isDisposed() || infoLabel == null || infoLabel.isDisposed()) return;
									infoLabel.setText(msg);
									getParent().layout(true);
								}
							});
						}
					}
				}
			};
			thumbnailThread.start();
		}

		// The first section is titled with the offer number from getTitle.
		section = getToolkit().createFormSection(c, getTitle(property), 2, false, false);
		client = (Composite)section.getClient();

		// The original number is shown only when it differs from the current one and the pro check
		// passes.
		if(!this.property.getSecondaryId().equals(this.property.getOriginalSecondaryId()) && ProgramVerificator.proInstalled())
			createLabel(client, "originalSecondaryId");
		createLabel(client, "location");
		createLabel(client, "street");
		createLabel(client, "salePrice");
		createLabel(client, "rentPrice");
		createLabel(client, "salePriceM2");
		createLabel(client, "rentPriceM2");
		createLabel(client, "ownershipType");
		createLabel(client, "deposit");
		createLabel(client, "rentalDuration");
		createLabel(client, "vacatedFrom");
		createLabel(client, "actualAgent");
		createLabel(client, "createBy");
		createLabel(client, "createDate");
		// Update rows appear when there is no update date or it differs from the creation date;
		// the updater is named only if it is not the creator.
		if(this.property.getUpdateDate() == null || !this.property.getUpdateDate().equals(this.property.getCreateDate())){
			if(this.property.getUpdatedBy() != null && !this.property.getUpdatedBy().equals(this.property.getCreateBy()))
				createLabel(client, "updatedBy");
			createLabel(client, "updateDate");
		}
		// Modification rows are skipped when the modification date equals either the creation or
		// the update date.
		if(!this.property.getModificationDate().equals(this.property.getCreateDate()) && !this.property.getModificationDate().equals(this.property.getUpdateDate())){
			if(this.property.getModifiedBy() != null && !this.property.getModifiedBy().equals(this.property.getCreateBy()))
				createLabel(client, "modifiedBy");
			createLabel(client, "modificationDate");
		}
		createLabel(client, "exclusivenessDate");
		createLabel(client, "agreementDate");
		createLabel(client, "loginAgreement");
		createLabel(client, "saledDate");
		createLabel(client, "offerSource");
		createLabel(client, "sourceAgencyLogin");
		createLabel(client, "oryginalId");
		createLabel(client, "investment");

		section = getToolkit().createFormSection(c, "Parametry nieruchomości", 2, false, false);
		client = (Composite)section.getClient();

		createLabel(client, "commercialType");
		createLabel(client, "officeType");
		createLabel(client, "residenceArea");
		createLabel(client, "builtUpArea");
		createLabel(client, "livingArea");
		createLabel(client, "plotArea");
		createLabel(client, "availableArea");
		createLabel(client, "availableOfficeArea");
		createLabel(client, "roomsNr");
		createLabel(client, "placesNr");
		createLabel(client, "floor");
		createLabel(client, "floorsNr");
		createLabel(client, "levelsNr");
		createLabel(client, "plotType");
		createLabel(client, "length");
		createLabel(client, "width");
		createLabel(client, "buildingType");
		createLabel(client, "buildingMaterial");
		createLabel(client, "kitchenType");
		createLabel(client, "buildYear");
		createLabel(client, "parkingPlacesNr");
		createLabel(client, "phoneLinesNr");
		createLabel(client, "propertyCondition");
		createLabel(client, "buildingCondition");
		createLabel(client, "internetType");
		createLabel(client, "heatingType");
		createLabel(client, "gasType");
		createLabel(client, "waterType");
		createLabel(client, "roomHeight");
		createLabel(client, "columnsGrid");
		createLabel(client, "floorCapacity");
		createLabel(client, "bathroomType");
		createLabel(client, "cooperativeType");
		createLabel(client, "ownershipBase");
		createLabel(client, "plotTerrainForm");
		createLabel(client, "plotForm");

		// boolean fields
		List<String> boolFields = new ArrayList<String>();
		// Each call returns the lower-cased label of a flag that is true, or null; the loop
		// removes one null per pass until none remain.
		if(propertyDetails != null){
			boolFields.add(getBooleanLabel("balcony"));
			boolFields.add(getBooleanLabel("fence"));
			boolFields.add(getBooleanLabel("garage"));
			boolFields.add(getBooleanLabel("ac"));
			boolFields.add(getBooleanLabel("furniture"));
			boolFields.add(getBooleanLabel("forOffice"));
			boolFields.add(getBooleanLabel("security"));
			boolFields.add(getBooleanLabel("electricity"));
			boolFields.add(getBooleanLabel("shower"));
			boolFields.add(getBooleanLabel("threePhasePower"));
			boolFields.add(getBooleanLabel("bath"));
			boolFields.add(getBooleanLabel("elevator"));
			while(boolFields.remove(null));
		}
		if(boolFields.size() > 0){
			// A 3x3 spacer spanning both columns separates the joined flag list, e.g. two true
			// flags "a" and "b" give "a, b", from the rows above.
			Composite z = getToolkit().createComposite(client);
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			gd.heightHint = 3;
			gd.widthHint = 3;
			z.setLayoutData(gd);
			Label boolLabel = getToolkit().createLabel(client, ArrayConvertUtils.arrayToString(boolFields.toArray(), ", "), SWT.WRAP);
			gd = new GridData();
			gd.horizontalSpan = 2;
			boolLabel.setLayoutData(gd);
		}

		section = getToolkit().createFormSection(c, "Opis", 1, false, false);
		client = (Composite)section.getClient();

		createLabel(client, "description");

		// Lays the form out again now that all sections are filled.
		reflow();
	}

	/**
	 * Adds one label/value row for the named field, or nothing when the field does not apply to
	 * this property type, has no text, is a hidden price, or is a number 0 that should not be
	 * shown.
	 */
	private void createLabel(Composite client, String fieldName){
		if(manager == null || property == null || client == null || fieldName == null) return;

		try{
			Field field = manager.getField(fieldName);
			if(field instanceof FieldInType){
				FieldInType in = (FieldInType)field;
				if(!in.isFor(property)) return;
			}
			Object obj = null;
			// The value comes from the property itself or from the related object of the field's
			// class, fetched by id.
			if(Property.class.equals(field.getClazz()))
				obj = property;
			else
				obj = Platform5000UI.getDefault().getPropertyDAO().getById(field.getClazz(), property.getId());
			if(obj == null || field.getText(obj) == null || "".equals(field.getText(obj))) return;
			String text = null;

			// A field without a plain value but with a set boolean part is shown as "tak" or
			// "nie".
			if(field.getValue(obj) == null && field.hasBoolField() && field.getBoolValue(obj) != null)
				text = (field.getBoolValue(obj)) ? "tak" : "nie";

			if(field.getValue(obj) != null){
				switch(field.getType()){
					case Field.BOOLEAN:
						if((Boolean)field.getValue(obj))
							text = "tak";
						else
							text = "nie";
						break;
					case Field.DATE:
						// Agreement and sale dates are shown without time; every other date
						// includes the time.
						if(fieldName.equals("agreementDate") || fieldName.equals("saledDate"))
							text = DatePreference.getDefault().getDate((Date)field.getValue(obj));
						else
							text = DatePreference.getDefault().getDateAndTime((Date)field.getValue(obj));
						break;
					default:
						// A unit symbol is appended after a space, e.g. text "120" with unit "u"
						// gives "120 u".
						if(field.getUnitSymbol() != null && !"".equals(field.getUnitSymbol())){
							text = field.getText(obj) + " " + field.getUnitSymbol(); break;
						}else{ text = field.getText(obj); break; }
				}
			}
			// Sale or rent prices are hidden for offers that are not for sale or for rent.
			if("salePrice".equals(field.getName()) && property != null && !property.isSale()) return;
			if("rentPrice".equals(field.getName()) && property != null && !property.isRent()) return;
			if("alternateStreet".equals(field.getName()) && property != null && !property.isShowAlternateStreet()) return;

			// Number fields equal to 0, as Float or Integer, are skipped unless the field asks to
			// show zero.
			if(field.getType() == Field.NUMBER && !field.isShowZero()){
				if(field.getValue(obj) instanceof Float && (Float)field.getValue(obj) == 0.0f) return;
				if(field.getValue(obj) instanceof Integer && (Integer)field.getValue(obj) == 0) return;
			}

			if(text == null || "".equals(text)) return;

			// Compared by reference; this matches because every caller passes a string literal.
			if(fieldName == "description"){
				StyledText styledText = basicLabel(client, null, text, SWT.WRAP);
				try{
					styledText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(400, SWT.DEFAULT).create());
				}catch(Exception e){}
			}else if(fieldName == "sourceAgencyLogin"){
				// Shows the agency found by offer source and login, or falls back to the raw login
				// text.
				SourceAgency agency = Platform5000UI.getDefault().getSourceAgencyDAO().getSourceAgency(
							property.getOfferSource(), property.getSourceAgencyLogin());
				if(agency != null)
					basicLabel(client, field.getLabel(), agency.toString(), SWT.WRAP);
				else
					basicLabel(client, field.getLabel(), text, SWT.WRAP);
			}else if(fieldName == "offerSource"){
				// Shows the Source found for the text, or falls back to the text itself.
				Source source = SourceList.getInstance().get(text);
				if(source != null)
					basicLabel(client, field.getLabel(), source.toString(), SWT.WRAP);
				else
					basicLabel(client, field.getLabel(), text, SWT.WRAP);
			}else{
				basicLabel(client, field.getLabel(), text, SWT.WRAP);
			}
		}catch(FieldException e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the lower-cased label of a boolean field that is true for this property; returns
	 * null for false, missing, non-boolean, inapplicable or failing fields.
	 */
	private String getBooleanLabel(String fieldName){
		if(manager == null || property == null || fieldName == null) return null;
		try{
			Field field = manager.getField(fieldName);
			if(field instanceof FieldInType){
				FieldInType in = (FieldInType)field;
				if(!in.isFor(property)) return null;
			}
			Object obj = null;
			if(Property.class.equals(field.getClazz()))
				obj = property;
			else
				obj = Platform5000UI.getDefault().getPropertyDAO().getById(field.getClazz(), property.getId());
			if(obj == null || field.getText(obj) == null || "".equals(field.getText(obj)) || field.getValue(obj) == null) return null;
			String text = null;
			switch(field.getType()){
				case Field.BOOLEAN:
					if((Boolean)field.getValue(obj))
						text = field.getLabel().toLowerCase();
					else
						return null;
					break;
				default:
					return null;
			}
			return text;
		}catch(FieldException e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Refetches each record only when it is missing or belongs to another offer, e.g. switching
	 * from offer 5 to 7 fetches all three, while rebuilding offer 7 fetches none.
	 */
	private void preloadDetails(){
		if(property != null && (details == null || details.getOfferId() != property.getId())){
			details = (PropertyDetails)Platform5000UI.getDefault().getPropertyDAO().getById(PropertyParametrs.DETAILS, property.getId());
		}
		if(property != null && (details2 == null || details2.getOfferId() != property.getId())){
			details2 = (PropertyDetails2)Platform5000UI.getDefault().getPropertyDAO().getById(PropertyParametrs.DETAILS2, property.getId());
		}
		if(property != null && (description == null || description.getOfferId() != property.getId())){
			description = (PropertyDescription)Platform5000UI.getDefault().getPropertyDAO().getById(PropertyParametrs.DESCRIPTION, property.getId());
		}
	}

}
