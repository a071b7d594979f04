/*
 * Client-side property store that answers reads from in-memory caches and sends writes and misses
 * to the remote IPropertiesDAO given to the constructor. Active headers, archived headers,
 * archived properties with alarms, single properties by id and per-class offer parameters are each
 * cached separately; null list fields mean "not loaded yet". Server changes reach the caches three
 * ways: updateFrom pulls modified and deleted records since a date, fireEvent refetches one
 * property when a PropertyEvent arrives, and the write methods patch the caches after a successful
 * remote call. A background AlarmTask scans archived properties and publishes a
 * PropertyArchiveAlarmEvent when an alarm time is reached.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyFilterImpl;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.adapters.PropertiesDAOAdapter;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PropertyArchiveAlarmEvent;
import com.seldafen.platform3000.model.events.PropertyEvent;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.utils.EventListeners;
import com.seldafen.platform3000.model.utils.LocalizedCache;
import com.seldafen.platform3000.rcp.client.cache.PersistantStorage;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class PropertyDAO extends PropertiesDAOAdapter implements
		IPlatformEventListener {

	private static final String CACHE_LIST_KEY = "propertyList";
	private static final String CACHE_MAP_KEY = "propertyCache";
	private static final String CACHE_DETAILS_KEY = "propertyDetails";

	public IPropertiesDAO getRemoteDAO() {
		return remoteDAO;
	}

	private IPropertiesDAO remoteDAO;

	/**
	 * Timer job that, at most once per alarm, reports archived properties whose alarm time equals
	 * the current minute. It reads getArchivedAndExpired, which calls the server only while that
	 * list is unloaded, so edits to it through updateCacheData and fireEvent show up here without
	 * another remote call.
	 */
	private class AlarmTask extends TimerTask {

		/**
		 * Property id to the minute at which that property's alarm last fired; it keeps the alarm
		 * from firing twice.
		 */
		private Map<Integer, Date> history = new HashMap<Integer, Date>();

		@Override
		public void run() {

			List<Property> input = null;

			try {
				input = getArchivedAndExpired();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (input == null || input.size() == 0)
				return;

			log
					.debug("Sprawdzanie archiwalnych ofert z ustawionym alarmem ("
							+ input.size() + ")");

			List<Property> output = new ArrayList<Property>();

			Calendar now = Calendar.getInstance();

			// Truncating to the minute makes the equality test below match an alarm stored as,
			// say, 10:15:00.000 on every run between 10:15:00 and 10:15:59.
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);

			for (Property property : new ArrayList<Property>(input)) {

				if (property.getArchivedAlarm() != null)
					if (property.getArchivedAlarm().equals(now.getTime())) {

						// A property fires if it has never fired, or if it was modified strictly
						// after the recorded minute. Example: an alarm at 10:15 fires on the first
						// run in that minute and records 10:15; the second run 30 s later skips it
						// unless its modification date is later than 10:15:00.
						if (!history.containsKey(property.getId())
								|| ((property.getModificationDate() != null && !property
										.getModificationDate().before(
												history.get(property.getId()))) && !property
										.getModificationDate().equals(
												history.get(property.getId()))))
						{
							output.add(property);
							history.put(property.getId(), now.getTime());
						}
					}
			}

			if (output.size() == 0)
				return;

			log.debug("Wysłanie zdarzenia w celu wyświetlenia powiadomienia o "
					+ output.size() + " archiwalnych ofertach");

			Platform5000UI.getDefault().publishEvent(
					new PropertyArchiveAlarmEvent(output));

		}

	};

	/**
	 * Null means the list has not been loaded; the cache methods skip a null list instead of
	 * creating it.
	 */
	private List<Property> propertyHeaders = null;
	private List<Property> propertyHeadersArchived = null;
	/**
	 * Archived properties with an alarm set. The alarm task reads it, and updateCacheData and
	 * fireEvent add and remove entries.
	 */
	private List<Property> propertyArchivedAndExpired = null;

	private Map<Integer, Property> propertyCache = new ConcurrentHashMap<Integer, Property>();

	private EventListeners<PlatformEventListener> propertyListeners = new EventListeners<PlatformEventListener>();

	/**
	 * One locale-aware cache per OfferParametrs subclass, keyed by offer id.
	 * getLocalizedCacheForParams creates each cache the first time its class is used.
	 */
	private Map<Class, LocalizedCache<Integer, OfferParametrs>> propertyParametrs = new ConcurrentHashMap<Class, LocalizedCache<Integer, OfferParametrs>>();

	private Collection<Class> offerParamsList;
	private PropertyFilterImpl filterImpl;
	private PersistantStorage persistence = null;
	/**
	 * Time of the last header load or incremental update. getHeaders(true) uses it as the start of
	 * the next updateFrom window.
	 */
	private Date lastUpdateDate = null;
	/**
	 * Static, so every PropertyDAO instance shares one timer. Each new instance that is online
	 * cancels it and schedules its own task, which leaves only the latest instance's alarm task
	 * running.
	 */
	private static Timer timer = new Timer();

	/**
	 * Returns the cache for the class, creating and registering an empty one on first use so that
	 * later lookups and puts share the same instance.
	 */
	protected LocalizedCache<Integer, OfferParametrs> getLocalizedCacheForParams(
			Class clazz) {

		LocalizedCache<Integer, OfferParametrs> cache;

		if (propertyParametrs.containsKey(clazz)) {
			cache = propertyParametrs.get(clazz);
		} else {
			cache = new LocalizedCache<Integer, OfferParametrs>();
			propertyParametrs.put(clazz, cache);
		}
		return cache;
	}

	/**
	 * Order matters: the filter needs this DAO and the location DAO before any filtered call, and
	 * restoring the persistent cache can already call the server through updateFrom. The alarm
	 * task first runs after 5 s, then every 30 s, and is scheduled only when online.
	 */
	public PropertyDAO(IPropertiesDAO remote) {
		remoteDAO = remote;
		Platform5000UI.getDefault().addPlatformEventListener(this);
		filterImpl = new PropertyFilterImpl();
		filterImpl.setPropertyDao(this);
		filterImpl.setLocationDao(Platform5000UI.getDefault().getLocationDAO());
		restorePersistantCache();
		if (!Platform5000UI.getDefault().isOffline()) {
			timer.cancel();
			timer = new Timer();
			timer.schedule(new AlarmTask(), 5000, 30000); // co 30 sekund
		}
	}

	/**
	 * With no persistence the DAO works from memory alone. When nothing has been restored yet, the
	 * empty maps are handed over under their keys and nothing is loaded. Otherwise the stored
	 * objects replace the fields, and updateFrom(restored date) catches up on server changes since
	 * the snapshot.
	 */
	private void restorePersistantCache() {

		persistence = Platform5000UI.getDefault().getPersistence();

		if (persistence == null) {
			return;
		}

		if (!persistence.isRestored()) {
			persistence.map(CACHE_MAP_KEY, propertyCache);
			persistence.map(CACHE_DETAILS_KEY, propertyParametrs);
			return;
		}

		if (persistence.contains(CACHE_LIST_KEY)) {
			// The header list is only read back here; getHeaders hands it to persistence again
			// each time it reloads the list.
			propertyHeaders = (List<Property>) persistence.get(CACHE_LIST_KEY);
			log.debug("Wczytałem cache ofert: " + propertyHeaders.size());
		}

		if (persistence.contains(CACHE_MAP_KEY)) {
			propertyCache = (Map<Integer, Property>) persistence
					.get(CACHE_MAP_KEY);
			log.debug("Wczytałem cache szczegółów ofert: "
					+ propertyCache.size());
		} else {
			persistence.map(CACHE_MAP_KEY, propertyCache);
		}

		if (persistence.contains(CACHE_DETAILS_KEY)) {
			propertyParametrs = (Map<Class, LocalizedCache<Integer, OfferParametrs>>) persistence
					.get(CACHE_DETAILS_KEY);
			for (LocalizedCache parametravMap : propertyParametrs.values()) {
				log.debug("     -> parametr map:  " + parametravMap.size());
			}
		} else {
			persistence.map(CACHE_DETAILS_KEY, propertyParametrs);
		}
		updateFrom(persistence.getRestoredDate());
	}

	/**
	 * Applies server changes made between from and now to every cache. lastUpdateDate is set
	 * before the remote calls, so a change made while they run falls inside the next window.
	 * Modifications are applied before deletions, so a property reported in both ends up removed.
	 */
	public void updateFrom(Date from) {

		log
				.debug("Update modified betwen: "
						+ DateFormat.getDateTimeInstance().format(from)
						+ " and deleted beetwen: "
						+ DateFormat.getDateTimeInstance().format(
								new Date(System.currentTimeMillis())));

		lastUpdateDate = new Date(System.currentTimeMillis());

		// Both bounds go through getServerTime, so the window is expressed in the server's clock.
		List<Property> modified = getRemoteDAO().getModifiedBetween(
				Platform5000UI.getDefault().getServerTime(from),
				Platform5000UI.getDefault().getServerTime());

		List<Property> deleted = getRemoteDAO().getDeletedBetween(
				Platform5000UI.getDefault().getServerTime(from),
				Platform5000UI.getDefault().getServerTime());

		if (modified != null) {
			for (Property modifiedProperty : modified) {
				log.debug("Cache modified: " + modifiedProperty);
				updateCacheData(modifiedProperty, modifiedProperty.getId());
			}
		}
		if (deleted != null) {
			for (Property deletedProperty : deleted) {
				log.debug("Cache deleted: " + deletedProperty);
				removeCacheData(deletedProperty, deletedProperty.getId());
			}
		}
	}

	public PropertyFilterImpl getFilterImpl() {
		return filterImpl;
	}

	public ICustomerDAO getCustomerDAO() {
		return Platform5000UI.getDefault().getCustomerDAO();
	}

	/**
	 * A cache hit gets its customer reloaded from the customer DAO so the customer data is
	 * current. If that fails, the trace is printed and the old customer object is kept. A miss is
	 * fetched in the default locale and stored in the cache.
	 */
	public Property getById(int id) throws PlatformDataException {

		if (propertyCache.containsKey(id)) {
			Property p = propertyCache.get(id);
			if (p.getCustomer() != null) {
				try {
					Customer c = getCustomerDAO().getById(
							p.getCustomer().getId());
					p.setCustomer(c);
				} catch (PlatformException e) {
					e.printStackTrace();
				}
			}
			return p;
		} else {
			Property p = getById(id, Platform5000UI.getDefaultLocale());
			propertyCache.put(id, p);
			return p;
		}
	}

	public Property getById(int id, Locale locale) throws PlatformDataException {
		log.debug("Pobranie oferty " + id + " z serwera ");

		return getRemoteDAO().getById(id, locale);
	}

	/**
	 * force skips the cache and overwrites the entry with the server copy. Without force this is
	 * the same as getById(int).
	 */
	public Property getById(int id, boolean force) throws PlatformDataException {
		if (force) {
			log.debug("Pobranie oferty " + id + " z serwera ");
			Property p = getRemoteDAO().getById(id, force);
			propertyCache.put(id, p);
			return p;
		} else
			return getById(id);
	}

	/**
	 * A null or empty argument returns null without any lookup. Active headers are searched first,
	 * which loads them if needed; archived headers are searched only if already loaded; otherwise
	 * the server is asked.
	 */
	public Property getByOryginalId(String source, String sourceAgencyLogin,
			String id) throws PlatformDataException {
		if (source == null || "".equals(source))
			return null;
		if (sourceAgencyLogin == null || "".equals(sourceAgencyLogin))
			return null;
		if (id == null || "".equals(id))
			return null;

		for (Property p : getHeaders()) {
			if (source.equals(p.getOfferSource())
					&& sourceAgencyLogin.equals(p.getSourceAgencyLogin())
					&& id.equals(p.getOryginalId())) {
				return p;
			}
		}
		if (propertyHeadersArchived != null)
			for (Property p : propertyHeadersArchived) {
				if (source.equals(p.getOfferSource())
						&& sourceAgencyLogin.equals(p.getSourceAgencyLogin())
						&& id.equals(p.getOryginalId())) {
					return p;
				}
			}
		return remoteDAO.getByOryginalId(source, sourceAgencyLogin, id);
	}

	/**
	 * Works locally only when active headers are loaded. If the number of matches equals the
	 * number of ids, the result is returned; otherwise loaded archived headers are searched too
	 * and the combined list is returned, even if some ids are still missing. If the archived list
	 * is not loaded, the whole query goes to the server. Ids are trimmed before comparison, and
	 * the count is of matched properties, not of distinct ids.
	 */
	public List<Property> getBySecondaryId(String[] ids)
			throws PlatformDataException {

		List<Property> found = new ArrayList<Property>();

		if (propertyHeaders != null) {
			for (Property p : propertyHeaders) {
				for (String s : ids) {
					if (s.trim().equals(p.getSecondaryId()))
						found.add(p);
				}
			}
			if (found.size() == ids.length)
				return found;
			else if (propertyHeadersArchived != null) {
				for (Property p : propertyHeadersArchived) {
					for (String s : ids) {
						if (s.trim().equals(p.getSecondaryId()))
							found.add(p);
					}
				}
				return found;
			} else {
				return getRemoteDAO().getBySecondaryId(ids);
			}
		} else {
			return getRemoteDAO().getBySecondaryId(ids);
		}
	}

	public <T extends OfferParametrs> T getById(Class<T> clazz, int id) {
		return (T) getById(clazz, id, Platform5000UI.getDefaultLocale());
	}

	/**
	 * Cached parameters are used only for the default locale; any other locale always goes to the
	 * server, though the result is still cached under that locale. A server object without a
	 * positive offer id is given the requested id before caching, so it can be found under that id
	 * later.
	 */
	public OfferParametrs getById(Class clazz, int id, Locale locale) {

		LocalizedCache<Integer, OfferParametrs> cache = getLocalizedCacheForParams(clazz);

		// jeśli dane są aktalnie w cache to zwróc je
		if (cache.containsKey(locale, id) && locale.equals(Platform5000UI.getDefaultLocale())) {
			return cache.get(locale, id);
		} else {
			log
					.debug("Dane o szczegółach oferty trzeba pobrać z serwera :(");
			OfferParametrs p = getRemoteDAO().getById(clazz, id, locale);
			if (p != null) {
				if (p.getOfferId() <= 0)
					p.setOfferId(id);
				cache.put(locale, id, p);
			} else
				log.debug("Brak szczegółowych danych na serwerze :(");
			return p;
		}
	}

	/**
	 * isOfferBank is not used; the call is the same as the default-locale lookup.
	 */
	public OfferParametrs getById(Class clazz, boolean isOfferBank, int id) {
		return getById(clazz, id, Platform5000UI.getDefaultLocale());
	}

	/**
	 * Parameter maps always come from the server and are not written into the per-class caches.
	 */
	public Map<Integer, OfferParametrs> getParametrMap(Class clazz) {
		return getRemoteDAO().getParametrMap(clazz);
	}

	public Map<Integer, OfferParametrs> getParametrMap(Class clazz, Locale l) {
		return getRemoteDAO().getParametrMap(clazz, l);
	}

	public List<Property> getDeletedBetween(Date from, Date to) {
		return getRemoteDAO().getDeletedBetween(from, to);
	}

	public List<Property> getModifiedBetween(Date from, Date to) {
		return getRemoteDAO().getModifiedBetween(from, to);
	}

	/**
	 * Drops only the active header list; the next getHeaders reloads it in full.
	 */
	public void clearCache() {
		propertyHeaders = null;
		lastUpdateDate = new Date(System.currentTimeMillis());
	}

	/**
	 * With force, the header list is patched incrementally from lastUpdateDate when one exists.
	 * Otherwise the list is dropped so the call below reloads it in full.
	 */
	public List<Property> getHeaders(boolean force) {
		if (force) {
			if (lastUpdateDate != null) {
				updateFrom(lastUpdateDate);
			} else {
				propertyHeaders = null;
				lastUpdateDate = new Date(System.currentTimeMillis());
			}
		}
		return getHeaders();
	}

	public int getHeadersCount() {
		return getRemoteDAO().getHeadersCount();
	}

	public List<Property> getHeaders(int limit, int offset, Locale locale) {
		return getRemoteDAO().getHeaders(limit, offset, locale);
	}

	public List<Property> getHeaders() {
		return getHeaders(Platform5000UI.getDefaultLocale());
	}

	/**
	 * Only default-locale headers are cached. Other locales, and any request while nothing is
	 * cached, are read from the server.
	 */
	public List<Property> getHeaders(Locale locale) {
		List<Property> headers = null;

		if (propertyHeaders != null && locale.equals(Platform5000UI.getDefaultLocale()))
			return propertyHeaders;
		else {

			final int LIMIT = 1000;

			// Large lists are read in pages of LIMIT. Example: 2500 headers give offsets 0, 1000
			// and 2000, three calls. Offline, or below 1000 headers, a single call is made.
			final int hCount = getHeadersCount();

			// Taken before the download, so changes made while it runs fall inside the next
			// incremental update.
			final Date updateDate = new Date(System.currentTimeMillis());

			if (hCount >= LIMIT && !Platform5000UI.getDefault().isOffline()) {

				headers = new ArrayList<Property>();

				for (int offset = 0; offset < hCount; offset += LIMIT)
					headers.addAll(getHeaders(LIMIT, offset, locale));

			} else
				headers = getRemoteDAO().getHeaders(locale);

			// Only a default-locale load replaces the cached list, is handed to persistence and
			// moves lastUpdateDate.
			if (Platform5000UI.getDefaultLocale().equals(locale)) {

				propertyHeaders = headers;

				if (persistence != null)
					persistence.map(CACHE_LIST_KEY, propertyHeaders);

				lastUpdateDate = updateDate;
			}

			return headers;
		}
	}

	/**
	 * Filtering runs locally over the cached default-locale headers, so the first call may load
	 * the full list.
	 */
	public List<Property> getHeaders(Filter filter)
			throws PlatformFilterException {
		return getFilterImpl().accept(filter,
				getHeaders(Platform5000UI.getDefaultLocale()));
	}

	public List<Property> getHeaders(Filter filter, Locale locale)
			throws PlatformFilterException {
		return getFilterImpl().accept(filter, getHeaders(locale));
	}

	public List<Property> getHeaders(Customer customer, Locale locale)
			throws PlatformException {
		return getRemoteDAO().getHeaders(customer, locale);
	}

	/**
	 * Loaded from the server once and then served from memory; after that only updateCacheData,
	 * fireEvent and removeCacheData change it.
	 */
	public List<Property> getArchivedAndExpired() {
		if (propertyArchivedAndExpired == null)
			propertyArchivedAndExpired = getRemoteDAO()
					.getArchivedAndExpired();
		return propertyArchivedAndExpired;
	}

	public List<Property> getArchivedAndExpired(boolean force) {
		if (force || propertyArchivedAndExpired == null)
			propertyArchivedAndExpired = getRemoteDAO()
					.getArchivedAndExpired();
		return propertyArchivedAndExpired;
	}

	/**
	 * force drops the cached archived list so the call below reloads it.
	 */
	public List<Property> getArchived(boolean force) {
		if (force)
			propertyHeadersArchived = null;

		return getArchived();
	}

	public int getArchivedCount() {
		return getRemoteDAO().getArchivedCount();
	}

	public int getArchivedCountByTypeTransaction(List<OfferType> types,
			Boolean forSale, Boolean forRent) {
		return getRemoteDAO().getArchivedCountByTypeTransaction(types, forSale,
				forRent);
	}

	public List<Property> getArchived() {
		return getArchived(Platform5000UI.getDefaultLocale());
	}

	public List<Property> getArchived(int limit, int offset, Locale locale) {
		return getRemoteDAO().getArchived(limit, offset, locale);
	}

	/**
	 * Same scheme as getHeaders(Locale), but with pages of 2000, no offline check, no persistence,
	 * and lastUpdateDate left unchanged.
	 */
	public List<Property> getArchived(Locale locale) {
		List<Property> headers = null;

		if (propertyHeadersArchived != null && locale.equals(Platform5000UI.getDefaultLocale()))
			return propertyHeadersArchived;
		else {

			final int LIMIT = 2000;

			final int aCount = getArchivedCount();

			if (aCount >= LIMIT) {

				headers = new ArrayList<Property>();

				for (int offset = 0; offset < aCount; offset += LIMIT)
					headers.addAll(getArchived(LIMIT, offset, locale));

			} else
				headers = getRemoteDAO().getArchived(locale);

			if (Platform5000UI.getDefaultLocale().equals(locale))
				propertyHeadersArchived = headers;

			return headers;
		}
	}

	public List<Property> getLastArchived(int limit, List<OfferType> types,
			Boolean forSale, Boolean forRent) {
		return getRemoteDAO().getLastArchived(limit,
				Platform5000UI.getDefaultLocale(), types, forSale, forRent);
	}

	public List<Property> getLastArchived(int limit, Locale locale,
			List<OfferType> types, Boolean forSale, Boolean forRent) {
		return getRemoteDAO().getLastArchived(limit, locale, types, forSale,
				forRent);
	}

	public List<Property> getArchived(Filter filter)
			throws PlatformFilterException {
		return getFilterImpl().accept(filter,
				getArchived(Platform5000UI.getDefaultLocale()));
	}

	public List<Property> getArchived(Filter filter, Locale locale)
			throws PlatformFilterException {
		return getFilterImpl().accept(filter, getArchived(locale));
	}

	/**
	 * A positive id means the import succeeded. Only then are this cache and the customer DAO's
	 * cache updated with the local object.
	 */
	public int importProperty(Property p) throws PlatformException {
		int id = remoteDAO.importProperty(p);
		if (id > 0) {
			updateCacheData(p, id);
			Platform5000UI.getDefault().getCustomerDAO().updateCacheData(
					p.getCustomer());
		}
		return id;
	}

	public int put(Property p) throws PlatformException {
		return put(p, p.getLocale());
	}

	/**
	 * The locale is set on p before sending, so the server receives it. After a positive id,
	 * fireEvent first refetches the property and tells listeners, then updateCacheData replaces
	 * the fetched copy in the lists with the local object. updateCacheData also removes the
	 * id-keyed cache entry that fireEvent stored, so the next getById(int) goes to the server.
	 */
	public int put(Property p, Locale locale) throws PlatformException {
		log.debug("Zapisanie oferty " + p.getId());
		p.setLocale(locale);
		int id = getRemoteDAO().put(p);
		if (id > 0) {
			fireEvent(new PropertyEvent(p, PropertyEvent.UPDATE));
			updateCacheData(p, id);
			Platform5000UI.getDefault().getCustomerDAO().updateCacheData(
					p.getCustomer());
		} else
			log.warn("Brak numeru oferty ! " + p);
		return id;
	}

	/**
	 * The result array is indexed like the input, so res[i] is the id for properties[i].
	 */
	public int[] put(Property[] properties) throws PlatformException {
		int[] res = getRemoteDAO().put(properties);
		for (int i = 0; i < properties.length; i++) {
			updateCacheData(properties[i], res[i]);
		}
		return res;
	}

	/**
	 * Removal from the lists uses Property.equals with d; the id-keyed cache and the photo manager
	 * use d.getId(); the parameter caches use the id argument. Each list is touched only if it is
	 * loaded.
	 */
	private void removeCacheData(Property d, int id) {
		if (propertyHeaders != null)
			propertyHeaders.remove(d);
		if (propertyHeadersArchived != null)
			propertyHeadersArchived.remove(d);
		if (propertyCache != null) {
			propertyCache.remove(d.getId());
		}
		if (propertyArchivedAndExpired != null) {
			propertyArchivedAndExpired.remove(d);
		}
		for(LocalizedCache<Integer, OfferParametrs> paramCache:propertyParametrs.values())
		{
			paramCache.remove(id);
		}
		IRemotePropertyPhotoManager photoManager = Platform5000UI.getDefault().getPropertyPhotoManager();
		photoManager.removeCacheData(d.getId());
	}

	/**
	 * Removes first so a property is never listed twice, then re-adds it to the loaded list
	 * matching its archived state. A property whose own id is 0 is only removed, not added again.
	 */
	public void updateCacheData(Property p, int id) {
		removeCacheData(p, id);

		if (p.getId() == 0)
			return;

		if (p.isArchived() && propertyHeadersArchived != null)
			propertyHeadersArchived.add(p);
		else if (!p.isArchived() && propertyHeaders != null)
			propertyHeaders.add(p);

		if (p.isArchived() && p.getArchivedAlarm() != null
				&& propertyArchivedAndExpired != null) {
			propertyArchivedAndExpired.add(p);
		}
	}

	/**
	 * The event is built from getById, so a cached copy may be used. A lookup failure is printed
	 * and no event fires.
	 */
	public void touch(int propertyID) {
		remoteDAO.touch(propertyID);
		try {
			fireEvent(new PropertyEvent(getById(propertyID),
					PropertyEvent.UPDATE));
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The server call comes first; if it throws, the caches stay unchanged. The placeholder
	 * Property(id) takes the property out of the lists only if Property.equals matches it by id.
	 */
	public void remove(int id) throws PlatformException {
		remoteDAO.remove(id);
		removeCacheData(new Property(id), id);
	}

	public void restore(int id) throws PlatformException {
		remoteDAO.restore(id);
		//FIXME
		//trzeba wywołać zdarzenie
	}

	/**
	 * Each parameter is cached locally before the batch goes to the server, so the cache holds
	 * them even if the remote call throws. Null entries are skipped locally but still sent, and
	 * entries with an offer id of 0 or less are cached under that id.
	 */
	public int[] put(OfferParametrs[] param) throws PlatformException {
		for (int i = 0; i < param.length; i++) {

			OfferParametrs p = param[i];

			if (p != null) {
				LocalizedCache<Integer, OfferParametrs> cache = getLocalizedCacheForParams(p
						.getClass());

				if( p.getOfferId() > 0 && cache.containsKey(p.getLocale(), p.getOfferId())){
					cache.remove(p.getLocale(), p.getOfferId());
				}
				cache.put(p.getLocale(), p.getOfferId(), p);
			}
		}
		return getRemoteDAO().put(param);
	}

	/**
	 * A null parameter returns -1 without a server call. Otherwise the cache is updated before the
	 * remote put, as in the array version.
	 */
	public int put(OfferParametrs param) throws PlatformException {
		if (param == null) {
			return -1;
		}

		LocalizedCache<Integer, OfferParametrs> cache = getLocalizedCacheForParams(param
				.getClass());
		
		if(param.getOfferId() > 0 && cache.containsKey(param.getLocale(), param.getOfferId())){
			cache.remove(param.getLocale(), param.getOfferId());
		}
		
		
		
		cache.put(param.getLocale(), param.getOfferId(), param);

		return getRemoteDAO().put(param);
	}

	/**
	 * Fetched from the server on first use and then kept for the life of this DAO.
	 */
	public Collection<Class> getRegisteredClass() {
		if (offerParamsList == null) {
			offerParamsList = getRemoteDAO().getRegisteredClass();
		}
		return offerParamsList;
	}

	/**
	 * Platform events that are not PropertyEvents are ignored.
	 */
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof PropertyEvent)
			fireEvent((PropertyEvent) event);
	}

	public void addPlatformEventListener(PlatformEventListener listener) {
		propertyListeners.addEventListener(listener);
	}

	public void removePlatformEventListener(PlatformEventListener listener) {
		propertyListeners.removeEventListener(listener);
	}

	/**
	 * Synchronized, so two events are never applied to the caches by this method at once. Events
	 * with property id 0 are ignored. The property is refetched from the server; a failed fetch
	 * leaves it null.
	 */
	private synchronized void fireEvent(PropertyEvent e) {
		if (e.getPropertyId() == 0)
			return;
		log.debug("Próba pobrania z serwera nowej wersji oferty "
				+ e.getPropertyId());

		Property property = null;
		try {
			property = getRemoteDAO().getById(e.getPropertyId());
		} catch (PlatformDataException ex) {
			log.error("Błąd pobierania oferty: " + ex.getMessage());
		}

		// A deleted property may be gone from the server, so a placeholder marked deleted stands
		// in, letting the cache removal and the onDelete calls still run.
		if (e.isDelete() && property == null) {
			property = new Property(e.getPropertyId());
			property.setDeleted(true);

		}

		// A failed fetch for an insert or update stops here: the caches are not touched and
		// listeners are not notified.
		if (property == null)
			return;

		log.debug("Usuwanie z cache'u oferty o id: " + property.getId()
				+ " (secondary id: " + property.getSecondaryId() + ")");

		removeCacheData(property, property.getId());

		// The property goes back into the caches only for inserts and updates in the default
		// locale; a delete, or a property in another locale, is only removed.
		if ((e.isInsert() || e.isUpdate())
				&& property.getLocale().equals(Platform5000UI.getDefaultLocale())) {
			log.debug("Dodanie do cache'u ofertę o id: " + property.getId()
					+ " (secondary id: " + property.getSecondaryId() + ")");
			if (property.isArchived() && propertyHeadersArchived != null)
				propertyHeadersArchived.add(property);
			else if (!property.isArchived() && propertyHeaders != null)
				propertyHeaders.add(property);

			if (property.isArchived() && property.getArchivedAlarm() != null
					&& propertyArchivedAndExpired != null) {
				propertyArchivedAndExpired.add(property);
			}
			propertyCache.put(property.getId(), property);
		}

		// Each listener gets exactly one callback matching the event kind, with the refetched
		// property or, for deletes, its id.
		for (PlatformEventListener listener : propertyListeners.getListeners()) {
			log.debug("Wywołanie zdarzenia " + e + " dla " + listener);
			if (e.isInsert())
				listener.onInsert(property);
			else if (e.isUpdate())
				listener.onUpdate(property);
			else if (e.isDelete())
				listener.onDelete(property.getId());
		}

	}

	public List<Property> getDataHistory(int id) throws PlatformDataException {
		return getRemoteDAO().getDataHistory(id);
	}

	public List<Property> getByStreet(Street street) {
		return getRemoteDAO().getByStreet(street);
	}

	/**
	 * The update event refetches the recreated property, refreshes the caches and notifies
	 * listeners.
	 */
	public void recreateProperty(Property property) throws PlatformException {
		getRemoteDAO().recreateProperty(property);
		fireEvent(new PropertyEvent(property, PropertyEvent.UPDATE));
	}

	public int getHighlightCountByAgent(Agent a) {
		return getRemoteDAO().getHighlightCountByAgent(a);
	}

	public List<Property> syncHighlightWith(List<String> ids) {
		return getRemoteDAO().syncHighlightWith(ids);
	}

	public boolean highlightOffer(Property property, boolean highlight) {
		return getRemoteDAO().highlightOffer(property, highlight);
	}

	public boolean highlightOfferWithOfertyNet(Property property,
			boolean highlight) throws PlatformException {
		return getRemoteDAO().highlightOfferWithOfertyNet(property, highlight);
	}

	public boolean canHighlightOfferWithOfertyNet(Property property,
			boolean highlight) throws PlatformDataException,
			AuthorizationException {
		return getRemoteDAO().canHighlightOfferWithOfertyNet(property,
				highlight);
	}

	public List<Property> syncHightlightWithOfertyNet()
			throws PlatformException {
		return getRemoteDAO().syncHightlightWithOfertyNet();
	}

	public void copyHistory(Property propertyFrom, Property propertyTo) {
		getRemoteDAO().copyHistory(propertyFrom, propertyTo);
	}

	/**
	 * Checks only the header lists already loaded and never calls the server, so it returns false
	 * when neither list is loaded.
	 */
	public boolean hasProperties(Customer customer) {

		if (propertyHeaders != null) {
			for (Property header : propertyHeaders) {
				if (header.getCustomer() != null && header.getCustomer().equals(customer))
					return true;
			}
		}
		if (propertyHeadersArchived != null) {
			for (Property archived : propertyHeadersArchived) {
				if (archived.getCustomer() != null && archived.getCustomer().equals(customer))
					return true;
			}
		}
		return false;
	}
}
