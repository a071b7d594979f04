/*
 * Stand-in for the platform5000 server: IPropertiesDAO (propertiesManagerService) - the agency's offers
 * and their detail objects (PropertyDetails, descriptions, ...): saving with ids, numbers and change
 * data, active and archived lists, soft delete and restore, versions, changes in a time window. The
 * other sessions of the agency learn of changes through PropertyEvents. Offers are stored in one
 * version, so the variants with a Locale answer the same.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PropertyEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PropertiesService {

	private final ServerState state;

	PropertiesService(ServerState state) {
		this.state = state;
	}

	public Property getById(int id) throws PlatformDataException {
		return data().properties.get(id);
	}

	public Property getById(int id, Locale locale) throws PlatformDataException {
		return getById(id);
	}

	public Property getById(int id, boolean force) throws PlatformDataException {
		return getById(id);
	}

	/**
	 * The detail object of that class for the offer: the one without a locale, else any.
	 */
	public OfferParametrs getById(Class clazz, int id) {
		return getById(clazz, id, null);
	}

	/**
	 * The detail object of that class for the offer in the locale, else the one without a locale.
	 * An offer has every kind of detail object: until one of any locale is saved, an empty one in
	 * the locale asked for, which the program saves back (export settings: each export account with
	 * its default).
	 */
	public OfferParametrs getById(Class clazz, int id, Locale locale) {
		Map<String, OfferParametrs> parameters = data().parameters;
		OfferParametrs p = parameters.get(key(clazz, id, locale));
		if (p == null) {
			p = parameters.get(key(clazz, id, null));
		}
		if (p == null) {
			for (OfferParametrs candidate : parameters.values()) {
				if (candidate.getClass() == clazz && candidate.getOfferId() == id) {
					// saved in another locale: only a call without a locale takes it
					return locale == null ? candidate : null;
				}
			}
		}
		if (p == null && data().properties.contains(id)) {
			p = empty(clazz, id, locale);
		}
		return p;
	}

	private OfferParametrs empty(Class clazz, int id, Locale locale) {
		OfferParametrs p;
		try {
			p = (OfferParametrs) clazz.getDeclaredConstructor().newInstance();
			clazz.getMethod("setLocale", Locale.class).invoke(p, locale);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Nie ma pustego obiektu " + clazz.getName(), e);
		}
		p.setOfferId(id);
		if (p instanceof PropertyExportSettings) {
			for (ExportAccount a : data().exportAccounts.getAll()) {
				((PropertyExportSettings) p).setExportAccount(a.getId(), a.isDefaultExportOffer());
			}
		}
		return p;
	}

	public Property getByOryginalId(String source, String sourceAgencyLogin, String oryginalId) throws PlatformDataException {
		for (Property p : data().properties.getAll()) {
			if (same(source, p.getOfferSource()) && same(sourceAgencyLogin, p.getSourceAgencyLogin())
					&& same(oryginalId, p.getOryginalId())) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Offers whose number is one of the given (any case).
	 */
	public List<Property> getBySecondaryId(String[] ids) throws PlatformDataException {
		List<Property> result = new ArrayList<Property>();
		for (Property p : data().properties.getAll()) {
			for (String id : ids) {
				if (id != null && p.getSecondaryId() != null && p.getSecondaryId().trim().equalsIgnoreCase(id.trim())) {
					result.add(p);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * All detail objects of the class by offer id (for each offer the one getById(Class, int) gives).
	 */
	public Map<Integer, OfferParametrs> getParametrMap(Class clazz) {
		Map<Integer, OfferParametrs> result = new LinkedHashMap<Integer, OfferParametrs>();
		for (OfferParametrs p : data().parameters.values()) {
			if (p.getClass() == clazz && !result.containsKey(p.getOfferId())) {
				result.put(p.getOfferId(), getById(clazz, p.getOfferId()));
			}
		}
		return result;
	}

	public Map<Integer, OfferParametrs> getParametrMap(Class clazz, Locale locale) {
		Map<Integer, OfferParametrs> result = new LinkedHashMap<Integer, OfferParametrs>();
		for (OfferParametrs p : data().parameters.values()) {
			if (p.getClass() == clazz && !result.containsKey(p.getOfferId())) {
				OfferParametrs q = getById(clazz, p.getOfferId(), locale);
				if (q != null) {
					result.put(p.getOfferId(), q);
				}
			}
		}
		return result;
	}

	public List<Property> getModifiedBetween(Date from, Date to) {
		return data().properties.getModifiedBetween(from, to);
	}

	public List<Property> getDeletedBetween(Date from, Date to) {
		return data().properties.getDeletedBetween(from, to);
	}

	public int getHeadersCount() {
		return list(false).size();
	}

	/**
	 * The active (not archived) offers.
	 */
	public List<Property> getHeaders(Locale locale) {
		return list(false);
	}

	public List<Property> getHeaders(int limit, int offset, Locale locale) {
		return page(list(false), limit, offset);
	}

	/**
	 * Offers of the customer, archived ones too.
	 */
	public List<Property> getHeaders(Customer customer, Locale locale) throws PlatformException {
		List<Property> result = new ArrayList<Property>();
		for (Property p : data().properties.getAll()) {
			if (customer != null && p.getCustomer() != null && p.getCustomer().getId() == customer.getId()) {
				result.add(p);
			}
		}
		return result;
	}

	public int getArchivedCount() {
		return list(true).size();
	}

	/**
	 * Archived offers of one of the types (none given: any) that match the sale and rent flags
	 * (null: either).
	 */
	public int getArchivedCountByTypeTransaction(List<OfferType> types, Boolean forSale, Boolean forRent) {
		return archived(types, forSale, forRent).size();
	}

	public List<Property> getArchived(Locale locale) {
		return list(true);
	}

	public List<Property> getArchived(int limit, int offset, Locale locale) {
		return page(list(true), limit, offset);
	}

	/**
	 * The latest archived offers of the category, newest archive date first.
	 */
	public List<Property> getLastArchived(int limit, Locale locale, List<OfferType> types, Boolean forSale, Boolean forRent) {
		List<Property> result = archived(types, forSale, forRent);
		Collections.sort(result, new Comparator<Property>() {
			public int compare(Property a, Property b) {
				Date da = a.getArchivedDate();
				Date db = b.getArchivedDate();
				return da == null ? (db == null ? 0 : 1) : (db == null ? -1 : db.compareTo(da));
			}
		});
		return page(result, limit, 0);
	}

	/**
	 * Archived offers with an archive alarm date.
	 */
	public List<Property> getArchivedAndExpired() {
		List<Property> result = new ArrayList<Property>();
		for (Property p : list(true)) {
			if (p.getArchivedAlarm() != null) {
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * Saves an imported offer: a new one, or over the agency's offer with that id (the import of an
	 * offer bank offer again). Either way it counts as made now: changes of its source after this are
	 * newer. A new customer of the offer (id 0) is saved with it.
	 */
	public int importProperty(Property property) throws PlatformException {
		if (property.getCustomer() != null && property.getCustomer().getId() == 0) {
			new CustomerService(state).put(property.getCustomer());
		}
		if (data().properties.contains(property.getId())) {
			property.setCreateDate(new Date());
			property.setCreateBy(Session.current().getAgent());
		} else {
			property.setId(0);
		}
		return put(property);
	}

	/**
	 * Saves an offer: a new one (id 0) gets an id, a number when it has none, creation date and
	 * author; every save sets the modification date and agent.
	 */
	public int put(Property property) throws PlatformException {
		Session s = Session.current();
		AgencyData d = data();
		Agent agent = s.getAgent();
		Date now = new Date();
		boolean insert = property.getId() == 0;
		if (insert) {
			property.setId(state.nextId());
			property.setCreateDate(now);
			property.setCreateBy(agent);
		} else if (!d.properties.contains(property.getId())) {
			throw new PlatformDataException("Nie ma oferty " + property.getId());
		} else {
			// the numbers of photos and documents are kept by their services, not by the program
			Property old = d.properties.get(property.getId());
			property.setPhotoCount(old.getPhotoCount());
			property.setDocumentCount(old.getDocumentCount());
		}
		if (property.getSecondaryId() == null || property.getSecondaryId().trim().length() == 0) {
			property.setSecondaryId(d.nextNumber("property"));
		}
		property.setModificationDate(now);
		property.setModifiedBy(agent);
		d.properties.put(property.getId(), property);
		publish(property, insert ? PlatformEvent.INSERT : PlatformEvent.UPDATE);
		return property.getId();
	}

	public int[] put(Property[] properties) throws PlatformException {
		int[] ids = new int[properties.length];
		for (int i = 0; i < properties.length; i++) {
			ids[i] = put(properties[i]);
		}
		return ids;
	}

	/**
	 * Stores a detail object of an offer (by class, offer id and locale); returns the offer id.
	 */
	public int put(OfferParametrs param) throws PlatformException {
		AgencyData d = data();
		if (!d.properties.contains(param.getOfferId())) {
			throw new PlatformDataException("Nie ma oferty " + param.getOfferId());
		}
		d.parameters.put(key(param.getClass(), param.getOfferId(), param.getLocale()), param);
		d.properties.touch(param.getOfferId());
		return param.getOfferId();
	}

	/**
	 * Stores each detail object; a missing one (null: the offer form never loaded that part, an
	 * imported file has not got it) is skipped with id 0.
	 */
	public int[] put(OfferParametrs[] params) throws PlatformException {
		int[] ids = new int[params.length];
		for (int i = 0; i < params.length; i++) {
			ids[i] = params[i] != null ? put(params[i]) : 0;
		}
		return ids;
	}

	/**
	 * Marks the offer as changed now.
	 */
	public void touch(int id) {
		AgencyData d = data();
		if (d.properties.contains(id)) {
			d.properties.touch(id);
			publish(d.properties.get(id), PlatformEvent.UPDATE);
		}
	}

	public void remove(int id) throws PlatformException {
		Property p = data().properties.remove(id);
		if (p == null) {
			throw new PlatformDataException("Nie ma oferty " + id);
		}
		p.setDeleted(true);
		p.setDeleteDate(new Date());
		p.setDeletedBy(Session.current().getAgent());
		p.setRestorable(true);
		publish(p, PlatformEvent.DELETE);
	}

	public void restore(int id) throws PlatformException {
		Property p = data().properties.restore(id);
		if (p == null) {
			throw new PlatformDataException("Oferta " + id + " nie jest usunięta");
		}
		p.setDeleted(false);
		p.setDeleteDate(null);
		p.setDeletedBy(null);
		publish(p, PlatformEvent.INSERT);
	}

	/**
	 * Saved versions of the offer, oldest first.
	 */
	public List<Property> getDataHistory(int id) throws PlatformDataException {
		return data().properties.getHistory(id);
	}

	/**
	 * Gives the offer "to" the saved versions of "from" (a cloned offer).
	 */
	public void copyHistory(Property from, Property to) {
		AgencyData d = data();
		d.properties.addHistory(to.getId(), d.properties.getHistory(from.getId()));
	}

	/**
	 * Gives the offer the next free number of the agency.
	 */
	public void recreateProperty(Property property) throws PlatformException {
		AgencyData d = data();
		Property p = d.properties.get(property.getId());
		if (p == null) {
			throw new PlatformDataException("Nie ma oferty " + property.getId());
		}
		p.setSecondaryId(d.nextNumber("property"));
		p.setModificationDate(new Date());
		p.setModifiedBy(Session.current().getAgent());
		d.properties.put(p.getId(), p);
		publish(p, PlatformEvent.UPDATE);
	}

	/**
	 * Only a current offer sent to the internet can be highlighted on Oferty.net; taking a
	 * highlight off is always allowed.
	 */
	public boolean canHighlightOfferWithOfertyNet(Property property, boolean highlight) throws PlatformDataException {
		Property p = data().properties.get(property.getId());
		if (p == null) {
			throw new PlatformDataException("Nie ma oferty " + property.getId());
		}
		if (highlight && p.isArchived()) {
			throw new PlatformDataException("Nie można wyróżnić oferty archiwalnej.");
		}
		if (highlight && !p.isSendToInternet()) {
			throw new PlatformDataException("Wyróżnić można tylko ofertę wysyłaną do internetu.");
		}
		return true;
	}

	/**
	 * Sets or takes off the offer's highlight (with date and agent); returns the new state.
	 */
	public boolean highlightOfferWithOfertyNet(Property property, boolean highlight) throws PlatformException {
		canHighlightOfferWithOfertyNet(property, highlight);
		AgencyData d = data();
		Property p = d.properties.get(property.getId());
		p.setHighlight(highlight);
		p.setHighlightDate(highlight ? new Date() : null);
		p.setHighlightBy(highlight ? Session.current().getAgent() : null);
		d.properties.put(p.getId(), p);
		publish(p, PlatformEvent.UPDATE);
		return highlight;
	}

	/**
	 * The stand-in is its own Oferty.net: the highlights recorded here are the agency's packages. An
	 * offer no longer current or no longer sent to the internet loses its highlight; the result is
	 * the offers that keep one (empty: no highlighted packages).
	 */
	public List<Property> syncHightlightWithOfertyNet() throws PlatformException {
		AgencyData d = data();
		List<Property> result = new ArrayList<Property>();
		for (Property p : d.properties.getAll()) {
			if (p.isHighlight() && (p.isArchived() || !p.isSendToInternet())) {
				p.setHighlight(false);
				p.setHighlightDate(null);
				p.setHighlightBy(null);
				d.properties.put(p.getId(), p);
				publish(p, PlatformEvent.UPDATE);
			} else if (p.isHighlight()) {
				result.add(p);
			}
		}
		return result;
	}

	public List<Property> getByStreet(Street street) {
		List<Property> result = new ArrayList<Property>();
		for (Property p : data().properties.getAll()) {
			if (street != null && p.getStreet() != null && p.getStreet().getId() == street.getId()) {
				result.add(p);
			}
		}
		return result;
	}

	private List<Property> list(boolean archived) {
		List<Property> result = new ArrayList<Property>();
		for (Property p : data().properties.getAll()) {
			if (p.isArchived() == archived) {
				result.add(p);
			}
		}
		return result;
	}

	private List<Property> archived(List<OfferType> types, Boolean forSale, Boolean forRent) {
		List<Property> result = new ArrayList<Property>();
		for (Property p : list(true)) {
			if ((types == null || types.isEmpty() || !Collections.disjoint(types, p.getAllTypes()))
					&& (forSale == null || p.isSale() == forSale.booleanValue())
					&& (forRent == null || p.isRent() == forRent.booleanValue())) {
				result.add(p);
			}
		}
		return result;
	}

	static <T> List<T> page(List<T> list, int limit, int offset) {
		int from = Math.min(Math.max(offset, 0), list.size());
		int to = limit > 0 ? Math.min(from + limit, list.size()) : list.size();
		return new ArrayList<T>(list.subList(from, to));
	}

	static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static String key(Class clazz, int offerId, Locale locale) {
		return clazz.getName() + "/" + offerId + "/" + locale;
	}

	/**
	 * Tells the agency's sessions, the calling one too: it learns the id of an offer it added only
	 * this way (the client's copy keeps id 0).
	 */
	private void publish(Property property, int type) {
		Session s = Session.current();
		PropertyEvent event = new PropertyEvent(property, type);
		s.addEvent(event);
		state.publish(s, event, false);
	}

	private AgencyData data() {
		return state.data(Session.current().getAgency());
	}
}
