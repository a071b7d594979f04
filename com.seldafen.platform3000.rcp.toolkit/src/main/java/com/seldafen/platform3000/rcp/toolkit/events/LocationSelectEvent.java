/*
 * An SWT event subclass that carries one selected location in a public field set by its
 * constructor.
 */
package com.seldafen.platform3000.rcp.toolkit.events;

import com.seldafen.platform3000.model.Location;

import org.eclipse.swt.widgets.Event;

public class LocationSelectEvent extends Event {
	public Location location = null;
	
	public LocationSelectEvent(Location location){
		this.location = location;
	}
}
