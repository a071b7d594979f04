/*
 * Client-side cache of CRM events in front of a remote DAO that also reacts to platform events.
 * The full list queries switch to pages of 1000 when the server count reaches that, and they cache
 * every event they return by id. Each incoming CrmEventEvent causes a reload from the server, an
 * update of the cache and a callback to the registered listeners for insert, update or delete. A
 * shared static timer runs AlarmTask, which scans the cached events for alarms due in the current
 * minute and publishes them as one CrmEventAlarmEvent.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.events.CrmEventAlarmEvent;
import com.seldafen.platform3000.model.events.CrmEventEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.ICrmEventDAO;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.utils.EventListeners;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CrmEventDAO implements ICrmEventDAO, IPlatformEventListener {
	/**
	 * Page size for bulk fetches; counts at or above it switch to paged fetching.
	 */
	private static final int LIMIT = 1000;
	private final Log log = LogFactory.getLog(this.getClass());
	private ICrmEventDAO remoteDAO;
	/**
	 * Read by AlarmTask on the timer thread while other calls update it.
	 */
	private Map<Integer, CrmEvent> events = new ConcurrentHashMap<Integer, CrmEvent>();
	/**
	 * Static, so constructing another instance while online cancels the previous instance's timer,
	 * and only the newest instance's cache is scanned for alarms.
	 */
	private static Timer timer;
	private EventListeners<PlatformEventListener> crmEventListeners = new EventListeners<PlatformEventListener>();
	
	
	public CrmEventDAO(ICrmEventDAO remoteDAO) {
		this.remoteDAO = remoteDAO;
		Platform5000UI.getDefault().addPlatformEventListener(this);
		if(!Platform5000UI.getDefault().isOffline()) {	
			if(timer != null)
				timer.cancel();
			timer = new Timer();
			// First run after 5 seconds, then every 30 seconds.
			timer.schedule(new AlarmTask(), 5000, 30000);
		}
	}

	private ICrmEventDAO getRemoteDAO() {
		return remoteDAO;
	}
	
	public int getAllCount(Filter filtr) {
		return getRemoteDAO().getAllCount(filtr);
	}

	public int getUnfinishedCount() {
		return getRemoteDAO().getUnfinishedCount();
	}

	public int getAlarmsCount() {
		return getRemoteDAO().getAlarmsCount();
	}

	
	/**
	 * Reads only the local cache, so alarms are found only for events that some earlier call has
	 * already cached.
	 */
	protected List<CrmEvent> getEventsWithAlarm() throws PlatformDataException {
		List<CrmEvent> result = new ArrayList<CrmEvent>();
		if(events != null) {
			for(CrmEvent ce : events.values()) {
				if(ce.getAlarm() != null)
					result.add(ce);
			}
			return result;
		}
		
		return result;
	}
	
	
	
	public List<CrmEvent> getAll(Filter filtr) throws PlatformDataException {
		List<CrmEvent> result = null;
		// A count of 2500 gives three pages at offsets 0, 1000 and 2000, while 999 is fetched in
		// one call; a count of zero or less returns null, not an empty list.
		int hCount = getRemoteDAO().getAllCount(filtr);
		if(hCount <= 0)
			return null;
		if(hCount >= LIMIT) {
			result = new ArrayList<CrmEvent>();
			for(int offset=0;offset<hCount;offset+=LIMIT) {
				log.debug("Pobieram zdarzenia CRM [LIMIT: " + LIMIT + "; OFFSET: " + offset + "]");
				result.addAll(getRemoteDAO().getAll(LIMIT, offset, filtr));
			}
		}else
			result = getRemoteDAO().getAll(filtr);
		// Returned events are added to the cache, but entries missing from the result are not
		// removed.
		if(result != null) {
			for(CrmEvent ce : result)
				cacheObject(ce);
			return result;
		}
		
		return result;
	}

	/**
	 * Paged variants pass straight through and leave the cache untouched.
	 */
	public List<CrmEvent> getAll(int limit, int offset, Filter filtr) throws PlatformDataException {
		return getRemoteDAO().getAll(limit, offset, filtr);
	}

	/**
	 * Same paging and caching as getAll(Filter), driven by the unfinished count.
	 */
	public List<CrmEvent> getUnfinished() throws PlatformDataException {
		List<CrmEvent> result = null;
		int hCount = getRemoteDAO().getUnfinishedCount();
		if(hCount <= 0)
			return null;
		if(hCount >= LIMIT) {
			result = new ArrayList<CrmEvent>();
			for(int offset=0;offset<hCount;offset+=LIMIT) {
				log.debug("Pobieram zdarzenia CRM [LIMIT: " + LIMIT + "; OFFSET: " + offset + "]");
				result.addAll(getRemoteDAO().getUnfinished(LIMIT, offset));
			}
		}else
			result = getRemoteDAO().getUnfinished();
			
		if(result != null) {
			for(CrmEvent ce : result)
				cacheObject(ce);
			return result;
		}
		
		return result;
	}

	public List<CrmEvent> getUnfinished(int limit, int offset) throws PlatformDataException {
		return getRemoteDAO().getUnfinished(limit, offset);
	}

	/**
	 * Same paging and caching as getAll(Filter), driven by the alarm count.
	 */
	public List<CrmEvent> getAlarms() throws PlatformDataException {
		List<CrmEvent> result = null;
		int hCount = getRemoteDAO().getAlarmsCount();
		if(hCount <= 0)
			return null;
		if(hCount >= LIMIT) {
			result = new ArrayList<CrmEvent>();
			for(int offset=0;offset<hCount;offset+=LIMIT) {
				log.debug("Pobieram zdarzenia CRM [LIMIT: " + LIMIT + "; OFFSET: " + offset + "]");
				result.addAll(getRemoteDAO().getAlarms(LIMIT, offset));
			}
		}else
			result = getRemoteDAO().getAlarms();
			
		if(result != null) {
			for(CrmEvent ce : result)
				cacheObject(ce);
			return result;
		}
		
		return result;
	}

	public List<CrmEvent> getAlarms(int limit, int offset) throws PlatformDataException {
		return getRemoteDAO().getAlarms(limit, offset);
	}

	public CrmEvent getById(int id) throws PlatformDataException {
		return getById(id, false);
	}

	public CrmEvent getById(int id, boolean force) throws PlatformDataException {
		// force skips the cache; a null from the server caches nothing and is returned as is.
		if(!force && events != null && events.containsKey(id))
			return events.get(id);
		CrmEvent ce = getRemoteDAO().getById(id, true);
		cacheObject(ce);
		return ce;
	}

	public int put(CrmEvent ce) throws PlatformDataException {
		int id = getRemoteDAO().put(ce);
		// Only a positive id counts as saved; the object then takes the id, is cached, and an
		// UPDATE event is published.
		if(id > 0) {
			ce.setId(id);
			cacheObject(ce);
			Platform5000UI.getDefault().publishEvent(new CrmEventEvent(ce, PlatformEvent.UPDATE));
		}
		return id;
	}

	public int[] put(CrmEvent[] events) throws PlatformDataException {
		int[] res = getRemoteDAO().put(events);
		// res[i] is the id for events[i]; entries with a non-positive id are neither cached nor
		// published.
		for(int i=0;i<events.length;i++) {
			int id = res[i];
			if(id > 0) {
				events[i].setId(res[i]);
				cacheObject(events[i]);
				Platform5000UI.getDefault().publishEvent(new CrmEventEvent(events[i], PlatformEvent.UPDATE));
			}
		}
		return res;
	}

	private void cacheObject(CrmEvent ce) {
		if(ce == null)
			return;
		// Removing first replaces any cached object with the same id; events without a positive id
		// are not cached.
		uncacheObject(ce);
		if(ce.getId() > 0)
			events.put(ce.getId(), ce);
	}
	
	private void uncacheObject(CrmEvent ce) {
		if(ce == null)
			return;
		if(events.containsKey(ce.getId()))
			events.remove(ce.getId());
	}
	
	/**
	 * Only CrmEventEvents are handled; other published events are ignored.
	 */
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof CrmEventEvent)
			fireEvent((CrmEventEvent) event);
	}
	
	public void addPlatformEventListener(PlatformEventListener listener) {
		crmEventListeners.addEventListener(listener);		
	}
	
	public void removePlatformEventListener(PlatformEventListener listener) {
		crmEventListeners.removeEventListener(listener);		
	}
	
	/**
	 * Synchronized, so concurrent notifications cannot interleave the reload, the cache update and
	 * the listener calls.
	 */
	private synchronized void fireEvent(CrmEventEvent e) {
		// An event id of 0 is ignored.
		if(e.getEventId() == 0)
			return;
		
		log.debug("Próba pobrania z serwera nowej wersji zdarzenia CRM " + e.getEventId());
		CrmEvent crmEvent = null;
		try {
			crmEvent = getRemoteDAO().getById(e.getEventId(), true);
		} catch (PlatformDataException ex) {
			log.error("Błąd pobierania zdarzenia CRM: " + ex.getMessage());
		}
		// If the reload fails, a placeholder with only the id is used, so delete listeners still
		// get the id. An insert or update of an event that can't be read only drops it from the cache.
		if (crmEvent == null) {
			crmEvent = new CrmEvent(); 
			crmEvent.setId(e.getEventId());
			uncacheObject(crmEvent);
			if(!e.isDelete())
				return;
		}
		// After a successful reload the old copy is dropped, and the fresh one is cached for an
		// insert or update; a delete leaves it uncached.
		uncacheObject(crmEvent);
		if(e.isInsert() || e.isUpdate())
			cacheObject(crmEvent);
		
		// Each listener gets one callback for the event kind; an event that is not an insert,
		// update or delete reaches no listener.
		for (PlatformEventListener listener : crmEventListeners.getListeners()) {
			log.debug("Wywołanie zdarzenia " + e + " dla " + listener);
			if(e.isInsert())
				listener.onInsert(crmEvent);
			else if(e.isUpdate())
				listener.onUpdate(crmEvent);
			else if(e.isDelete())
				listener.onDelete(crmEvent.getId());
		}
	}
	
	
	private class AlarmTask extends TimerTask {
		/**
		 * Maps an event id to the minute in which its alarm last fired, kept for the task's
		 * lifetime.
		 */
		private Map<Integer, Date> history = new HashMap<Integer, Date>();

		@Override
		public void run() {
			List<CrmEvent> input = null;
			try {
				input = getEventsWithAlarm();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if(input == null || input.size() == 0) {
				return;
			}
			log.debug("Sprawdzanie zdarzeń z ustawionym alarmem (" + input.size() + ")");
			List<CrmEvent> output = new ArrayList<CrmEvent>();
			// The current time is truncated to whole minutes, so an alarm fires only when its
			// stored Date equals hh:mm:00.000 of a minute in which the task runs; with a 30-second
			// period, most minutes get two runs.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			for(CrmEvent event : input) {
				if(event.getAlarm() != null && event.getAlarm().equals(calendar.getTime())) {
					
					// an alarm already shown is repeated only if the event was modified afterwards
					if(history.containsKey(event.getId())) {
						// Repeats only when the modify date is strictly after the recorded minute;
						// for example, with history 10:00, a second run at 10:00:40 skips the
						// event unless it was modified after 10:00:00.000.
						if(!(event.getModifyDate() != null && !event.getModifyDate().before(history.get(event.getId())) && !event.getModifyDate().equals(history.get(event.getId())))) {
							continue;
						}
						
					}
					output.add(event);
					history.put(event.getId(), calendar.getTime());
				}
			}
			if(output.size() == 0) {
				return;
			}
			
			log.debug("Wysłanie zdarzenia w celu wyświetlenia powiadomienia o " + output.size() + " zdarzeniach");
			// Published from the timer thread, not the UI thread.
			Platform5000UI.getDefault().publishEvent(new CrmEventAlarmEvent(output));
		}
	}

	@Override
	public void copyCrmEvent(Property propertyFrom, Property propertyTo) {
		// Passes straight through to the server without touching the cache.
		getRemoteDAO().copyCrmEvent(propertyFrom, propertyTo);
	}
	
}
