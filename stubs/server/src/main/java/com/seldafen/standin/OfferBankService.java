/*
 * Stand-in for the platform5000 server: IOfferBankDAO (offerBankService) - the MLS offer bank. All
 * agencies of the stand-in share one flow: an agency sees the current offers the other agencies put
 * into the exchange (Property.isOfferBank), as copies marked with the source, the agency login and
 * the original id, without their owners. One offer of the flow is found by the login of its agency and
 * its id there (the original id), with its detail objects, its photos (their files are read from the
 * WebDAV tree of its agency, see DavHandler) and the contact data of its agent.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.OfferBankFlow;
import com.seldafen.platform3000.model.Photo;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyFilterImpl;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
				if (exchanged(p)) {
					shared.add(copy(p, sourceId, a));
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
	 * The exchanged current offer of another agency, or null (no such agency or offer, or it left the
	 * exchange).
	 */
	public Property getByOryginalId(String sourceId, String sourceAgencyLogin, String oryginalId) throws PlatformDataException {
		Agency a = agency(sourceAgencyLogin);
		Property p = a != null ? shared(a, oryginalId) : null;
		return p != null ? copy(p, sourceId, a) : null;
	}

	/**
	 * The detail object of that class of an exchanged offer (the one without a locale, else any), or null.
	 */
	public OfferParametrs getByOryginalId(Class clazz, String sourceId, String sourceAgencyLogin, String oryginalId)
			throws PlatformDataException {
		Agency a = agency(sourceAgencyLogin);
		Property p = a != null ? shared(a, oryginalId) : null;
		if (p == null) {
			return null;
		}
		OfferParametrs any = null;
		for (OfferParametrs candidate : state.data(a).parameters.values()) {
			if (candidate.getClass() == clazz && candidate.getOfferId() == p.getId()) {
				if (candidate.getLocale() == null) {
					return candidate;
				}
				any = any != null ? any : candidate;
			}
		}
		return any;
	}

	/**
	 * The photos of an exchanged offer in their order; none for an offer not in the exchange.
	 */
	public List<Photo> getPhotos(String sourceId, String sourceAgencyLogin, String oryginalId) {
		List<Photo> result = new ArrayList<Photo>();
		Agency a = agency(sourceAgencyLogin);
		Property p = a != null ? shared(a, oryginalId) : null;
		if (p != null) {
			for (Photo photo : state.data(a).documents.photos.values()) {
				if (photo.getPropertyID() == p.getId()) {
					result.add(photo);
				}
			}
			Collections.sort(result, new Comparator<Photo>() {
				public int compare(Photo x, Photo y) {
					return x.getOrder() != y.getOrder() ? x.getOrder() - y.getOrder() : x.getId() - y.getId();
				}
			});
		}
		return result;
	}

	/**
	 * The agent who leads the exchanged offer (else its author), with the contact data of the account,
	 * or null.
	 */
	public OfferBankAgent getContactAgent(String source, String sourceAgencyLogin, String oryginalId) {
		Agency a = agency(sourceAgencyLogin);
		Property p = a != null ? shared(a, oryginalId) : null;
		Agent lead = p == null ? null : p.getActualAgent() != null ? p.getActualAgent() : p.getCreateBy();
		if (lead == null) {
			return null;
		}
		for (Agent agent : state.getAgents(a)) {
			if (agent.getId() == lead.getId()) {
				lead = agent;
			}
		}
		OfferBankAgent contact = new OfferBankAgent();
		contact.setName(lead.getName());
		contact.setSurname(lead.getSurname());
		contact.setEmail(lead.getEmail());
		contact.setPhone(lead.getPhone());
		contact.setMobile(lead.getMobile());
		contact.setGg(lead.getGg());
		contact.setSkype(lead.getSkype());
		return contact;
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

	/**
	 * A copy of an exchanged offer as the other agencies see it.
	 */
	private static Property copy(Property p, String sourceId, Agency owner) {
		Property copy = Store.copy(p);
		copy.setOfferSource(sourceId);
		copy.setSourceAgencyLogin(owner.getLogin());
		copy.setOryginalId(String.valueOf(p.getId()));
		copy.setCustomer(null);
		return copy;
	}

	private Agency agency(String login) {
		for (Agency a : others()) {
			if (a.getLogin().equals(login)) {
				return a;
			}
		}
		return null;
	}

	private Property shared(Agency a, String oryginalId) {
		Property p;
		try {
			p = oryginalId != null ? state.data(a).properties.get(Integer.parseInt(oryginalId.trim())) : null;
		} catch (NumberFormatException e) {
			return null;
		}
		return exchanged(p) ? p : null;
	}

	/**
	 * Whether the offer is a current one its agency put into the exchange.
	 */
	static boolean exchanged(Property p) {
		return p != null && p.isOfferBank() && !p.isArchived();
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
