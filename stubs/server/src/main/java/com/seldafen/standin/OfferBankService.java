/*
 * Stand-in for the platform5000 server: IOfferBankDAO (offerBankService) - the MLS offer bank. All
 * agencies of the stand-in share one flow: an agency sees the current offers the other agencies put
 * into the exchange (Property.isOfferBank), as copies marked with the source, the agency login and
 * the original id, without their owners.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.OfferBankFlow;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyFilterImpl;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;

import java.util.ArrayList;
import java.util.List;

class OfferBankService {

	private final ServerState state;

	OfferBankService(ServerState state) {
		this.state = state;
	}

	/**
	 * The other agencies of the stand-in.
	 */
	public List<OfferBankAgency> getAllAgenciesFromFlow() {
		List<OfferBankAgency> result = new ArrayList<OfferBankAgency>();
		for (Agency a : others()) {
			result.add(new OfferBankAgency(a.getId(), a.getName()));
		}
		return result;
	}

	/**
	 * Exchanged current offers of the selected agencies (all of the flow when none are selected)
	 * that pass the filter.
	 */
	public List<Property> getProperties(String sourceId, FilterInType filter, List<OfferBankAgency> selectedAgencies, boolean force)
			throws PlatformDataException {
		List<Property> shared = new ArrayList<Property>();
		for (Agency a : others()) {
			if (selectedAgencies != null && !selectedAgencies.isEmpty()
					&& !selectedAgencies.contains(new OfferBankAgency(a.getId(), a.getName()))) {
				continue;
			}
			for (Property p : state.data(a).properties.getAll()) {
				if (p.isOfferBank() && !p.isArchived()) {
					Property copy = Store.copy(p);
					copy.setOfferSource(sourceId);
					copy.setSourceAgencyLogin(a.getLogin());
					copy.setOryginalId(String.valueOf(p.getId()));
					copy.setCustomer(null);
					shared.add(copy);
				}
			}
		}
		try {
			return new PropertyFilterImpl().accept(filter, shared);
		} catch (PlatformFilterException e) {
			throw new PlatformDataException(e.getMessage());
		}
	}

	/**
	 * The one flow all agencies of the stand-in share, with the agency's partners in it.
	 */
	public List<OfferBankFlow> getAgencyFlowList() {
		OfferBankFlow flow = new OfferBankFlow();
		flow.setId(1);
		flow.setName("MLS Agencja3000");
		flow.setAgencies(getAllAgenciesFromFlow());
		List<OfferBankFlow> result = new ArrayList<OfferBankFlow>();
		result.add(flow);
		return result;
	}

	private List<Agency> others() {
		int own = Session.current().getAgency().getId();
		List<Agency> result = new ArrayList<Agency>();
		for (Agency a : state.getAgencies()) {
			if (a.getId() != own) {
				result.add(a);
			}
		}
		return result;
	}
}
