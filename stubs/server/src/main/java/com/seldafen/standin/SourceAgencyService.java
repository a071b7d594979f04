/*
 * Stand-in for the platform5000 server: ISourceAgencyDAO (sourceAgencyService) - the agencies the
 * agency's imported offers and requests came from, one per pair (offer source, source agency login)
 * found on them. The stand-in knows no names of such agencies, so they show their logins.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.SourceAgency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SourceAgencyService {

	private final ServerState state;

	SourceAgencyService(ServerState state) {
		this.state = state;
	}

	public SourceAgency getSourceAgency(String source, String login) {
		for (SourceAgency a : getAll()) {
			if (a.getSource().equals(source) && a.getLogin().equals(login)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Sorted by name (login).
	 */
	public List<SourceAgency> getAll() {
		AgencyData data = state.data(Session.current().getAgency());
		List<Offer> offers = new ArrayList<Offer>();
		offers.addAll(data.properties.getAll());
		offers.addAll(data.requests.getAll());
		List<SourceAgency> result = new ArrayList<SourceAgency>();
		for (Offer o : offers) {
			if (empty(o.getOfferSource()) || empty(o.getSourceAgencyLogin())) {
				continue;
			}
			SourceAgency a = new SourceAgency(o.getOfferSource(), o.getSourceAgencyLogin(), null);
			if (!result.contains(a)) {
				result.add(a);
			}
		}
		Collections.sort(result);
		return result;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
