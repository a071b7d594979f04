/*
 * Wraps the list of archived offers whose alarm is due; the list is kept in a field as well as the
 * transient source, so it outlasts serialization.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Archived offers whose archive alarm falls on the current minute.
 */
public class PropertyArchiveAlarmEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private List<Property> properties;

	public PropertyArchiveAlarmEvent(List<Property> properties) {
		super(properties);
		this.properties = properties;
	}

	public List<Property> getProperties() {
		return properties;
	}
}
