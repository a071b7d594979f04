/*
 * Reports an insert, update or delete of a CRM event but keeps only its id (0 for a null event),
 * which toString prints with the change type.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.CrmEvent;

public class CrmEventEvent extends DomainObjectEvent {

	private static final long serialVersionUID = 1L;

	private int eventId;

	public CrmEventEvent(CrmEvent event, int type) {
		super(event, type);
		this.eventId = event != null ? event.getId() : 0;
	}

	public int getEventId() {
		return eventId;
	}

	public String toString() {
		return getClass().getSimpleName() + "[type=" + getType() + ", id=" + eventId + "]";
	}
}
