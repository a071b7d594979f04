package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.events.CrmTaskAlarmEvent;
import com.seldafen.platform3000.model.events.CrmTaskEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.ICrmTaskDAO;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.utils.EventListeners;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Klasa pośredniczy między aplikacją kliencką a zdalnym DAO zadań CRM. Przekazuje
 * modyfikacje zadań do zdalnego DAO oraz obsługuje zdarzenia dotyczące zadań CRM.<br><br>
 * 
 * Ponadto klasa przechowuje lokalnie zbiór załadowanych zadań i po otrzymaniu zdarzeń
 * powiadamia zarejestrowanych obserwatorów o zmianach.<br><br>
 * 
 * Klasa zawiera w sobie definicję AlarmTask, która okresowo przeszukuje cache'owane
 * lokalnie zadania, których alarm właśnie przypada - i jeśli jakieś zostaną wykryte,
 * publikowane jest zdarzenie informujące o tym fakcie.<br><br>
 * 
 * Dodatkowo klasa ta obsługuje zdarzenia dotyczące zadań CRM - próbuje pobrać z serwera
 * zmodyfikowaną wersję zadania i powiadamia obserwatorów korzystających z tych danych.<br>
 */
public class CrmTaskDAO implements ICrmTaskDAO, IPlatformEventListener
{
	/**
	 * Maksymalna liczba zadań pobrana w ramach jednego zapytania wysłanego do serwera
	 */
	private static final int LIMIT = 2000;
	
	/**
	 * Wewnętrzna klasa służąca do [okresowego] sprawdzania, czy istnieją zadania,
	 * których alarm przypada na bieżącą minutę. Dla takich zadań publikowane jest
	 * zdarzenie CrmTaskAlarmEvent.<br><br>
	 * 
	 * Jeśli przy następnym sprawdzeniu wykryte zostaną te same zadania i nie zostały one
	 * zmodyfikowane od ostatniego zgłoszenia - klasa po prostu nie robi nic.<br>
	 */
	private class AlarmTask extends java.util.TimerTask
	{
		/**
		 * This map is only read and written inside run(), which is called from the single timer
		 * thread.
		 */
		private Map<Integer,Date> history = new HashMap<Integer, Date>(); //klucz to id zadania, a wartość to data alarmu, dla którego zadanie zostało już zgłoszone
		
		@Override
		public void run()
		{
			// Errors are caught here because an exception escaping run() would cancel the whole
			// Timer and stop all later checks. A failed read ends this pass as if there were no
			// tasks.
			List<CrmTask> input = null;
			try {
				input = getTasksWithAlarm();					
			} catch(Exception ex) { 
				ex.printStackTrace();
			}
			if (input == null || input.size() == 0) return;
			log.debug("Sprawdzanie zadań z ustawionym alarmem (" + input.size() + ")");				
			
			List<CrmTask> output = new ArrayList<CrmTask>();
			// The time is cut to the whole minute so that equals() can match an alarm stored with
			// zero seconds. An alarm that carries seconds or milliseconds never matches.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			for(CrmTask task : input)
			{
				// Example: an alarm at 10:15:00 matches at both 10:15:05 and 10:15:35. The first
				// pass reports it and records 10:15:00. The second pass reports it again only if
				// the modify date is strictly later than 10:15:00.
				if (task.getTaskAlarm() != null && //zadanie ma ustawiony alarm
					task.getTaskAlarm().equals(c.getTime()) && //i alarm przypada na bieżącą minutę
					(!history.containsKey(task.getId()) //oraz alarm nie był jeszcze zgłoszony
	                || task.getModifyDate()!=null && !task.getModifyDate().before(history.get(task.getId())) && !task.getModifyDate().equals(history.get(task.getId()))))
				{ //albo zadanie zostało zmodyfikowane po ostatnim zgłoszeniu
					output.add(task);
					history.put(task.getId(), c.getTime());
				}
			}
			if (output.size() == 0) return;
			log.debug("Wysłanie zdarzenia w celu wyświetlenia powiadomienia o "+output.size()+" zadaniach");
			// All tasks due in this pass go out together in one event, not one event per task.
			Platform5000UI.getDefault().publishEvent(new CrmTaskAlarmEvent(output));
		}
	}
	
	/**
	 * Logger dla pliku logu.
	 */
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Zdalna referencja do obiektu DAO/DS zadań
	 */
	private ICrmTaskDAO remoteDAO;
	
	/**
	 * Lokalny "cache" przechowujący pobrane z serwera zadania, kluczem jest ID zadania.
	 */
	private Map<Integer, CrmTask> tasks = Collections.synchronizedMap(new HashMap<Integer, CrmTask>());
	
	/**
	 * Timer okresowo uruchamiający sprawdzanie alarmów zadań (AlarmTask).
	 */
	private static Timer timer = null;
	
	/**
	 * Zbiór obserwatorów, którzy zostaną powiadomieni o wstawieniu, modyfikacji
	 * lub usunięciu zadania.
	 */
	private EventListeners<PlatformEventListener> taskListeners = new EventListeners<PlatformEventListener>();
	
	/**
	 * Konstruktor przyjmujący zdalne DAO zadań; rejestruje obiekt jako obserwatora zdarzeń
	 * platformy i w trybie on-line uruchamia sprawdzanie alarmów.
	 * @param remoteDAO zdalne DAO zadań CRM
	 */
	public CrmTaskDAO(ICrmTaskDAO remoteDAO)
	{
		this.remoteDAO = remoteDAO;		
		Platform5000UI.getDefault().addPlatformEventListener(this);			//TODO i usunąc to samo - jak wychodzimy
		
		// Alarm checking is started only on-line. Off-line, no CrmTaskAlarmEvent is ever published
		// from here.
		if (!Platform5000UI.getDefault().isOffline()) //to tylko dla trybu on-line :D
		{
			//Uruchomienie AlarmTask - okresowe sprawdzanie, czy nie ma zadań z przypadającym alarmem
			if (timer != null) timer.cancel();
			timer = new Timer(true);
			// The first check runs after 5 s and then every 30 s, so each minute is normally
			// examined twice. The history map keeps the second pass in the same minute from
			// reporting the task again.
			timer.schedule(new AlarmTask(), 5000, 30000); //po 5 sekundach oczekiwania, co 30 sekund
		}
	}

	/**
	 * Metoda zwracająca implementację DAO.
	 */
	private ICrmTaskDAO getRemoteDAO()
	{
		return remoteDAO;
	}
	
	/**
	 * Zwraca ilość zadań CRM dla określonego filtru.<br><br>
	 * 
	 * <b>UWAGA:</b> sprawdzaj tę liczbę zawsze przed pobraniem zadań z metody <i>getAll(LIMIT, OFFSET)</i>
	 * - tak aby mieć pewność, że w aplikacji pojawi się zawsze kompletna lista zadań w generowanym widoku.<br>
	 * 
	 * @see #getUnfinishedCount()
	 * @see #getAlarmsCount()
	 */
	public int getAllCount(Filter filtr)
	{
		return getRemoteDAO().getAllCount(filtr);
	}
	
	/**
	 * Zwraca ilość wszystkich niezakończony zadań CRM.<br><br>
	 * 
	 * <b>UWAGA:</b> sprawdzaj tę liczbę zawsze przed pobraniem zadań z metody <i>getUnfinished(LIMIT, OFFSET)</i>
	 * - tak aby mieć pewność, że w aplikacji pojawi się zawsze kompletna lista zadań w generowanym widoku.<br>
	 * 
	 * @see #getAllCount(Filter)
	 * @see #getAlarmsCount()
	 */
	public int getUnfinishedCount()
	{
		return getRemoteDAO().getUnfinishedCount();
	}
	
	/**
	 * Zwraca ilość wszystkich zadań CRM, które mają nadany alarm.<br><br>
	 * 
	 * <b>UWAGA:</b> sprawdzaj tę liczbę zawsze przed pobraniem zadań z metody <i>getAlarms(LIMIT, OFFSET)</i>
	 * - tak aby mieć pewność, że w aplikacji pojawi się zawsze kompletna lista zadań w generowanym widoku.<br>
	 * 
	 * @see #getAllCount(Filter)
	 * @see #getUnfinishedCount()
	 */
	public int getAlarmsCount()
	{
		return getRemoteDAO().getAlarmsCount();
	}
	
	/**
	 * Zwraca wszystkie zadania z lokalnego cache, które mają ustawiony alarm.
	 * Nie odpytuje serwera - zadania, które nie zostały wcześniej pobrane, nie są
	 * uwzględniane.<br>
	 */
	protected List<CrmTask> getTasksWithAlarm() throws PlatformDataException
	{
		// This never returns null. An empty cache gives an empty list.
		List<CrmTask> result = new ArrayList<CrmTask>();
		if (tasks != null) 
		{
			synchronized(tasks)
			{
				for(CrmTask ct : tasks.values())
				{
					if (ct.getTaskAlarm() != null) result.add(ct);
				}
			}
			return result;
		}
		else return result;
	}

	/**
	 * Zwraca zadania CRM pokrywające filtr, bez wyjątku.
	 * 
	 * @see ICrmTaskDAO#getAll(Filter)
	 */
	public List<CrmTask> getAll(Filter filtr) throws PlatformDataException
	{
		List<CrmTask> result = null; 
		int hCount = getRemoteDAO().getAllCount(filtr); //ROZMIAR pobrania
		
		// A count of zero or less returns null, not an empty list, so callers must check for null.
		if (hCount <= 0) return null;
		// A count of exactly LIMIT takes the paged path in a single request. Example: 4500 tasks
		// are read at offsets 0, 2000 and 4000.
		if (hCount >= LIMIT) //dla co najmniej LIMIT zadań pobieraj je w paczkach po LIMIT
		{
			result = new ArrayList<CrmTask>();
			for(int offset = 0; offset < hCount; offset+=LIMIT)
			{
				log.debug("Pobieram zadania CRM [LIMIT: "+LIMIT+"; OFFSET: "+offset+"]");
				result.addAll(getRemoteDAO().getAll(LIMIT, offset, filtr));
			}
		}
		else result = getRemoteDAO().getAll(filtr);
		
		// Each fetched task replaces any cached object with the same id.
		if (result != null) for(CrmTask ct : result)
		{
			cacheObject(ct); //zapamiętaj w cache
		}
				
		return result;
	}
	
	/**
	 * Zwraca zadania CRM pokrywające filtr z bieżącej "porcji" przy założonych limitach.
	 * 
	 * @see ICrmTaskDAO#getAll(int, int, Filter)
	 */
	public List<CrmTask> getAll(int limit,	int offset, Filter filtr) throws PlatformDataException
	{
		return getRemoteDAO().getAll(limit, offset, filtr);
	}

	/**
	 * Zwraca wszystkie niezakończony zadania CRM, bez wyjątku.
	 * 
	 * @see ICrmTaskDAO#getUnfinished()
	 */
	public List<CrmTask> getUnfinished() throws PlatformDataException
	{
		List<CrmTask> result = null; 
		int hCount = getRemoteDAO().getUnfinishedCount(); //ROZMIAR pobrania
		
		if (hCount <= 0) return null;
		if (hCount >= LIMIT) //dla co najmniej LIMIT zadań pobieraj je w paczkach po LIMIT
		{
			result = new ArrayList<CrmTask>();
			for(int offset = 0; offset < hCount; offset+=LIMIT)
			{
				log.debug("Pobieram zadania CRM [LIMIT: "+LIMIT+"; OFFSET: "+offset+"]");
				result.addAll(getRemoteDAO().getUnfinished(LIMIT, offset));
			}
		}
		else result = getRemoteDAO().getUnfinished();
		
		if (result != null) for(CrmTask ct : result)
		{
			cacheObject(ct); //zapamiętaj w cache
		}
				
		return result;
	}
	
	/**
	 * Zwraca wszystkie niezakończone zadania CRM z "bieżącej" porcji danych ze względu
	 * na parametry <i>getUnfinishedCount</i> i LIMIT
	 * 
	 * @see ICrmTaskDAO#getUnfinished(int, int)
	 */
	public List<CrmTask> getUnfinished(int limit, int offset) throws PlatformDataException
	{
		return getRemoteDAO().getUnfinished(limit, offset);
	}
	
	/**
	 * Zwraca wszystkie zadania CRM, które mają nadany alarm
	 * 
	 * @see ICrmTaskDAO#getAlarms()
	 */
	public List<CrmTask> getAlarms() throws PlatformDataException
	{
		List<CrmTask> result = null; 
		int hCount = getRemoteDAO().getAlarmsCount(); //ROZMIAR pobrania
		
		if (hCount <= 0) return null;
		if (hCount >= LIMIT) //dla co najmniej LIMIT zadań pobieraj je w paczkach po LIMIT
		{
			result = new ArrayList<CrmTask>();
			for(int offset = 0; offset < hCount; offset+=LIMIT)
			{
				log.debug("Pobieram zadania CRM [LIMIT: "+LIMIT+"; OFFSET: "+offset+"]");
				result.addAll(getRemoteDAO().getAlarms(LIMIT, offset));
			}
		}
		else result = getRemoteDAO().getAlarms();
		
		if (result != null) for(CrmTask ct : result)
		{
			cacheObject(ct); //zapamiętaj w cache
		}
				
		return result;
	}
	
	/**
	 * Zwraca wszystkie zadania CRM, które mają nadany alarm z bieżącej "porcji" danych
	 * dla parametru <i>getAlarmsCount</i> i LIMIT.
	 * 
	 * @see ICrmTaskDAO#getAlarms(int, int)
	 */
	public List<CrmTask> getAlarms(int limit, int offset)
			throws PlatformDataException
	{
		return getRemoteDAO().getAlarms(limit, offset);
	}

	/**
	 * Zwraca zadanie po ID, korzystając z lokalnego cache, jeśli obiekt
	 * znajduje się już w nim.<br>
	 * 
	 * @see #getById(int, boolean)
	 */
	public CrmTask getById(int id) throws PlatformDataException
	{
		return getById(id, false);
	}
	
	/**
	 * Zwraca zadanie po ID, korzystając z lokalnego cache, jeśli obiekt
	 * znajduje się już w nim. Jeśli force jest true, to zawsze żądanie trafi do
	 * serwera.<br>
	 * 
	 * Niezależnie od wybranej opcji, jeśli dany obiekt nie został cachowany, to i tak
	 * żądanie trafi do serwera.<br>
	 * 
	 * @see ICrmTaskDAO#getById(int)
	 */
	public CrmTask getById(int id, boolean force) throws PlatformDataException
	{
		// A cache hit returns the very object held in the cache, so every caller shares that
		// instance.
		if (!force && tasks != null && tasks.containsKey(id)) return tasks.get(id);
		else
		{
			// A null result from the server is returned as is and is not cached.
			CrmTask ct = getRemoteDAO().getById(id, true);
			cacheObject(ct);
			return ct;
		}
	}
	
	/**
	 * zwraca historię wersji zadania
	 * 
	 * @see ICrmTaskDAO#getDataHistory(int)
	 */
	public List<CrmTask> getDataHistory(int id) throws PlatformDataException {
		return getRemoteDAO().getDataHistory(id);
	}
	
	/**
	 * Wrzuca obiekt do bazy danych.
	 * 
	 * @see ICrmTaskDAO#put(CrmTask)
	 */
	public int put(CrmTask ct) throws PlatformDataException
	{
		int id = this.getRemoteDAO().put(ct);
		// Only a positive id counts as success. The id is written into the passed object before
		// caching, so the cache key matches it. The event is UPDATE even when the task was newly
		// inserted.
		if (id > 0) 
		{
			ct.setId(id);
			cacheObject(ct);
			Platform5000UI.getDefault().publishEvent(new CrmTaskEvent(ct, PlatformEvent.UPDATE));
		}
		return id;
	}
	
	/**
	 * Wrzuca zestaw obiektów do bazy danych i zwraca wyniki operacji w
	 * tożsamych komorkach tablicy wynikowej.
	 * 
	 * @see ICrmTaskDAO#put(CrmTask[])
	 */
	public int[] put(CrmTask[] tasks) throws PlatformDataException
	{
		int[] res = this.getRemoteDAO().put(tasks);
		// Results are matched to the input by index. A non-positive entry leaves that task without
		// an id and uncached.
		for(int i = 0; i < tasks.length; i++)
		{
			int id = res[i];
			if (id > 0) 
			{
				tasks[i].setId(res[i]);
				cacheObject(tasks[i]);
				Platform5000UI.getDefault().publishEvent(new CrmTaskEvent(tasks[i], PlatformEvent.UPDATE));
			}
		}
		return res;
	}

	/**
	 * Usuwa jeden obiekt z bazy danych oraz cache dla tego obiektu.
	 * 
	 * @see ICrmTaskDAO#remove(CrmTask)
	 */
	public void remove(CrmTask ct) throws PlatformException
	{
		// The cache entry is dropped before the remote call, so it stays uncached even if that
		// call throws.
		this.uncacheObject(ct);
		getRemoteDAO().remove(ct);
	}
	
	/**
	 * wywołuje wysłanie powiadomień do agentów dla wybranych zadań CRM
	 * @param tasks tablica do wysłania
	 */
	public boolean notifyAgents(CrmTask[] tasks) {
		return getRemoteDAO().notifyAgents(tasks);
	}
	
	/**
	 * Zapamiętuje wybrany obiekt w lokalnym cache.
	 * 
	 * @param ct zadanie do zapamiętania
	 */
	public void cacheObject(CrmTask ct)
	{
		if (ct == null) return;
		uncacheObject(ct); //usuń poprzednią wersję obiektu z cache
		// An object without a positive id is not stored. The old entry under its id has already
		// been removed.
		if (ct.getId() > 0) tasks.put(ct.getId(), ct); //cachuj tylko obiekty, które mają już swoje ID w bazie danych
	}
	
	/**
	 * Usuwa wybrany obiekt z lokalnego cache
	 * @param ct zadanie do usunięcia
	 */
	private void uncacheObject(CrmTask ct)
	{
		if (ct == null) return;
		if (tasks.containsKey(ct.getId()))
		{
			tasks.remove(ct.getId());
		}
	}
	
	//---------------------- ZDARZENIA -----------------------//
	
	/**
	 * Obsługa zdarzeń platformy - zdarzenia dotyczące zadań CRM są przekazywane
	 * do obserwatorów.
	 */
	public void onPlatformEvent(PlatformEvent event)
	{
		if (event instanceof CrmTaskEvent)
		{
			fireEvent((CrmTaskEvent) event);
		}
	}
	
	/**
	 * Dodaj obserwatora - listenera UI - do zbioru event'ów DAO
	 */
	public void addPlatformEventListener(PlatformEventListener listener)
	{
		taskListeners.addEventListener(listener);
	}
	
	/**
	 * Usuń obserwatora - listenera UI - ze zbioru event'ów DAO
	 */
	public void removePlatformEventListener(PlatformEventListener listener)
	{
		taskListeners.removeEventListener(listener);
	}
	
	/**
	 * Metoda reagująca na zdarzenie z informacją o zmianie zadania CRM.<br><br>
	 * 
	 * UWAGA: metoda ta pobiera dane na nowo i jeśli nie uda jej się tego zrobić,
	 * uznaje, że tego zadania nie ma w bazie danych.<br>
	 * 
	 * @param e Zdarzenie dotyczące zadania CRM
	 */
	private synchronized void fireEvent(CrmTaskEvent e)
	{
		// An event with id 0 is ignored entirely, and no listener is told about it.
		if (e.getTaskId() == 0) return;
		log.debug("Próba pobrania z serwera nowej wersji zadania CRM "+e.getTaskId());
		CrmTask crmTask = null;
		try {
			// The task is always re-read from the server rather than taken from the event. A read
			// error or a null result is treated as a missing task.
			crmTask = getRemoteDAO().getById(e.getTaskId(), true); //pobieramy aktualną wersję zadania z serwera
		} catch(PlatformDataException ex) {
			log.error("Błąd pobierania zadania CRM: " + ex.getMessage());
		}
		if (crmTask == null)
		{
			//nie udało się pobrać zadania - zastępujemy je pustym obiektem z samym ID
			crmTask = new CrmTask();
			crmTask.setId(e.getTaskId());
			uncacheObject(crmTask);
			// a missing task is only dropped from the cache; only a delete still goes to listeners
			if (!e.isDelete()) return;
		}
		uncacheObject(crmTask);
		// Only insert and update put the task back into the cache. After a delete it stays
		// uncached.
		if (e.isInsert() || e.isUpdate()) cacheObject(crmTask);
		
		// Listeners run synchronously inside this synchronized method, on the thread that
		// delivered the event. An event that is neither insert, update nor delete reaches no
		// listener.
		for(PlatformEventListener l : taskListeners.getListeners())
		{
			log.debug("Wywołanie zdarzenia " + e + " dla " + l);
			if (e.isInsert()) l.onInsert(crmTask);
			else if (e.isUpdate()) l.onUpdate(crmTask);
			else if (e.isDelete()) l.onDelete(crmTask.getId());
		}
	}
}
