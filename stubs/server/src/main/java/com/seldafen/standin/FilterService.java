/*
 * Stand-in for the platform5000 server: IOfferFilterDAO (filterManagerService) - the saved search
 * filters of the calling agent.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FilterService {

	private final ServerState state;

	FilterService(ServerState state) {
		this.state = state;
	}

	public List<UserFilter> getUserFilters() throws PlatformDataException {
		return new ArrayList<UserFilter>(filters().values());
	}

	/**
	 * Saves a filter; a new one (id 0) gets an id. Returns the id.
	 */
	public int put(UserFilter filter) throws PlatformDataException {
		Map<Integer, UserFilter> filters = filters();
		if (filter.getId() == 0) {
			filter.setId(state.nextId());
		} else if (!filters.containsKey(filter.getId())) {
			throw new PlatformDataException("Nie ma filtra " + filter.getId());
		}
		filters.put(filter.getId(), filter);
		return filter.getId();
	}

	public void remove(UserFilter filter) throws PlatformDataException {
		if (filters().remove(filter.getId()) == null) {
			throw new PlatformDataException("Nie ma filtra " + filter.getId());
		}
	}

	private Map<Integer, UserFilter> filters() {
		Session s = Session.current();
		return AgencyData.ofAgent(state.data(s.getAgency()).filters, s.getAgent().getId());
	}
}
