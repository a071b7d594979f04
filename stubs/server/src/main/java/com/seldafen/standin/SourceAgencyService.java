/*
 * Stand-in for the platform5000 server: ISourceAgencyDAO (sourceAgencyService) - the agencies the offers
 * of a source come from. The stand-in knows those of its own MLS offer bank: the other agencies it
 * serves, by their login; and those the agency's imported offers and requests name (offer source,
 * source agency login), whose names it does not know, so they show their logins.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.SourceAgency;

import java.util.ArrayList;
import java.util.List;

class SourceAgencyService {

	static final String MLS = "mls.agencja3000.com";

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

	public List<SourceAgency> getAll() {
		int own = Session.current().getAgency().getId();
		List<SourceAgency> result = new ArrayList<SourceAgency>();
		for (Agency a : state.getAgencies()) {
			if (a.getId() != own) {
				result.add(new SourceAgency(MLS, a.getLogin(), a.getName()));
			}
		}
		AgencyData data = state.data(Session.current().getAgency());
		List<Offer> offers = new ArrayList<Offer>(data.properties.getAll());
		offers.addAll(data.requests.getAll());
		for (Offer o : offers) {
			if (empty(o.getOfferSource()) || empty(o.getSourceAgencyLogin())) {
				continue;
			}
			SourceAgency a = new SourceAgency(o.getOfferSource(), o.getSourceAgencyLogin(), null);
			if (!result.contains(a)) {
				result.add(a);
			}
		}
		return result;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
