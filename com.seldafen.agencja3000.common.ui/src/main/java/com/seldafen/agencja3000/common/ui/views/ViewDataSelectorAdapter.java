package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.Property;

import java.util.List;

/**
 * Domyślna implementacja wszystkich metod {@link IViewDataSelectorListener}
 * 
 * 
 */
public class ViewDataSelectorAdapter implements IViewDataSelectorListener {

	/**
	 * Pass-through defaults, so a subclass overrides only the hook it needs.
	 */
	public Property filterProperty(Property property) {
		return property;
	}

	/**
	 * do not filter
	 */
	public List<Property> filterProperties(List<Property> properties) {
		return properties;
	}
	
}
