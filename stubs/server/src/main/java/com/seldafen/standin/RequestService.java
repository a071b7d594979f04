/*
 * Stand-in for the platform5000 server: IRequestDAO (requestManagerService) - the agency's requests
 * (seekers): saving with ids, numbers and change data, active and archived lists, soft delete and
 * restore, changes in a time window. The sessions of the agency, the calling one too, learn of changes through
 * RequestEvents. Requests are stored in one version, so the variants with a Locale answer the same.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.RequestEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class RequestService {

	private final ServerState state;

	RequestService(ServerState state) {
		this.state = state;
	}

	public Request getById(int id) throws PlatformException {
		Request r = data().requests.get(id);
		if (r != null) {
			r.setFullLoaded(true);
		}
		return r;
	}

	public Request getById(int id, Locale locale) throws PlatformException {
		return getById(id);
	}

	public Request getById(int id, Boolean force) throws PlatformException {
		return getById(id);
	}

	public Request getByOryginalId(String source, String sourceAgencyLogin, String oryginalId) throws PlatformDataException {
		for (Request r : data().requests.getAll()) {
			if (PropertiesService.same(source, r.getOfferSource()) && PropertiesService.same(sourceAgencyLogin, r.getSourceAgencyLogin())
					&& PropertiesService.same(oryginalId, r.getOryginalId())) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Requests whose number is one of the given (any case).
	 */
	public List<Request> getBySecondaryId(String[] ids) throws PlatformDataException {
		List<Request> result = new ArrayList<Request>();
		for (Request r : data().requests.getAll()) {
			for (String id : ids) {
				if (id != null && r.getSecondaryId() != null && r.getSecondaryId().trim().equalsIgnoreCase(id.trim())) {
					result.add(r);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Saves an imported request as a new one.
	 */
	public int importRequest(Request request) throws PlatformException {
		request.setId(0);
		return put(request, request.getLocale());
	}

	/**
	 * Saves a request: a new one (id 0) gets an id, a number when it has none, creation date and
	 * author; every save sets the modification date and agent.
	 */
	public int put(Request request, Locale locale) throws PlatformException {
		Session s = Session.current();
		AgencyData d = data();
		Agent agent = s.getAgent();
		Date now = new Date();
		boolean insert = request.getId() == 0;
		if (insert) {
			request.setId(state.nextId());
			request.setCreateDate(now);
			request.setCreateBy(agent);
		} else if (!d.requests.contains(request.getId())) {
			throw new PlatformDataException("Nie ma poszukującego " + request.getId());
		}
		if (request.getSecondaryId() == null || request.getSecondaryId().trim().length() == 0) {
			request.setSecondaryId(d.nextNumber("request"));
		}
		request.setModificationDate(now);
		request.setModifiedBy(agent);
		d.requests.put(request.getId(), request);
		publish(request, insert ? PlatformEvent.INSERT : PlatformEvent.UPDATE);
		return request.getId();
	}

	public int[] put(Request[] requests) throws PlatformException {
		int[] ids = new int[requests.length];
		for (int i = 0; i < requests.length; i++) {
			ids[i] = put(requests[i], requests[i].getLocale());
		}
		return ids;
	}

	public void remove(int id) throws PlatformException {
		Request r = data().requests.remove(id);
		if (r == null) {
			throw new PlatformDataException("Nie ma poszukującego " + id);
		}
		r.setDeleted(true);
		r.setDeleteDate(new Date());
		r.setDeletedBy(Session.current().getAgent());
		publish(r, PlatformEvent.DELETE);
	}

	public void restore(int id) throws PlatformException {
		Request r = data().requests.restore(id);
		if (r == null) {
			throw new PlatformDataException("Poszukujący " + id + " nie jest usunięty");
		}
		r.setDeleted(false);
		r.setDeleteDate(null);
		r.setDeletedBy(null);
		publish(r, PlatformEvent.INSERT);
	}

	public int getHeadersCount() throws PlatformException {
		return list(false).size();
	}

	/**
	 * The active (not archived) requests.
	 */
	public List<Request> getHeaders(Locale locale) {
		return list(false);
	}

	public List<Request> getHeaders(int limit, int offset, Locale locale) throws PlatformException {
		return PropertiesService.page(list(false), limit, offset);
	}

	/**
	 * Requests of the customer, archived ones too.
	 */
	public List<Request> getHeaders(Customer customer, Locale locale) throws PlatformException {
		List<Request> result = new ArrayList<Request>();
		for (Request r : data().requests.getAll()) {
			if (customer != null && r.getCustomer() != null && r.getCustomer().getId() == customer.getId()) {
				result.add(r);
			}
		}
		return result;
	}

	public List<Request> getModifiedBetween(Date from, Date to) throws PlatformException {
		return data().requests.getModifiedBetween(from, to);
	}

	public List<Request> getDeletedBetween(Date from, Date to) throws PlatformException {
		return data().requests.getDeletedBetween(from, to);
	}

	public int getArchivedCount() throws PlatformException {
		return list(true).size();
	}

	public List<Request> getArchived(Locale locale) {
		return list(true);
	}

	public List<Request> getArchived(int limit, int offset, Locale locale) throws PlatformException {
		return PropertiesService.page(list(true), limit, offset);
	}

	/**
	 * Archived requests with an archive alarm date.
	 */
	public List<Request> getArchivedAndExpired() throws PlatformException {
		List<Request> result = new ArrayList<Request>();
		for (Request r : list(true)) {
			if (r.getArchivedAlarm() != null) {
				result.add(r);
			}
		}
		return result;
	}

	private List<Request> list(boolean archived) {
		List<Request> result = new ArrayList<Request>();
		for (Request r : data().requests.getAll()) {
			if (r.isArchived() == archived) {
				result.add(r);
			}
		}
		return result;
	}

	private void publish(Request request, int type) {
		RequestEvent event = new RequestEvent(request, type);
		Session.current().addEvent(event);
		state.publish(Session.current(), event, false);
	}

	private AgencyData data() {
		return state.data(Session.current().getAgency());
	}
}
