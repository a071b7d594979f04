/*
 * Client-side request store that wraps a remote request DAO and keeps local copies: the active
 * header list, the archived header list, the archived-and-expired list and a per-id cache of full
 * requests. Header and by-id reads are answered from these copies when they are loaded and the
 * default locale is asked for; other reads go straight to the server. Saves and imports go to the
 * server first and then refetch the changed request to patch the copies, and removals drop the id
 * from every copy. Server notifications arrive through onPlatformEvent and fireEvent, which
 * refresh the copies and pass insert, update or delete on to registered listeners. A shared timer
 * polls the archived-and-expired list every 30 seconds and publishes an alarm event for requests
 * whose alarm falls in the current minute.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.RequestFilterImpl;
import com.seldafen.platform3000.model.adapters.RequestDAOAdapter;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.RequestArchiveAlarmEvent;
import com.seldafen.platform3000.model.events.RequestEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;
import com.seldafen.platform3000.model.utils.EventListeners;
import com.seldafen.platform3000.rcp.client.cache.PersistantStorage;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class RequestDAO extends RequestDAOAdapter implements
		IPlatformEventListener {
	/**
	 * Server-side DAO to which every cache miss, count, paged read and write is delegated; set
	 * once in the constructor.
	 */
	private IRequestDAO remoteDAO = null;

	/**
	 * Shared by all instances; each online construction cancels the previous timer and its alarm
	 * task before starting a new one, so only the most recently built online instance polls
	 * alarms.
	 */
	private static Timer timer = new Timer();

	/**
	 * Runs on the timer thread. It reads only the archived-and-expired list, which stays null
	 * until getArchivedAndExpired(true) has loaded it, so no alarm is published before that.
	 */
	private class AlarmTask extends TimerTask {
		/**
		 * Request id to the minute an alarm was last published for it. Because the task runs every
		 * 30 seconds it sees each minute twice, and this map stops the second run from publishing
		 * again. It lives in the task, so a new timer starts with an empty history.
		 */
		private Map<Integer, Date> history = new HashMap<Integer, Date>();

		public void run() {
			List<Request> input = null;
			try {
				List<Request> current = getArchivedAndExpired();
				if (current != null) {
					// Works on a copy so the loop does not iterate the field that fireEvent and
					// remove modify.
					input = new ArrayList<Request>(current);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (input == null || input.size() == 0) {
				return;
			}
			log.debug("Sprawdzanie archiwalnych poszukujących z ustawionym alarmem ("
					+ input.size() + ")");
			List<Request> output = new ArrayList<Request>();
			// Current time truncated to the minute. An alarm matches only when it equals this
			// value, e.g. an alarm of 10:15:00 matches runs at 10:15:05 and 10:15:35 but not one
			// at 10:16:05.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			for (Request request : input) {
				if (request.getArchivedAlarm() != null
						&& request.getArchivedAlarm().equals(c.getTime())) {
					// Skips a request already published for this minute unless it was modified
					// after that minute. Example: published for 10:15:00; at 10:15:35 a
					// modification date of 10:14 is skipped, while one of 10:15:20 is published
					// again.
					if (history.containsKey(request.getId())
							&& (request.getModificationDate() == null || (request
									.getModificationDate()
									.before(history.get(request.getId())) || request
									.getModificationDate().equals(
											history.get(request.getId()))))) {
						continue;
					}
					output.add(request);
					history.put(request.getId(), c.getTime());
				}
			}
			if (output.size() == 0) {
				return;
			}
			log.debug("Wysłanie zdarzenia w celu wyświetlenia powiadomienia o "
					+ output.size() + " archiwalnych poszukujących");
			// One event carries every matching request of this run; nothing is published when none
			// match.
			Platform5000UI.getDefault().publishEvent(
					new RequestArchiveAlarmEvent(output));
		}
	}

	/**
	 * @uml.property name="remoteHeaders"
	 */
	private List<Request> remoteHeaders = null;

	/**
	 * Archived headers for the default locale, null until getArchived loads them; unlike the
	 * active list it is not written to persistent storage.
	 */
	private List<Request> remoteHeadersArchived = null;

	/**
	 * Keys under which the request cache and the active header list are kept in persistent
	 * storage.
	 */
	private static final String CACHE_MAP_KEY = "requestCache";
	private static final String CACHE_LIST_KEY = "requestList";

	/**
	 * Full requests by id. getById stores only default-locale results here; restorePersistantCache
	 * may replace this map with the stored one.
	 */
	private Map<Integer, Request> requestCache = new ConcurrentHashMap<Integer, Request>();

	/**
	 * Archived requests with an expired alarm as last fetched by getArchivedAndExpired(true); null
	 * until then, and afterwards patched by remove and fireEvent.
	 */
	private List<Request> requestArchivedAndExpired = null;

	/**
	 * @uml.property name="filterImpl"
	 */
	private RequestFilterImpl filterImpl = null;

	/**
	 * Injected through setCustomerDAO; getById on a cached request with a customer and
	 * CustomerEvent handling both call it, so it must be set before either runs.
	 */
	private ICustomerDAO customerDAO;

	/**
	 * Listeners notified by fireEvent of inserts, updates and deletes.
	 */
	private EventListeners<PlatformEventListener> requestListeners = new EventListeners<PlatformEventListener>();

	/**
	 * Null when the platform offers no persistent storage, in which case nothing is saved or
	 * restored.
	 */
	private PersistantStorage persistence = null;

	/**
	 * Time, taken before the last full load or incremental update began, from which
	 * getHeaders(locale, true) fetches further changes; null until the first load.
	 */
	private Date lastUpdateDate = null;

	/**
	 * Constructor
	 * 
	 * @param remote
	 */
	public RequestDAO(IRequestDAO remote) {
		remoteDAO = remote;

		// Registers for platform events so that server notifications reach onPlatformEvent.
		Platform5000UI.getDefault().addPlatformEventListener(this);

		filterImpl = new RequestFilterImpl();
		filterImpl
				.setLocationDao(Platform5000UI.getDefault().getLocationDAO());
		filterImpl.setRequestDAO(this);

		// persistent
		restorePersistantCache();
		// Offline no polling starts and a timer from an earlier instance keeps running. A
		// cancelled Timer cannot take new tasks, hence the fresh one; the first run comes 5
		// seconds after construction, then every 30 seconds.
		if (!Platform5000UI.getDefault().isOffline()) {
			timer.cancel();
			timer = new Timer();
			timer.schedule(new AlarmTask(), 5000, 30000);
		}
	}

	@SuppressWarnings("unchecked")
	private void restorePersistantCache() {
		persistence = Platform5000UI.getDefault().getPersistence();
		if (persistence == null) {
			return;
		}

		// With nothing restored, the live cache map is handed to storage under its key; otherwise
		// the stored list and map replace the fields.
		if (!persistence.isRestored()) {
			persistence.map(CACHE_MAP_KEY, requestCache);
		} else {
			boolean restored = false;
			if (persistence.contains(CACHE_LIST_KEY)
					&& persistence.get(CACHE_LIST_KEY) != null) {
				// Unchecked casts: storage is expected to hold the objects mapped under these
				// keys.
				remoteHeaders = (List<Request>) persistence.get(CACHE_LIST_KEY);
				log.debug("Wczytałem cache poszukujących: "
						+ remoteHeaders.size());
				restored = true;
			}
			if (persistence.contains(CACHE_MAP_KEY)
					&& persistence.get(CACHE_MAP_KEY) != null) {
				requestCache = (Map<Integer, Request>) persistence
						.get(CACHE_MAP_KEY);
				log.debug("Wczytałem cache poszukujących: "
						+ requestCache.size());
				restored = true;
			}
			// Restored copies may be stale, so the changes since the storage's restored date are
			// fetched at once.
			if (restored) {
				updateFrom(persistence.getRestoredDate());
			}
		}
	}

	/**
	 * Incremental refresh: asks the server which requests changed or were deleted between dateFrom
	 * and now, both converted to server time, refetches each changed one through updateCacheData
	 * and drops each deleted one from the active list and the cache.
	 */
	public void updateFrom(Date dateFrom) {
		log.debug("Update modified betwen: "
				+ DateFormat.getDateTimeInstance().format(dateFrom)
				+ " and deleted beetwen: "
				+ DateFormat.getDateTimeInstance().format(
						Platform5000UI.getDefault().getServerTime()));
		try {

			// Taken before the server calls, so changes made while they run fall inside the next
			// window instead of being missed.
			Date ud = new Date(System.currentTimeMillis());

			List<Request> modified = getModifiedBetween(Platform5000UI
					.getDefault().getServerTime(dateFrom), Platform5000UI
					.getDefault().getServerTime());
			List<Request> deleted = getDeletedBetween(Platform5000UI
					.getDefault().getServerTime(dateFrom), Platform5000UI
					.getDefault().getServerTime());

			// updateCacheData refetches each changed request, so N modified requests cost N
			// further server calls.
			for (Request r : modified) {
				log.debug("Update request: " + r.getId() + " / " + r);
				updateCacheData(r, Platform5000UI.getDefaultLocale(), r.getId());

			}
			for (Request r : deleted) {
				log.debug("Delete request: " + r.getId() + " / " + r);
				if (remoteHeaders != null) {
					// The list is matched by Request.equals, the cache by id; the archived list is
					// not touched here.
					remoteHeaders.remove(r);
				}
				if (requestCache != null) {
					requestCache.remove(r.getId());
				}

			}
			// On a PlatformException from the queries this line is skipped, so the old start date
			// stays and the same window is asked again next time.
			lastUpdateDate = ud;
		} catch (PlatformException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the filterImpl
	 * @uml.property name="filterImpl"
	 */
	public RequestFilterImpl getFilterImpl() {
		return filterImpl;
	}

	/**
	 * @return the remoteDAO
	 * @uml.property name="remoteDAO"
	 */
	protected IRequestDAO getRemoteDAO() {
		return remoteDAO;
	}

	public Request getById(int id) throws PlatformException {
		return getById(id, Platform5000UI.getDefaultLocale());
	}

	/**
	 * Cached requests are only used and stored for the default locale; other locales always go to
	 * the server. A null locale means the default.
	 */
	public Request getById(int id, Locale locale) throws PlatformException {
		if (locale == null) {
			locale = Platform5000UI.getDefaultLocale();
		}
		Request request = requestCache.get(id);

		if (request != null
				&& Platform5000UI.getDefaultLocale().equals(locale)) {

			// Before a cached request is returned its customer is replaced by the current one from
			// the customer DAO; a failure there is printed and the cached customer kept.
			if (request.getCustomer() != null) {
				try {
					Customer c = getCustomerDAO().getById(
							request.getCustomer().getId());
					request.setCustomer(c);
				} catch (PlatformException e) {
					e.printStackTrace();
				}
			}
			return request;
		}

		log.debug("Pobranie poszukującego " + id);
		Request r = getRemoteDAO().getById(id, locale);

		// A result for another locale is returned but never cached, so the cache holds
		// default-locale data only.
		if (Platform5000UI.getDefaultLocale().equals(locale)) {
			requestCache.put(id, r);
		}
		return r;
	}

	/**
	 * Bypasses the cache: drops any cached entry, fetches through the remote force overload and
	 * stores the result whatever the locale.
	 */
	public Request getById(int id, Boolean force) throws PlatformException {
		if (requestCache.containsKey(id)) {
			requestCache.remove(id);
		}
		Request r = getRemoteDAO().getById(id, force);
		requestCache.put(id, r);
		return r;
	}

	@Override
	public Request getByOryginalId(String source, String sourceAgencyLogin,
			String id) throws PlatformDataException {
		// A null or empty key returns null without a server call. Loaded headers are searched
		// before asking the server; headers that failed to load leave the question to the server.
		if (source == null || "".equals(source)) {
			return null;
		}
		if (sourceAgencyLogin == null || "".equals(sourceAgencyLogin)) {
			return null;
		}
		if (id == null || "".equals(id)) {
			return null;
		}

		// May trigger a full header load from the server when the active list is not loaded yet.
		List<Request> headers = getHeaders();
		for (Request r : headers != null ? headers : new ArrayList<Request>()) {
			if (!source.equals(r.getOfferSource())) {
				continue;
			}

			if (!sourceAgencyLogin.equals(r.getSourceAgencyLogin())) {
				continue;
			}

			if (!id.equals(r.getOryginalId())) {
				continue;
			}

			return r;
		}

		return remoteDAO.getByOryginalId(source, sourceAgencyLogin, id);
	}

	/**
	 * Pobieranie poszukujących zawierających
	 * 
	 * @param ids
	 * @return
	 * @throws PlatformDataException
	 */
	public List<Request> getBySecondaryId(String[] ids)
			throws PlatformDataException {
		// Each id is trimmed and compared with the secondary id of the loaded active headers; if
		// the match count equals the number of ids the result is returned, otherwise archived
		// headers are searched too. The server is asked only when one of the two lists is not
		// loaded.
		List<Request> found = new ArrayList<Request>();
		if (remoteHeaders != null) {
			for (Request r : remoteHeaders) {
				for (String s : ids) {
					if (s.trim().equals(r.getSecondaryId())) {
						found.add(r);
					}
				}
			}
			// Counts matches, not distinct ids: with ids "A" and "B" and two headers both having
			// secondary id A, the count is 2 and the archived search is skipped.
			if (found.size() == ids.length) {
				return found;
			} else {
				if (remoteHeadersArchived != null) {
					for (Request r : remoteHeadersArchived) {
						for (String s : ids) {
							if (s.trim().equals(r.getSecondaryId())) {
								found.add(r);
							}
						}
					}
					// Returned even when some ids are still unmatched; no server call follows once
					// the archived list is loaded.
					return found;
				} else {
					return getRemoteDAO().getBySecondaryId(ids);
				}
			}
		} else {
			return getRemoteDAO().getBySecondaryId(ids);
		}
	}

	@Override
	public int importRequest(Request request) throws PlatformException {
		// An id above zero means the server stored the request; only then are the local copies
		// refreshed from the server.
		int id = remoteDAO.importRequest(request);
		if (id > 0) {
			updateCacheData(request, Platform5000UI.getDefaultLocale(), id);
		}
		return id;
	}

	@Override
	public int put(Request request) throws PlatformException {
		return put(request, Platform5000UI.getDefaultLocale());
	}

	@Override
	public int[] put(Request[] requests) throws PlatformException {
		// The server returns one id per request in the same order, so res[i] belongs to
		// requests[i].
		int[] res = getRemoteDAO().put(requests);
		for (int i = 0; i < requests.length; i++) {
			updateCacheData(requests[i], Platform5000UI.getDefaultLocale(),
					res[i]);
		}
		return res;
	}

	@Override
	public int put(Request request, Locale locale) throws PlatformException {
		log.debug("Zapisanie poszukującego " + request.getId());

		request.setLocale(locale);

		int id = getRemoteDAO().put(request, locale);
		if (id > 0) {
			// fireEvent runs before updateCacheData, so listeners receive the version fireEvent
			// fetched, and the header lists are then patched again from a second fetch in the
			// given locale.
			fireEvent(new RequestEvent(request, RequestEvent.UPDATE));
			updateCacheData(request, locale, id);
		} else {
			log.warn("Brak numeru poszukującego ! " + request);
		}
		return id;
	}

	/**
	 * Drops the cached entry for id, refetches the request in the given locale and, for the
	 * default locale, moves it into the active or archived header list according to its archived
	 * flag. The fetched request is not put back into requestCache, so the next getById fetches it
	 * again. If the refetch fails the passed object is used as it is.
	 */
	public void updateCacheData(Request request, Locale locale, int id)
			throws PlatformException {
		if (requestCache.containsKey(id)) {
			log.debug("Usuwanie z cache'u poszukującego o id: "
					+ request.getId() + " (secondary id: "
					+ request.getSecondaryId() + ")");
			requestCache.remove(id);

		}

		try {
			request = getRemoteDAO().getById(id, locale);
		} catch (Exception ex) {
			log.error("Błąd pobierania poszukującego: " + ex.getMessage());
		}
		if (Platform5000UI.getDefaultLocale().equals(locale)) {
			// Lists are matched by Request.equals, so the refetched object removes its older copy;
			// a list that is not loaded stays null and is not created here.
			if (remoteHeaders != null && remoteHeaders.contains(request)) {
				log.debug("Usuwanie z cache'u nagłówków poszukującego o id: "
						+ request.getId() + " (secondary id: "
						+ request.getSecondaryId() + ")");
				remoteHeaders.remove(request);
			}
			if (remoteHeadersArchived != null
					&& remoteHeadersArchived.contains(request)) {
				log.debug("Usuwanie z cache'u nagłówków archiwalnych poszukującego o id: "
						+ request.getId()
						+ " (secondary id: "
						+ request.getSecondaryId() + ")");
				remoteHeadersArchived.remove(request);
			}

			// An archived request leaves the active list and joins the archived one, and the
			// reverse on restoring the archived flag.
			if (request.isArchived() && remoteHeadersArchived != null) {
				remoteHeadersArchived.add(request);
			} else if (!request.isArchived() && remoteHeaders != null) {
				remoteHeaders.add(request);
			}
		}

	}

	@Override
	public void remove(int id) throws PlatformException {
		// Server first: if it throws, every local copy stays unchanged. Afterwards the first entry
		// with this id is removed from each loaded list, matched by id rather than equality, and
		// the cache entry dropped.
		remoteDAO.remove(id);
		Request found = null;
		if (remoteHeaders != null) {
			for (Request r : remoteHeaders) {
				if (r.getId() == id) {
					found = r;
					// Removal happens after the loop, since removing inside a for-each over the
					// same list would throw ConcurrentModificationException.
					break;
				}
			}
			if (found != null) {
				remoteHeaders.remove(found);
			}
		}

		found = null;
		if (remoteHeadersArchived != null) {
			for (Request r : remoteHeadersArchived) {
				if (r.getId() == id) {
					found = r;
					break;
				}
			}
			if (found != null) {
				remoteHeadersArchived.remove(found);
			}
		}

		found = null;
		if (requestArchivedAndExpired != null) {
			for (Request r : requestArchivedAndExpired) {
				if (r.getId() == id) {
					found = r;
					break;
				}
			}
			if (found != null) {
				requestArchivedAndExpired.remove(found);
			}
		}

		if (requestCache.containsKey(id)) {
			requestCache.remove(id);
		}
	}

	@Override
	public void restore(int id) throws PlatformException {
		// Only the server is told; no local list or cache is changed here.
		remoteDAO.restore(id);

	}

	@Override
	public int getHeadersCount() throws PlatformException {
		return getRemoteDAO().getHeadersCount();
	}

	@Override
	public List<Request> getHeaders() {
		return getHeaders(Platform5000UI.getDefaultLocale());
	}

	@Override
	public List<Request> getHeaders(boolean update) {
		return getHeaders(Platform5000UI.getDefaultLocale(), update);
	}

	@Override
	public List<Request> getHeaders(Locale locale) {
		return getHeaders(locale, false);
	}

	@Override
	public List<Request> getHeaders(int limit, int offset, Locale locale)
			throws PlatformException {
		return getRemoteDAO().getHeaders(limit, offset, locale);
	}

	/**
	 * Wyczyszczenie cache'u - wymusza pobranie danych z bazy danych
	 */
	public void clearCache() {
		// The next getHeaders call reloads the full active list; the archived list and the request
		// cache are kept.
		remoteHeaders = null;
		lastUpdateDate = new Date(System.currentTimeMillis());
	}

	@Override
	public List<Request> getHeaders(Locale locale, boolean update) {
		List<Request> headers = null;

		// With update, an earlier load is brought up to date incrementally from lastUpdateDate;
		// without one the list is dropped and reloaded below.
		if (update) {
			if (lastUpdateDate != null) {
				updateFrom(lastUpdateDate);
			} else {
				remoteHeaders = null;
				lastUpdateDate = new Date(System.currentTimeMillis());
			}
		}

		// Loads from the server when nothing is cached or a non-default locale is asked for; the
		// cached list is only returned for the default locale. locale must not be null.
		if (remoteHeaders == null
				|| !locale.equals(Platform5000UI.getDefaultLocale())) {
			Date updateDate = new Date(System.currentTimeMillis());

			try {
				// Large sets are paged: with 4500 headers and a limit of 2000 the offsets are 0,
				// 2000 and 4000, three calls. Offline, or below 2000 headers, one call fetches
				// all.
				int LIMIT = 2000;
				int hCount = getHeadersCount();
				if (hCount >= LIMIT && !Platform5000UI.getDefault().isOffline()) {
					headers = new ArrayList<Request>();
					for (int offset = 0; offset < hCount; offset += LIMIT) {
						headers.addAll(getHeaders(LIMIT, offset, locale));
					}
				} else {
					headers = getRemoteDAO().getHeaders(locale);
				}
			} catch (PlatformException ex) {
				ex.printStackTrace();
				// Any load failure returns null and leaves the cached list and update date as they
				// were; getHeaders(Filter, Locale) turns that null into an exception.
				return null;
			}
			// Only default-locale results become the cache, are written to storage under the list
			// key and move the incremental start to the time taken before loading.
			if (Platform5000UI.getDefaultLocale().equals(locale)) {
				remoteHeaders = headers;
				if (persistence != null) {
					persistence.map(CACHE_LIST_KEY, remoteHeaders);
				}
				lastUpdateDate = updateDate;
			}
		} else {
			return remoteHeaders;
		}
		return headers;
	}

	public List<Request> getDeletedBetween(Date from, Date to)
			throws PlatformException {
		return getRemoteDAO().getDeletedBetween(from, to);
	}

	public List<Request> getModifiedBetween(Date from, Date to)
			throws PlatformException {
		return getRemoteDAO().getModifiedBetween(from, to);
	}

	public List<Request> getHeaders(Filter filter) throws PlatformException {
		return getHeaders(filter, Platform5000UI.getDefaultLocale());

	}

	/**
	 * Headers that failed to load are reported instead of being filtered as an empty list.
	 */
	public List<Request> getHeaders(Filter filter, Locale locale)
			throws PlatformException {
		List<Request> headers = getHeaders(locale);
		if (headers == null) {
			throw new PlatformDataException("Błąd pobierania listy poszukujących");
		}
		return getFilterImpl().accept(filter, headers);

	}

	public List<Request> getHeaders(Customer customer, Locale locale)
			throws PlatformException {
		return getRemoteDAO().getHeaders(customer, locale);
	}

	public int getArchivedCount() throws PlatformException {
		return getRemoteDAO().getArchivedCount();
	}

	public List<Request> getArchived() {
		return getArchived(Platform5000UI.getDefaultLocale());
	}

	public List<Request> getArchivedAndExpired() {
		// Returns the last fetched list without a server call; null until
		// getArchivedAndExpired(true) has run.
		return requestArchivedAndExpired;
	}

	public List<Request> getArchivedAndExpired(boolean force) {
		if (force) {
			try {
				// On failure the previous list is kept and returned.
				requestArchivedAndExpired = getRemoteDAO()
						.getArchivedAndExpired();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
		}
		return requestArchivedAndExpired;
	}

	@Override
	public List<Request> getArchived(boolean update) {
		return getArchived(Platform5000UI.getDefaultLocale(), update);
	}

	@Override
	public List<Request> getArchived(Locale locale) {
		return getArchived(locale, false);
	}

	@Override
	public List<Request> getArchived(int limit, int offset, Locale locale)
			throws PlatformException {
		return getRemoteDAO().getArchived(limit, offset, locale);
	}

	@Override
	public List<Request> getArchived(Locale locale, boolean update) {
		List<Request> headers = null;

		// Unlike getHeaders, update simply drops the archived list for a full reload; there is no
		// incremental path and no update date is recorded.
		if (update) {
			remoteHeadersArchived = null;
		}

		if (remoteHeadersArchived == null
				|| !locale.equals(Platform5000UI.getDefaultLocale())) {

			try {
				int LIMIT = 2000;
				int hCount = getArchivedCount();
				// Paged like the active headers in steps of 2000, but without the offline check.
				if (hCount >= LIMIT) {
					headers = new ArrayList<Request>();
					for (int offset = 0; offset < hCount; offset += LIMIT) {
						headers.addAll(getArchived(LIMIT, offset, locale));
					}
				} else {
					headers = getRemoteDAO().getArchived(locale);
				}
			} catch (PlatformException ex) {
				ex.printStackTrace();
				return null;
			}

			if (Platform5000UI.getDefaultLocale().equals(locale)) {
				remoteHeadersArchived = headers;
			}
		} else {
			return remoteHeadersArchived;
		}
		return headers;
	}

	@Override
	public List<Request> getArchived(Filter filter) throws PlatformFilterException {
		return getFilterImpl().accept(filter, getArchived(Platform5000UI.getDefaultLocale()));
	}

	@Override
	public List<Request> getArchived(Filter filter, Locale locale)
			throws PlatformFilterException {
		return getFilterImpl().accept(filter, getArchived(locale));
	}

	/**
	 * @return the customerDAO
	 * @uml.property name="customerDAO"
	 */
	public ICustomerDAO getCustomerDAO() {
		return customerDAO;
	}

	/**
	 * @param customerDAO
	 * @uml.property name="customerDAO"
	 */
	public void setCustomerDAO(ICustomerDAO customerDAO) {
		this.customerDAO = customerDAO;
	}

	@Override
	public void onPlatformEvent(PlatformEvent event) {
		// A RequestEvent is handled like a local change; a CustomerEvent swaps the fresh customer
		// into matching active headers and their cached full requests, while archived headers keep
		// their old customer object.
		if (event instanceof RequestEvent) {
			fireEvent((RequestEvent) event);
		}
		if (event instanceof CustomerEvent) {
			try {
				CustomerEvent ce = (CustomerEvent) event;

				Customer c = getCustomerDAO().getById(ce.getCustomerId());
				// Nothing to patch when the customer DAO returns null or no active list is loaded.
				if (c == null || remoteHeaders == null) {
					return;
				}
				for (Request r : remoteHeaders) {
					if (r.getCustomer() != null && r.getCustomer().getId() == c.getId()) {
						log.debug("Podmiana danych kontrahenta w poszukującym "
								+ r.getId());
						r.setCustomer(c);
						Request rc = requestCache.get(r.getId());
						if (rc != null) {
							rc.setCustomer(c);
						}
					}
				}
			} catch (PlatformException e) {
				e.printStackTrace();
			}
		}

	}

	public void addPlatformEventListener(PlatformEventListener listener) {
		requestListeners.addEventListener(listener);
	}

	public void removePlatformEventListener(PlatformEventListener listener) {
		requestListeners.removeEventListener(listener);

	}

	protected void fireEvent(RequestEvent e) {
		// Events with id 0 are ignored. Otherwise old copies go from both header lists, the cache
		// and the expired list, and on insert or update the refetched copy is added back where its
		// flags select; a failed refetch then returns early and no listener is called.
		if (e.getRequestId() == 0) {
			return;
		}
		log.debug("Próba pobrania z serwera nowej wersji poszukującego "
				+ e.getRequestId());

		Request request = null;

		try {
			request = getRemoteDAO().getById(e.getRequestId());
		} catch (PlatformException ex) {
			log.error("Błąd pobierania poszukującego: " + ex.getMessage());
		}
		if (e.isDelete() && request == null) {
			// When a deleted request cannot be fetched, a Request built from the id alone drives
			// the removals below, which match by Request.equals.
			request = new Request(e.getRequestId());
			request.setDeleted(true);
		}
		if (request == null) {
			return;
		}

		log.debug("Usuwanie z cache'u poszukującego o id: " + request.getId()
				+ " (secondary id: " + request.getSecondaryId() + ")");
		if (remoteHeaders != null && remoteHeaders.contains(request)) {
			remoteHeaders.remove(request);
		}

		if (remoteHeadersArchived != null
				&& remoteHeadersArchived.contains(request)) {
			remoteHeadersArchived.remove(request);
		}

		if (requestCache.containsKey(request.getId())) {
			requestCache.remove(request.getId());
		}

		if (requestArchivedAndExpired != null
				&& requestArchivedAndExpired.contains(request)) {
			requestArchivedAndExpired.remove(request);
		}

		if (e.isInsert() || e.isUpdate()) {
			log.debug("Dodanie do cache'u poszukującego o id: " + request.getId()
					+ " (secondary id: " + request.getSecondaryId() + ")");
			if (request.isArchived() && remoteHeadersArchived != null) {
				remoteHeadersArchived.add(request);
			} else if (!request.isArchived() && remoteHeaders != null) {
				remoteHeaders.add(request);
			}

			// Any archived request with an alarm set joins the expired list here, whether or not
			// its alarm time has passed.
			if (request.isArchived() && request.getArchivedAlarm() != null
					&& requestArchivedAndExpired != null) {
				requestArchivedAndExpired.add(request);
			}
			requestCache.put(request.getId(), request);
		}
		// Insert and update listeners receive the refetched request, delete listeners only the id.
		for (PlatformEventListener l : requestListeners.getListeners()) {
			log.debug("Wywołanie zdarzenia " + e + " dla " + l);
			if (e.isInsert()) {
				l.onInsert(request);
			} else if (e.isUpdate()) {
				l.onUpdate(request);
			} else if (e.isDelete()) {
				l.onDelete(e.getRequestId());
			}
		}

	}

	/**
	 * Looks only at loaded header lists, comparing customers with equals; returns false without
	 * asking the server when neither list is loaded.
	 */
	public boolean hasRequests(Customer customer) {
		if (remoteHeaders != null) {
			for (Request r : remoteHeaders) {
				if (r.getCustomer() != null && r.getCustomer().equals(customer)) {
					return true;
				}
			}
		}
		if (remoteHeadersArchived != null) {
			for (Request r : remoteHeadersArchived) {
				if (r.getCustomer() != null && r.getCustomer().equals(customer)) {
					return true;
				}
			}
		}
		return false;
	}

}
