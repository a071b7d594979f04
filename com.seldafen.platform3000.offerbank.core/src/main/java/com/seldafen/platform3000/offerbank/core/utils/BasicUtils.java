/*
 * Converts between Property and ImportedProperty in both directions. A new object constructed with
 * 0 receives same-named bean properties through Spring BeanUtils, and then every offer type from
 * the source object is added to it.
 */
package com.seldafen.platform3000.offerbank.core.utils;

import com.seldafen.platform3000.model.ImportedProperty;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.InvalidPropertyException;

public final class BasicUtils {

	public static ImportedProperty createFrom(Property property) {
		ImportedProperty importedProperty = new ImportedProperty(0);
		try {
			BeanUtils.copyProperties(property, importedProperty);
		} catch (InvalidPropertyException e) {
			e.printStackTrace();
		}
		for (OfferType type : property.getAllTypes()) {
			importedProperty.addOfferType(type);
		}
		return importedProperty;
	}

	public static Property createFrom(ImportedProperty importedProperty) {
		Property property = new Property(0);
		try {
			BeanUtils.copyProperties(importedProperty, property);
		} catch (InvalidPropertyException e) {
			e.printStackTrace();
		}
		for (OfferType type : importedProperty.getAllTypes()) {
			property.addOfferType(type);
		}
		return property;
	}

}
