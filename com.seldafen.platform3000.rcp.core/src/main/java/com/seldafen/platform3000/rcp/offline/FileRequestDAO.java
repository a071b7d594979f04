/*
 * Serves requests read from an XML offer file through the request DAO interface, using the map an
 * OfferFileParser holds keyed by request id. Lookups, header lists, filtered lists and the count
 * all read that one map, and every overload taking a Locale or force flag forwards to the plain
 * version. A missing parser, or a parser with no map, yields null (or 0 for the count) rather than
 * an error.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.RequestFilterImpl;
import com.seldafen.platform3000.model.adapters.RequestDAOAdapter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * DAO zleceń odczytywanych z pliku XML
 */
public class FileRequestDAO extends RequestDAOAdapter {
	/**
	 * May be null; every method that reads it checks for null first.
	 */
	private OfferFileParser parser;

	public FileRequestDAO(OfferFileParser parser) {
		this.parser = parser;
	}

	@Override
	public Request getById(int id) throws PlatformDataException {
		if (parser == null)
			return null;

		if (parser.getRequests() == null)
			return null;

		// A loaded map without the id is an error, unlike a missing map, which returns null.
		if (parser.getRequests().containsKey(id)) {
			return parser.getRequests().get(id);
		} else
			throw new PlatformDataException("Kontrahent nie został odnaleziony");

	}

	@Override
	public Request getById(int id, Locale locale) throws PlatformDataException {
		return getById(id);
	}

	@Override
	public Request getById(int id, Boolean force) throws PlatformDataException {
		return getById(id);
	}

	@Override
	public List<Request> getBySecondaryId(String[] ids) throws PlatformDataException {
		List<Request> headers = getHeaders();
		if (headers == null)
			return null;

		// Matching is exact and case-sensitive. The break stops at the first matching id, so with
		// ids {"A","B"} a request whose secondary id is "B" is added once.
		List<Request> found = new ArrayList<Request>();
		for (Request r : headers) {
			if (r.getSecondaryId() != null)
				for (String id : ids) {
					if (r.getSecondaryId().equals(id)) {
						found.add(r);
						break;
					}
				}
		}
		return found;
	}

	public List<Request> getHeaders() {
		if (parser == null)
			return null;

		if (parser.getRequests() == null)
			return null;

		// Copies the map values into a new list, so callers may change the list without altering
		// the parser's map; the order follows the map's value iteration.
		List<Request> l = new ArrayList<Request>();
		for (Request r : parser.getRequests().values()) {
			l.add(r);
		}
		return l;
	}

	@Override
	public List<Request> getHeaders(Locale locale) {
		return getHeaders();
	}

	@Override
	public List<Request> getDeletedBetween(Date from, Date to) throws PlatformException {
		// A new empty list is returned for any date range, and getModifiedBetween does the same.
		return new ArrayList<Request>();
	}

	@Override
	public List<Request> getModifiedBetween(Date from, Date to) throws PlatformException {
		return new ArrayList<Request>();
	}

	@Override
	public List<Request> getHeaders(Filter filtr) throws PlatformFilterException {
		// Filtering is delegated to RequestFilterImpl, which is given this DAO and the location
		// DAO of the running UI plugin, so Platform5000UI.getDefault() must be available.
		RequestFilterImpl impl = new RequestFilterImpl();
		impl.setRequestDAO(this);
		impl.setLocationDao(Platform5000UI.getDefault().getLocationDAO());
		return impl.accept(filtr, getHeaders());
	}

	@Override
	public List<Request> getHeaders(Filter filtr, Locale locale) throws PlatformFilterException {
		RequestFilterImpl impl = new RequestFilterImpl();
		impl.setRequestDAO(this);
		impl.setLocationDao(Platform5000UI.getDefault().getLocationDAO());
		return impl.accept(filtr, getHeaders(locale));
	}

	@Override
	public List<Request> getArchived() {
		return null;
	}

	@Override
	public List<Request> getArchivedAndExpired() {
		return null;
	}

	@Override
	public List<Request> getArchived(Locale locale) {
		return getArchived();
	}

	@Override
	public int getHeadersCount() throws PlatformException {
		if (parser == null)
			return 0;

		if (parser.getRequests() == null)
			return 0;

		return parser.getRequests().size();
	}
}
