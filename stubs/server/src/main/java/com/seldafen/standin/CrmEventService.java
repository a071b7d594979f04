/*
 * Stand-in for the platform5000 server: ICrmEventDAO (crmEventManagerService) - the agency's CRM events:
 * listing by the program's filter, saving with ids and change data, the calling agent's unfinished
 * events and reminders, copying an offer's events to its clone. The sessions of the agency, the calling one too, learn of changes through CrmEventEvents.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.events.CrmEventEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CrmEventService {

	private final ServerState state;

	CrmEventService(ServerState state) {
		this.state = state;
	}

	/**
	 * Events of the agency that pass the filter (date range, done, type, owners, offer, request,
	 * customer).
	 */
	public int getAllCount(Filter filter) {
		return filter(filter).size();
	}

	public List<CrmEvent> getAll(Filter filter) throws PlatformDataException {
		return filter(filter);
	}

	public List<CrmEvent> getAll(int limit, int offset, Filter filter) throws PlatformDataException {
		return PropertiesService.page(filter(filter), limit, offset);
	}

	/**
	 * Events of the calling agent not done yet.
	 */
	public int getUnfinishedCount() {
		return unfinished(false).size();
	}

	public List<CrmEvent> getUnfinished() throws PlatformDataException {
		return unfinished(false);
	}

	public List<CrmEvent> getUnfinished(int limit, int offset) throws PlatformDataException {
		return PropertiesService.page(unfinished(false), limit, offset);
	}

	/**
	 * Events of the calling agent not done yet that have a reminder date.
	 */
	public int getAlarmsCount() {
		return unfinished(true).size();
	}

	public List<CrmEvent> getAlarms() throws PlatformDataException {
		return unfinished(true);
	}

	public List<CrmEvent> getAlarms(int limit, int offset) throws PlatformDataException {
		return PropertiesService.page(unfinished(true), limit, offset);
	}

	public CrmEvent getById(int id, boolean force) throws PlatformDataException {
		return data().events.get(id);
	}

	/**
	 * Saves an event: a new one (id 0) gets an id, creation date and author; every save sets the
	 * modification date and agent.
	 */
	public int put(CrmEvent event) throws PlatformDataException {
		AgencyData d = data();
		Agent agent = Session.current().getAgent();
		Date now = new Date();
		boolean insert = event.getId() == 0;
		if (insert) {
			event.setId(state.nextId());
			event.setCreatedDate(now);
			event.setCreatedBy(agent);
		} else if (!d.events.contains(event.getId())) {
			throw new PlatformDataException("Nie ma zdarzenia " + event.getId());
		}
		event.setModifyDate(now);
		event.setModifyBy(agent);
		d.events.put(event.getId(), event);
		CrmEventEvent platformEvent = new CrmEventEvent(event, insert ? PlatformEvent.INSERT : PlatformEvent.UPDATE);
		Session.current().addEvent(platformEvent);
		state.publish(Session.current(), platformEvent, false);
		return event.getId();
	}

	public int[] put(CrmEvent[] events) throws PlatformDataException {
		int[] ids = new int[events.length];
		for (int i = 0; i < events.length; i++) {
			ids[i] = put(events[i]);
		}
		return ids;
	}

	/**
	 * Gives the offer "to" a copy of every event of the offer "from".
	 */
	public void copyCrmEvent(Property from, Property to) {
		for (CrmEvent e : data().events.getAll()) {
			if (e.getPropertyId() == from.getId()) {
				CrmEvent copy = Store.copy(e);
				copy.setId(0);
				copy.setPropertyId(to.getId());
				copy.setPropertySecondaryId(to.getSecondaryId());
				try {
					put(copy);
				} catch (PlatformDataException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
	}

	private List<CrmEvent> filter(Filter filter) {
		List<CrmEvent> result = new ArrayList<CrmEvent>();
		for (CrmEvent e : data().events.getAll()) {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("date", e.getDate());
			values.put("done", e.isDone());
			values.put("type", e.getType());
			values.put("owners", e.getOwner());
			values.put("propertyId", e.getPropertyId() != 0 ? e.getPropertyId() : null);
			values.put("requestId", e.getRequestId() != 0 ? e.getRequestId() : null);
			values.put("customer", e.getCustomer());
			if (FieldFilter.accept(filter, values)) {
				result.add(e);
			}
		}
		return result;
	}

	private List<CrmEvent> unfinished(boolean withAlarm) {
		Agent agent = Session.current().getAgent();
		List<CrmEvent> result = new ArrayList<CrmEvent>();
		for (CrmEvent e : data().events.getAll()) {
			if (!e.isDone() && agent.equals(e.getOwner()) && (!withAlarm || e.getAlarm() != null)) {
				result.add(e);
			}
		}
		return result;
	}

	private AgencyData data() {
		return state.data(Session.current().getAgency());
	}
}
