/*
 * Base action holding one Property, enabled only while setProperty has been given a non-null
 * property.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.platform3000.model.Property;

import org.eclipse.jface.action.Action;

public class PropertyAction extends Action {
	
	private Property property = null;
	
	/**
	 * This constructor leaves the JFace default, which is enabled.
	 */
	public PropertyAction() {
		super();
	}

	public PropertyAction(Property property) {
		super();
		this.setProperty(property);
	}

	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
		this.setEnabled(property != null);
	}

}
