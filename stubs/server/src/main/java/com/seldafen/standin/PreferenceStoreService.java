/*
 * Stand-in for the platform5000 server: IRemotePreferenceStore (preferenceStoreService) - string values
 * per agency (category "agency") and per agent ("agent"; "user" is the same store, read on the login
 * screen). A change reaches the agency's or agent's other sessions as a PreferenceEvent.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.events.PreferenceEvent;

class PreferenceStoreService {

	private static final String AGENCY = "agency";
	private static final String AGENT = "agent";

	private final ServerState state;

	PreferenceStoreService(ServerState state) {
		this.state = state;
	}

	public String getValue(String category, String name) {
		return state.getPreference(scope(category), name);
	}

	public void setValue(String category, String name, String value) {
		state.setPreference(scope(category), name, value);
		boolean agency = AGENCY.equals(category);
		state.publish(Session.current(), new PreferenceEvent(agency ? AGENCY : AGENT, name, value), !agency);
	}

	private static String scope(String category) {
		Session s = Session.current();
		if (AGENCY.equals(category)) {
			return AGENCY + ":" + s.getAgency().getId();
		}
		if (AGENT.equals(category) || "user".equals(category)) {
			return AGENT + ":" + s.getAgent().getId();
		}
		throw new IllegalArgumentException("Nieznana kategoria ustawień: " + category);
	}
}
