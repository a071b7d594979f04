/*
 * Wraps the list of due CRM events; the list is both the source and a field, so it remains after
 * the transient source is dropped.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.CrmEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM events whose alarm falls on the current minute.
 */
public class CrmEventAlarmEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private List<CrmEvent> events;

	public CrmEventAlarmEvent(List<CrmEvent> events) {
		super(events);
		this.events = events;
	}

	public List<CrmEvent> getEvents() {
		return events;
	}
}
