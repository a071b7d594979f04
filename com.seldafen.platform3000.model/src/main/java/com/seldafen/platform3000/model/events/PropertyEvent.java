/*
 * Reports a change to an offer and stores only its id, 0 for null. toString gives e.g.
 * PropertyEvent[type=3, id=12] for deletion of offer 12.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.Property;

public class PropertyEvent extends DomainObjectEvent {

	private static final long serialVersionUID = 1L;

	private int propertyId;

	public PropertyEvent(Property property, int type) {
		super(property, type);
		this.propertyId = property != null ? property.getId() : 0;
	}

	public int getPropertyId() {
		return propertyId;
	}

	public String toString() {
		return getClass().getSimpleName() + "[type=" + getType() + ", id=" + propertyId + "]";
	}
}
