/*
 * Shows one property in a multi-part form that is never saved, because doSaveObject does nothing.
 * setProperty stores the property, publishes it as the selection, fills the form and builds the
 * title from area, street or location and the original id. getObjectPart serves each form part by
 * class: it returns the property or its customer directly and fetches other parameter classes from
 * the property's offer bank source by original id. Fetched parts are cached per class until
 * dispose.
 */
package com.seldafen.platform3000.offerbank.ui.views;

import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;
import com.seldafen.agencja3000.common.ui.views.ISelectedOffersProvider;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.model.interfaces.PropertyParametrs;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.StructuredSelection;

public class ImportedPropertyView extends MultipleEditViewPart implements
		ISelectedOffersProvider {
	
	public static final String ID = "com.seldafen.offerbank.property.view";
	protected final Log log = LogFactory.getLog(getClass());
	private Property property = null;
	/**
	 * The cache is filled only with parts fetched from a source. Blank instances made when there
	 * is no source, and failed fetches, are not cached, so a later call tries again.
	 */
	private Map<Class, Object> parametrs = new HashMap<Class, Object>();
	
	protected void doSaveObject() throws PlatformException {
		// do nothing
	}

	public Object getObject(Locale locale) {
		return property;
	}

	/**
	 * Checks in this order: Property, Customer, the cache, no source (a new blank instance made by
	 * reflection), and finally a fetch from the source by source, agency login and original id. A
	 * reflection or fetch failure returns null.
	 */
	public Object getObjectPart(Class clazz, Locale locale) {
		IOfferBankSource source = OfferBank.getInstance()
				.getOfferBankSource(getProperty().getOfferSource());
		PropertyParametrs param = null;
		if (clazz.equals(Property.class)) {
			return getProperty();
		} else if (clazz.equals(Customer.class)) {
			return property.getCustomer();
		} else if (parametrs.containsKey(clazz)) {
			return parametrs.get(clazz);
		} else if (source == null) {
			try {
				return clazz.newInstance();
			} catch (InstantiationException e) {
				log.error(e.getMessage(), e);
				return null;
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
				return null;
			}
		} else {
			try {
				param = (PropertyParametrs) source.getByOryginalId(clazz,
						getProperty().getOfferSource(), getProperty()
								.getSourceAgencyLogin(), getProperty()
								.getOryginalId());
				parametrs.put(clazz, param);
				return param;
			} catch (PlatformDataException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		// A null argument is ignored, and the current property and form stay as they are.
		if (property != null) {
			this.property = property;
			getSelectionProvider().setSelection(new StructuredSelection(getProperty()));
			fillForm();
			updateFormTitle();
		}
	}

	public List<Offer> getSelectedOffers() {
		List<Offer> offers = new ArrayList<Offer>();
		offers.add(getProperty());
		return offers;
	}
	
	public void fillForm() {
		super.fillForm();
		updateFormTitle();
	}
	
	/**
	 * The area prefix uses living area, then available area, then plot area, cut to an integer. A
	 * street with a non-blank name wins over the location. For example, living area 54.7, street
	 * "Main" and id 123 give "Main, 54 m², Oferta 123".
	 */
	private void updateFormTitle() {
		Property p = getProperty();
		if (p == null) return;
		String partName = "Oferta " + p.getOryginalId();
		if (p.getLivingArea() != null)
			partName = p.getLivingArea().intValue() + " m², " + partName; 
		else if (p.getAvailableArea() != null)
			partName = p.getAvailableArea().intValue() + " m², " + partName;
		else if (p.getPlotArea() != null)
			partName = p.getPlotArea().intValue() + " m², " + partName;
		
		if (p.getStreet() != null && !"".equals(p.getStreet().getName().trim())) {				
			partName = p.getStreet().getName().trim() + ", " + partName;
		}
		else if (p.getLocation() != null && !"".equals(p.getLocation().getDisplayName().trim())) {
			partName = p.getLocation().getDisplayName() + ", " + partName;
		}
		setPartName(partName);
		// The form header also adds the name of the property's source object, which the part name
		// leaves out.
		getForm().setText(partName + ", " + p.getSourceObject().getName());
		getForm().setImage(getTitleImage());

	}

	public void dispose() {
		property = null;
		parametrs = null;
		super.dispose();
	}
}
