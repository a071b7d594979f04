/*
 * Stand-in for the platform5000 server: ISourceAgencyDAO (sourceAgencyService) - the agencies the offers
 * of a source come from. The stand-in knows those of its own MLS offer bank: the other agencies it
 * serves, by their login.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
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
		return result;
	}
}
