/*
 * Builds a read-only preview of an imported offer-bank property in three form sections: a summary
 * with prices, people and dates, a parameter list, and a description. createPreview finds the
 * offer bank source for the item's offer source, reloads the full property by its original id,
 * then fetches its details through getDetails, which caches them per offer id. The fields
 * property, details and offerBankSource are shared between the methods. getTitle reads property,
 * and getDetails can fetch only after createPreview has set offerBankSource, so a preloadData call
 * made before that stores the item but leaves details as they were.
 */
package com.seldafen.platform3000.offerbank.ui.views.preview;

import com.seldafen.agencja3000.common.ui.views.preview.AbstractPreview;
import com.seldafen.platform3000.model.ImportedProperty;
import com.seldafen.platform3000.model.OfferBankComment;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.model.interfaces.PropertyParametrs;
import com.seldafen.platform3000.model.utils.ArrayConvertUtils;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.ui.utils.PropertyLabelFactory;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Preview for an ImportedProperty that reloads the full property from the offer bank before
 * rendering it.
 */
public class ImportedPropertyPreview extends AbstractPreview implements IPreview<ImportedProperty> {
	/**
	 * The property whose values are rendered: the item itself after preloadData, or the reloaded
	 * copy after createPreview.
	 */
	private Property property;
	/**
	 * Cached details. getDetails keeps them only while their offer id matches property's id.
	 */
	private PropertyDetails details;
	/**
	 * Body of the section being filled, reassigned once for each of the three sections.
	 */
	private Composite client;
	private Section section;
	/**
	 * Source resolved in createPreview. getDetails does nothing while it is null.
	 */
	private IOfferBankSource offerBankSource;

	@Override
	public String getTitle(ImportedProperty item) {
		// The title comes from the stored property, not from item, so preloadData or createPreview
		// must have set property first.
		return "Oferta nr " + property.getOryginalId();
	}

	@Override
	public void preloadData(ImportedProperty item) {
		// The item is stored as property so that getDetails can key the details cache on its id.
		property = item;
		getDetails();
	}

	@Override
	public void createPreview(ImportedProperty item, Composite parent) {
		if (item == null) {
			return;
		}

		if (parent == null || parent.isDisposed()) {
			return;
		}
		setParent(parent);
		getToolkit().adapt(parent);
		// Three grid columns.
		parent.setLayout(new GridLayout(3, false));

		// Cleared first so that, if the lookup below fails, no property from an earlier item
		// remains.
		property = null;
		offerBankSource = OfferBank.getInstance().getOfferBankSource(item.getOfferSource());
		if (offerBankSource == null) {
			return;
		}
		try {
			// A failed fetch is printed and leaves property null, so nothing is rendered.
			property = offerBankSource.getByOryginalId(item.getOfferSource(), item.getSourceAgencyLogin(), item.getOryginalId());
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}
		if (property == null) {
			return;
		}
		// Kept in d because the boolean flags further down are added only when details exist.
		PropertyDetails d = getDetails();

		section = getToolkit().createFormSection(parent, getTitle(item), 2, false, false);
		client = (Composite) section.getClient();

		// Labels take their values from item, while the conditions that decide whether a label
		// appears read the reloaded property.
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "location");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "street");
		// A property that is both for sale and for rent shows both prices.
		if (property.isSale()) {
			PropertyLabelFactory.getInstance().createBasicLabel(item, client, "salePrice");
		}
		if (property.isRent()) {
			PropertyLabelFactory.getInstance().createBasicLabel(item, client, "rentPrice");
		}
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "salePriceM2");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "ownershipType");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "deposit");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "rentalDuration");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "vacatedFrom");

		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "actualAgent");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "createBy");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "createDate");
		// The update date appears only when it is set and differs from the create date. The updater
		// is named only when it is not the creator.
		if (property.getUpdateDate() != null && !property.getUpdateDate().equals(property.getCreateDate())) {
			if (property.getUpdatedBy() != null && !property.getUpdatedBy().equals(property.getCreateBy())) {
				PropertyLabelFactory.getInstance().createBasicLabel(item, client, "updatedBy");
			}
			PropertyLabelFactory.getInstance().createBasicLabel(item, client, "updateDate");
		}
		// The modification date appears only when it differs from both the create date and the
		// update date. For example, a modification on the same date as the last update is shown
		// once, as the update.
		if (property.getModificationDate() != null && !property.getModificationDate().equals(property.getCreateDate())
				&& !property.getModificationDate().equals(property.getUpdateDate())) {
			if (property.getModifiedBy() != null && !property.getModifiedBy().equals(property.getCreateBy())) {
				PropertyLabelFactory.getInstance().createBasicLabel(item, client, "modifiedBy");
			}
			PropertyLabelFactory.getInstance().createBasicLabel(item, client, "modificationDate");
		}
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "exclusivenessDate");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "customer");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "offerSource");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "sourceAgencyLogin");
		OfferBankComment latestComment = null;
		try {
			// Any exception from the DAO is printed, and the comment row is left out.
			latestComment = Platform5000UI.getDefault().getOfferBankCommentDAO().getLatest(property);
		} catch (Exception e) {
			latestComment = null;
			e.printStackTrace();
		}
		if (latestComment != null) {
			// The text is followed by the comment's creation date and time in parentheses,
			// formatted by DatePreference.
			Composite l = PropertyLabelFactory.getInstance().basicLabel(client, "Ostatni komentarz",
					latestComment.getText() + " ("+DatePreference.getDefault().getDateAndTime(latestComment.getCreatedDate())+")");
			try {
				// The small width hint combined with horizontal grab keeps long comment text from
				// setting the preferred width, and the label still fills the space it is given. A
				// failure to apply the layout data is ignored.
				l.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(50, SWT.DEFAULT).create());
			} catch (Exception e) {
			}
		}

		/*
		 * Parameters.
		 */
		section = getToolkit().createFormSection(parent, "Parametry nieruchomości", 2, false, false);
		// section and client now point to the parameters section, and the labels below go into it.
		client = (Composite) section.getClient();
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "commercialType");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "officeType");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "residenceArea");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "builtUpArea");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "livingArea");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "plotArea");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "availableArea");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "availableOfficeArea");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "roomsNr");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "floor");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "floorsNr");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "levelsNr");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "plotType");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "length");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "width");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "buildingType");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "buildingMaterial");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "kitchenType");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "buildYear");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "parkingPlacesNr");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "phoneLinesNr");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "propertyCondition");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "buildingCondition");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "internetType");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "heatingType");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "gasType");
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "waterType");
		List<String> booleanFields = new ArrayList<String>();
		if (d != null) {
			// Labels that come back null are dropped by the loop below.
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "balcony"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "fence"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "garage"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "ac"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "furniture"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "forOffice"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "security"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "electricity"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "shower"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "threePhasePower"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "bath"));
			booleanFields.add(PropertyLabelFactory.getInstance().getBooleanLabel(item, "elevator"));
			while (booleanFields.remove(null));
		}
		if (booleanFields.size() > 0) {
			// A 3 by 3 pixel spacer spanning both columns separates the flags from the rows above.
			// The flags then appear as one wrapping label, joined with ", ", that also spans both
			// columns.
			Composite spacer = getToolkit().createComposite(client);
			GridData gld = new GridData();
			gld.horizontalSpan = 2;
			gld.heightHint = 3;
			gld.widthHint = 3;
			spacer.setLayoutData(gld);
			Label booleanFieldsLabel = getToolkit().createLabel(client,
					ArrayConvertUtils.arrayToString(booleanFields.toArray(), ", "), SWT.WRAP);
			gld = new GridData();
			gld.horizontalSpan = 2;
			booleanFieldsLabel.setLayoutData(gld);
		}
		/*
		 * Description.
		 */
		section = getToolkit().createFormSection(parent, "Opis", 1, false, false);
		// The description section is created with one column, so the description label has the
		// full width.
		client = (Composite) section.getClient();
		PropertyLabelFactory.getInstance().createBasicLabel(item, client, "description");
		reflow();
	}

	private PropertyDetails getDetails() {
		// Refetches when nothing is cached or the cached details belong to another offer. If
		// property is null, the previous details are returned unchanged.
		if (property != null && (details == null || details.getOfferId() != property.getId())) {
			if (offerBankSource != null) {
				try {
					// The DETAILS parameter selects a details lookup by the same key used for the
					// property. If it throws, details keeps its previous value.
					details = (PropertyDetails) offerBankSource.getByOryginalId(PropertyParametrs.DETAILS, property.getOfferSource(),
							property.getSourceAgencyLogin(), property.getOryginalId());
				} catch (PlatformDataException e) {
					e.printStackTrace();
				}
			}
		}
		return details;
	}
}
