/*
 * Default read side of an offer DAO, built on the offer list from getHeaders() and the per-offer
 * details from getById(Class, int). A subclass can override both; by default there are no offers
 * and no details. Lookups, counts, paging, archive views and filters all scan that list, and
 * getParametrMap asks for details once per offer. The locale and force overloads drop the extra
 * argument by default. Writes throw PlatformDataException, and history, deletions and highlighting
 * report empty, zero or false. touch only changes the objects that getHeaders() returns.
 */
package com.seldafen.platform3000.model.adapters;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyFilterImpl;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Podstawa DAO ofert. Odczyty są wyprowadzane z listy ofert getHeaders() i szczegółów
 * getById(Class, int), które podaje podklasa (domyślnie brak danych). Zapis nie jest
 * obsługiwany i kończy się PlatformDataException.
 */
public abstract class PropertiesDAOAdapter implements IPropertiesDAO {

	/**
	 * The message every unsupported operation here throws. The customer and location adapters
	 * throw it as well.
	 */
	public static final String NOT_IMPLEMENTED_DESCRIPTION = "Operacja nie jest dostępna dla tego źródła danych.";

	/**
	 * Uses getClass(), so each subclass logs under its own class name.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Wszystkie oferty źródła.
	 */
	public List<Property> getHeaders() {
		return new ArrayList<Property>();
	}

	public List<Property> getHeaders(Locale locale) {
		return getHeaders();
	}

	public int getHeadersCount() {
		return list(getHeaders()).size();
	}

	/**
	 * Same clamping as page(): a limit of 0 or less returns everything after the offset.
	 */
	public List<Property> getHeaders(int limit, int offset, Locale locale) {
		return page(getHeaders(locale), limit, offset);
	}

	public List<Property> getHeaders(Customer customer, Locale locale) throws PlatformException {
		List<Property> result = new ArrayList<Property>();
		for (Property p : list(getHeaders(locale))) {
			// Uses Customer.equals against the offer's customer; a null customer returns an empty
			// list.
			if (customer != null && customer.equals(p.getCustomer())) {
				result.add(p);
			}
		}
		return result;
	}

	public List<Property> getHeaders(Filter filter) throws PlatformFilterException {
		return filter(filter, list(getHeaders()));
	}

	/**
	 * Linear scan that returns the first offer with this id, or null if there is none.
	 */
	public Property getById(int id) throws PlatformDataException {
		for (Property p : list(getHeaders())) {
			if (p.getId() == id) {
				return p;
			}
		}
		return null;
	}

	public Property getById(int id, Locale locale) throws PlatformDataException {
		return getById(id);
	}

	public Property getById(int id, boolean force) throws PlatformDataException {
		return getById(id);
	}

	/**
	 * Szczegóły oferty; domyślnie źródło ich nie ma.
	 */
	public <T extends OfferParametrs> T getById(Class<T> clazz, int id) {
		return null;
	}

	public OfferParametrs getById(Class clazz, int id, Locale locale) {
		return getById(clazz, id);
	}

	public OfferParametrs getById(Class clazz, boolean force, int id) {
		return getById(clazz, id);
	}

	public Property getByOryginalId(String source, String sourceAgencyLogin, String oryginalId)
			throws PlatformDataException {
		// All three keys must be non-empty, otherwise the result is null. Each key must then match
		// exactly, case-sensitively.
		if (source == null || "".equals(source) || sourceAgencyLogin == null || "".equals(sourceAgencyLogin)
				|| oryginalId == null || "".equals(oryginalId)) {
			return null;
		}
		for (Property p : list(getHeaders())) {
			if (source.equals(p.getOfferSource()) && sourceAgencyLogin.equals(p.getSourceAgencyLogin())
					&& oryginalId.equals(p.getOryginalId())) {
				return p;
			}
		}
		return null;
	}

	public List<Property> getBySecondaryId(String[] ids) throws PlatformDataException {
		List<Property> result = new ArrayList<Property>();
		for (Property p : list(getHeaders())) {
			if (p.getSecondaryId() != null) {
				// The break adds each offer at most once, even if ids repeats a value.
				for (String id : ids) {
					if (p.getSecondaryId().equals(id)) {
						result.add(p);
						break;
					}
				}
			}
		}
		return result;
	}

	public Map<Integer, OfferParametrs> getParametrMap(Class clazz) {
		Map<Integer, OfferParametrs> result = new HashMap<Integer, OfferParametrs>();
		for (Property p : list(getHeaders())) {
			// Makes one getById(Class, int) call per offer and skips offers with no details. With
			// the default getById the map stays empty.
			OfferParametrs param = getById(clazz, p.getId());
			if (param != null) {
				result.put(p.getId(), param);
			}
		}
		return result;
	}

	public Map<Integer, OfferParametrs> getParametrMap(Class clazz, Locale locale) {
		Map<Integer, OfferParametrs> result = new HashMap<Integer, OfferParametrs>();
		for (Property p : list(getHeaders(locale))) {
			// This overload goes through the locale variant of getById, which by default ends up
			// in getById(Class, int) as well.
			OfferParametrs param = getById(clazz, p.getId(), locale);
			if (param != null) {
				result.put(p.getId(), param);
			}
		}
		return result;
	}

	/**
	 * Klasy szczegółów ofert, o które można pytać getById(Class, int).
	 */
	public Collection<Class> getRegisteredClass() {
		// Builds a new list on each call, so callers may change it freely.
		List<Class> result = new ArrayList<Class>();
		result.add(PropertyDetails.class);
		result.add(PropertyDetails2.class);
		result.add(PropertyDescription.class);
		result.add(PropertyRoomsDescription.class);
		return result;
	}

	/**
	 * Oferty, których data modyfikacji mieści się w okresie (null - bez ograniczenia).
	 */
	public List<Property> getModifiedBetween(Date from, Date to) {
		List<Property> result = new ArrayList<Property>();
		for (Property p : list(getHeaders())) {
			Date d = p.getModificationDate();
			// Both bounds are inclusive: when from equals to, offers modified at exactly that
			// moment are kept. Offers without a modification date are always left out, even when
			// both bounds are null.
			if (d != null && (from == null || !d.before(from)) && (to == null || !d.after(to))) {
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * Źródło nie przechowuje usuniętych ofert.
	 */
	public List<Property> getDeletedBetween(Date from, Date to) {
		return new ArrayList<Property>();
	}

	public int getArchivedCount() {
		// Counts the offers whose isArchived() is true.
		return archived(getHeaders()).size();
	}

	public int getArchivedCountByTypeTransaction(List<OfferType> types, Boolean forSale, Boolean forRent) {
		int count = 0;
		for (Property p : archived(getHeaders())) {
			if (matches(p, types, forSale, forRent)) {
				count++;
			}
		}
		return count;
	}

	public List<Property> getArchived(Locale locale) {
		return archived(getHeaders(locale));
	}

	public List<Property> getArchived(int limit, int offset, Locale locale) {
		return page(getArchived(locale), limit, offset);
	}

	public List<Property> getArchived(Filter filter) throws PlatformFilterException {
		return filter(filter, archived(getHeaders()));
	}

	/**
	 * Najpóźniej zarchiwizowane oferty (według daty archiwizacji).
	 */
	public List<Property> getLastArchived(int limit, Locale locale, List<OfferType> types, Boolean forSale,
			Boolean forRent) {
		List<Property> result = new ArrayList<Property>();
		for (Property p : archived(getHeaders(locale))) {
			if (matches(p, types, forSale, forRent)) {
				result.add(p);
			}
		}
		// Newest archive date first, missing dates last. Example: archive days 1, 5 and none come
		// out as 5, 1, none.
		Collections.sort(result, new Comparator<Property>() {
			public int compare(Property p1, Property p2) {
				Date d1 = p1.getArchivedDate();
				Date d2 = p2.getArchivedDate();
				if (d1 == null) {
					return d2 == null ? 0 : 1;
				}
				return d2 == null ? -1 : d2.compareTo(d1);
			}
		});
		// Takes the first limit entries; a limit of 0 or less returns all matching offers.
		return page(result, limit, 0);
	}

	public List<Property> getArchivedAndExpired() {
		List<Property> result = new ArrayList<Property>();
		for (Property p : archived(getHeaders())) {
			// Keeps archived offers that have an archive alarm set.
			if (p.getArchivedAlarm() != null) {
				result.add(p);
			}
		}
		return result;
	}

	public List<Property> getByStreet(Street street) {
		List<Property> result = new ArrayList<Property>();
		for (Property p : list(getHeaders())) {
			// Uses Street.equals, so saved streets match by id and unsaved ones by name. A null
			// street returns an empty list.
			if (street != null && street.equals(p.getStreet())) {
				result.add(p);
			}
		}
		return result;
	}

	public int importProperty(Property property) throws PlatformException {
		throw new PlatformDataException(NOT_IMPLEMENTED_DESCRIPTION);
	}

	public int put(Property property) throws PlatformException {
		throw new PlatformDataException(NOT_IMPLEMENTED_DESCRIPTION);
	}

	public int[] put(Property[] properties) throws PlatformException {
		throw new PlatformDataException(NOT_IMPLEMENTED_DESCRIPTION);
	}

	public int put(OfferParametrs param) throws PlatformException {
		throw new PlatformDataException(NOT_IMPLEMENTED_DESCRIPTION);
	}

	public int[] put(OfferParametrs[] params) throws PlatformException {
		throw new PlatformDataException(NOT_IMPLEMENTED_DESCRIPTION);
	}

	public void remove(int id) throws PlatformException {
		throw new PlatformDataException(NOT_IMPLEMENTED_DESCRIPTION);
	}

	public void restore(int id) throws PlatformException {
		throw new PlatformDataException(NOT_IMPLEMENTED_DESCRIPTION);
	}

	public void recreateProperty(Property property) throws PlatformException {
		throw new PlatformDataException(NOT_IMPLEMENTED_DESCRIPTION);
	}

	/**
	 * Ustawia ofercie ze źródła bieżącą datę modyfikacji.
	 */
	public void touch(int id) {
		// Sets the current time on every offer with this id in the list that getHeaders() returns.
		// There is no break, so duplicate ids are all updated. If no offer has this id, nothing
		// happens.
		for (Property p : list(getHeaders())) {
			if (p.getId() == id) {
				p.setModificationDate(new Date());
			}
		}
	}

	/**
	 * Źródło nie przechowuje wersji ofert.
	 */
	public List<Property> getDataHistory(int id) throws PlatformDataException {
		return new ArrayList<Property>();
	}

	/**
	 * Źródło nie przechowuje wersji ofert (getDataHistory jest puste), więc nie ma czego kopiować.
	 */
	public void copyHistory(Property from, Property to) {
	}

	/**
	 * Źródło nie wyróżnia ofert.
	 */
	public int getHighlightCountByAgent(Agent agent) {
		return 0;
	}

	/**
	 * Źródło nie wyróżnia ofert, więc wyróżnienie się nie udaje.
	 */
	public boolean highlightOffer(Property property, boolean highlight) {
		return false;
	}

	public List<Property> syncHighlightWith(List<String> ids) {
		return new ArrayList<Property>();
	}

	public boolean canHighlightOfferWithOfertyNet(Property property, boolean highlight)
			throws PlatformDataException, AuthorizationException {
		// Returns false without looking at the offer.
		return false;
	}

	public boolean highlightOfferWithOfertyNet(Property property, boolean highlight) throws PlatformException {
		throw new PlatformDataException(NOT_IMPLEMENTED_DESCRIPTION);
	}

	public List<Property> syncHightlightWithOfertyNet() throws PlatformException {
		throw new PlatformDataException(NOT_IMPLEMENTED_DESCRIPTION);
	}

	/**
	 * Agent do kontaktu w sprawie oferty z banku ofert; domyślnie źródło go nie podaje.
	 */
	public OfferBankAgent getOfferBankAgent(Property property) throws PlatformDataException {
		return null;
	}

	private List<Property> filter(Filter filter, List<Property> properties) throws PlatformFilterException {
		// Builds a new PropertyFilterImpl for each call and binds it to this DAO. It returns the
		// given offers that match the filter.
		PropertyFilterImpl impl = new PropertyFilterImpl();
		impl.setPropertyDao(this);
		return impl.accept(filter, properties);
	}

	private static boolean matches(Property p, List<OfferType> types, Boolean forSale, Boolean forRent) {
		// A null forSale or forRent means no constraint. For example, forSale TRUE drops every
		// offer whose isSale() is false.
		if (forSale != null && p.isSale() != forSale.booleanValue()) {
			return false;
		}
		if (forRent != null && p.isRent() != forRent.booleanValue()) {
			return false;
		}
		// Null types match any offer. An empty list matches none. Otherwise one of the offer's
		// types in the list is enough.
		if (types == null) {
			return true;
		}
		for (OfferType type : p.getAllTypes()) {
			if (types.contains(type)) {
				return true;
			}
		}
		return false;
	}

	private static List<Property> archived(List<Property> properties) {
		List<Property> result = new ArrayList<Property>();
		// Keeps the input order; a null input gives an empty list.
		for (Property p : list(properties)) {
			if (p.isArchived()) {
				result.add(p);
			}
		}
		return result;
	}

	private static List<Property> list(List<Property> properties) {
		return properties != null ? properties : new ArrayList<Property>();
	}

	private static List<Property> page(List<Property> properties, int limit, int offset) {
		List<Property> all = list(properties);
		// Example: with 10 offers, limit 3 and offset 8 give from 8 and to 10, so 2 offers. An
		// offset above 10 gives an empty page.
		int from = Math.min(Math.max(offset, 0), all.size());
		int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
		// Copies the subList, so the caller does not hold a view backed by the source list.
		return new ArrayList<Property>(all.subList(from, to));
	}
}
