/*
 * Stand-in for the platform5000 server: ISourceAgencyDAO (sourceAgencyService) - the agencies the offers
 * of a source come from. The stand-in knows those of its own MLS offer bank: the other agencies it
 * serves, by their login; and those the agency's imported offers and requests name (offer source,
 * source agency login), whose names it does not know, so they show their logins. The first came into being
 * at the stand-in's start (its agencies are not changed later); the others change with the offers and
 * requests that name them and go away with the last of these.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.SourceAgency;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class SourceAgencyService {

	static final String MLS = "mls.agencja3000.com";

	private final ServerState state;
	private final Date started = new Date();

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
		for (SourceAgency a : named(data.properties.getAll(), data.requests.getAll())) {
			if (!result.contains(a)) {
				result.add(a);
			}
		}
		return result;
	}

	/**
	 * The source agencies that came into being (the stand-in's own, at its start) or whose offers or
	 * requests were stored in the time window.
	 */
	public List<SourceAgency> getModifiedBetween(Date from, Date to) {
		AgencyData data = state.data(Session.current().getAgency());
		List<SourceAgency> changed = named(data.properties.getModifiedBetween(from, to), data.requests.getModifiedBetween(from, to));
		List<SourceAgency> result = new ArrayList<SourceAgency>();
		for (SourceAgency a : getAll()) {
			if (changed.contains(a) || (a.getName() != null && Store.within(started, from, to))) {
				result.add(a);
			}
		}
		return result;
	}

	/**
	 * The source agencies whose offers or requests were deleted in the time window and that no offer
	 * or request names any more.
	 */
	public List<SourceAgency> getDeletedBetween(Date from, Date to) {
		AgencyData data = state.data(Session.current().getAgency());
		List<SourceAgency> current = getAll();
		List<SourceAgency> result = new ArrayList<SourceAgency>();
		for (SourceAgency a : named(data.properties.getDeletedBetween(from, to), data.requests.getDeletedBetween(from, to))) {
			if (!current.contains(a) && !result.contains(a)) {
				result.add(a);
			}
		}
		return result;
	}

	/**
	 * The source agencies the offers and requests name, by their offer source and source agency login.
	 */
	private static List<SourceAgency> named(List<? extends Offer> properties, List<? extends Offer> requests) {
		List<Offer> offers = new ArrayList<Offer>(properties);
		offers.addAll(requests);
		List<SourceAgency> result = new ArrayList<SourceAgency>();
		for (Offer o : offers) {
			if (!empty(o.getOfferSource()) && !empty(o.getSourceAgencyLogin())) {
				result.add(new SourceAgency(o.getOfferSource(), o.getSourceAgencyLogin(), null));
			}
		}
		return result;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
