/*
 * Every read funnels into the no-argument getHeaders() or getArchived(). The Locale, update and
 * force overloads drop those arguments, and counting, paging, filtering and lookups all scan the
 * full list in memory. A null list from a subclass is treated as empty by list(), so no scan fails
 * on it. Only the write methods depart from this, and each throws.
 */
package com.seldafen.platform3000.model.adapters;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.RequestFilterImpl;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Podstawa DAO poszukujących. Odczyty są wyprowadzane z listy getHeaders(), którą podaje
 * podklasa (domyślnie brak danych); archiwalni to ci z tej listy, którzy mają znacznik
 * archiwum. Zapis nie jest obsługiwany i kończy się PlatformDataException.
 */
public abstract class RequestDAOAdapter implements IRequestDAO {

	/**
	 * The logger is named after the runtime subclass, because getClass() is used rather than this
	 * class's literal.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Wszyscy poszukujący źródła.
	 */
	public List<Request> getHeaders() {
		// Returns a new empty list on each call, so a subclass that does not override this sees no
		// requests, and callers may modify the result.
		return new ArrayList<Request>();
	}

	public List<Request> getHeaders(Locale locale) {
		return getHeaders();
	}

	/**
	 * Lista poszukujących; update wymusza odświeżenie tam, gdzie jest pamięć podręczna.
	 */
	public List<Request> getHeaders(boolean update) {
		return getHeaders();
	}

	public List<Request> getHeaders(Locale locale, boolean update) {
		// Calls getHeaders(Locale) rather than getHeaders(), so a subclass that overrides only the
		// locale variant is still used; the update flag is dropped.
		return getHeaders(locale);
	}

	/**
	 * Counts the list without a locale; a null list counts as 0.
	 */
	public int getHeadersCount() throws PlatformException {
		return list(getHeaders()).size();
	}

	public List<Request> getHeaders(int limit, int offset, Locale locale) throws PlatformException {
		return page(getHeaders(locale), limit, offset);
	}

	public List<Request> getHeaders(Customer customer, Locale locale) throws PlatformException {
		List<Request> result = new ArrayList<Request>();
		for (Request r : list(getHeaders(locale))) {
			// A null customer matches nothing, so the result is then empty; matching relies on
			// Customer.equals.
			if (customer != null && customer.equals(r.getCustomer())) {
				result.add(r);
			}
		}
		return result;
	}

	public List<Request> getHeaders(Filter filter) throws PlatformException {
		return filter(filter, list(getHeaders()));
	}

	public List<Request> getHeaders(Filter filter, Locale locale) throws PlatformException {
		return filter(filter, list(getHeaders(locale)));
	}

	/**
	 * Linear scan that returns the first request with that id, or null when none matches rather
	 * than throwing.
	 */
	public Request getById(int id) throws PlatformException {
		for (Request r : list(getHeaders())) {
			if (r.getId() == id) {
				return r;
			}
		}
		return null;
	}

	public Request getById(int id, Locale locale) throws PlatformException {
		return getById(id);
	}

	public Request getById(int id, Boolean force) throws PlatformException {
		return getById(id);
	}

	public Request getByOryginalId(String source, String sourceAgencyLogin, String oryginalId)
			throws PlatformDataException {
		// Any null or empty key part returns null before scanning, so a partial key never matches
		// a request whose own fields are empty.
		if (source == null || "".equals(source) || sourceAgencyLogin == null || "".equals(sourceAgencyLogin)
				|| oryginalId == null || "".equals(oryginalId)) {
			return null;
		}
		for (Request r : list(getHeaders())) {
			if (source.equals(r.getOfferSource()) && sourceAgencyLogin.equals(r.getSourceAgencyLogin())
					&& oryginalId.equals(r.getOryginalId())) {
				return r;
			}
		}
		return null;
	}

	public List<Request> getBySecondaryId(String[] ids) throws PlatformDataException {
		List<Request> result = new ArrayList<Request>();
		for (Request r : list(getHeaders())) {
			// Requests without a secondary id are skipped. The break adds each request at most
			// once even if ids repeats a value: ids {"A","A"} still yields one entry per matching
			// request.
			if (r.getSecondaryId() != null) {
				for (String id : ids) {
					if (r.getSecondaryId().equals(id)) {
						result.add(r);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Poszukujący, których data modyfikacji mieści się w okresie (null - bez ograniczenia).
	 */
	public List<Request> getModifiedBetween(Date from, Date to) throws PlatformException {
		List<Request> result = new ArrayList<Request>();
		for (Request r : list(getHeaders())) {
			Date d = r.getModificationDate();
			// Both bounds are inclusive: only strictly earlier or later dates are rejected, so a
			// date equal to from or to passes. Requests with no modification date are always
			// excluded.
			if (d != null && (from == null || !d.before(from)) && (to == null || !d.after(to))) {
				result.add(r);
			}
		}
		return result;
	}

	/**
	 * Źródło nie przechowuje usuniętych poszukujących.
	 */
	public List<Request> getDeletedBetween(Date from, Date to) throws PlatformException {
		return new ArrayList<Request>();
	}

	public List<Request> getArchived() {
		List<Request> result = new ArrayList<Request>();
		// Archived requests are drawn from the same getHeaders() list, so a subclass supplying
		// archived data must include them there with the archive flag set.
		for (Request r : list(getHeaders())) {
			if (r.isArchived()) {
				result.add(r);
			}
		}
		return result;
	}

	public List<Request> getArchived(Locale locale) {
		return getArchived();
	}

	public List<Request> getArchived(boolean update) {
		return getArchived();
	}

	public List<Request> getArchived(Locale locale, boolean update) {
		return getArchived(locale);
	}

	public int getArchivedCount() throws PlatformException {
		return list(getArchived()).size();
	}

	public List<Request> getArchived(int limit, int offset, Locale locale) throws PlatformException {
		return page(getArchived(locale), limit, offset);
	}

	public List<Request> getArchived(Filter filter) throws PlatformFilterException {
		return filter(filter, list(getArchived()));
	}

	public List<Request> getArchived(Filter filter, Locale locale) throws PlatformFilterException {
		return filter(filter, list(getArchived(locale)));
	}

	public List<Request> getArchivedAndExpired() throws PlatformException {
		List<Request> result = new ArrayList<Request>();
		for (Request r : list(getArchived())) {
			// "Expired" here means archived with any archive alarm set; the alarm's time is not
			// compared with the current time.
			if (r.getArchivedAlarm() != null) {
				result.add(r);
			}
		}
		return result;
	}

	public int importRequest(Request request) throws PlatformException {
		// Every write operation throws PlatformDataException with the shared text from
		// PropertiesDAOAdapter; a subclass that can write must override them.
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	/**
	 * Zapisuje poszukującego w jego własnym języku.
	 */
	public int put(Request request) throws PlatformException {
		// Passes the request's own locale, so overriding put(Request, Locale) alone makes both
		// overloads work.
		return put(request, request.getLocale());
	}

	public int put(Request request, Locale locale) throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	public int[] put(Request[] requests) throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	public void remove(int id) throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	public void restore(int id) throws PlatformException {
		throw new PlatformDataException(PropertiesDAOAdapter.NOT_IMPLEMENTED_DESCRIPTION);
	}

	private List<Request> filter(Filter filter, List<Request> requests) throws PlatformFilterException {
		RequestFilterImpl impl = new RequestFilterImpl();
		impl.setRequestDAO(this);
		return impl.accept(filter, requests);
	}

	private static List<Request> list(List<Request> requests) {
		return requests != null ? requests : new ArrayList<Request>();
	}

	private static List<Request> page(List<Request> requests, int limit, int offset) {
		List<Request> all = list(requests);
		// The offset is clamped to 0..size, and a limit of 0 or less means up to the end. With
		// size 10, limit 3 and offset 8: from 8, to min(10, 11) = 10, so two requests. With offset
		// 20 the page is empty. The subList is copied, so the page is detached from the source
		// list.
		int from = Math.min(Math.max(offset, 0), all.size());
		int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
		return new ArrayList<Request>(all.subList(from, to));
	}
}
