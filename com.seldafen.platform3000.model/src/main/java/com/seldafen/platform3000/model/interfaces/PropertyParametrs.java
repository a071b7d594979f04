package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyRoomsDescription;

import java.util.Locale;

/**
 * Parametry nieruchomości. Stałe to klasy kolejnych zestawów, podawane przy pobieraniu ich
 * z DAO (np. getById(PropertyParametrs.DETAILS, id)).
 */
public interface PropertyParametrs extends OfferParametrs {

	public static final Class DETAILS = PropertyDetails.class;

	public static final Class DETAILS2 = PropertyDetails2.class;

	public static final Class DESCRIPTION = PropertyDescription.class;

	public static final Class ROOMDESCRIPTION = PropertyRoomsDescription.class;

	public void setLocale(Locale locale);
}
