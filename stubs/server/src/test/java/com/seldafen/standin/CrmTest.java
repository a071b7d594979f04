/*
 * CRM events and tasks against the stand-in, through the client's own remote proxies (com.seldafen.platform3000.client
 * Platform5000) with the filters the program's lists, search dialogs and editor tabs build: the event
 * and task lists with their finished/unfinished switch, search, the event tabs of offers, requests and
 * customers, adding, editing and marking done, priorities, deleting, the change history of tasks, the
 * alarms the dashboard and the client timers show, and the notices other sessions get.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.ClientSession;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.CrmEventTypeList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.CrmTaskPriorityTypeList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.events.CrmEventEvent;
import com.seldafen.platform3000.model.events.CrmTaskEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.ICrmEventDAO;
import com.seldafen.platform3000.model.interfaces.ICrmTaskDAO;
import com.seldafen.platform3000.model.interfaces.IRemoteEventManager;
import com.seldafen.platform3000.rcp.client.CrmEventDAO;
import com.seldafen.platform3000.rcp.client.CrmTaskDAO;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrmTest {

	private StandIn server;
	private List<ClientSession> sessions = new ArrayList<ClientSession>();
	private Platform5000 platform;
	private Agent jan;

	@Before
	public void start() throws Exception {
		server = PaidStandIn.start(new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa",
				"--account", "anna.nowak@agencja.example:haslo:1:Agencja Testowa" });
	}

	@After
	public void stop() {
		for (ClientSession s : sessions) {
			s.disconnect();
		}
		server.stop();
	}

	@Test
	public void eventListUnfinishedFinishedAll() throws Exception {
		ICrmEventDAO events = loginJan().events;
		events.put(event(1, day(0, 10), false));
		events.put(event(2, day(-1, 9), true));
		events.put(event(1, day(1, 12), false));

		// EventListView: the unfinished / finished / all switch sets or drops "done"
		Filter f = new Filter();
		f.set(Criteria.eq("done", false));
		assertEquals(2, events.getAllCount(f));
		f.set(Criteria.eq("done", true));
		assertEquals(1, events.getAll(f).size());
		f.remove("done");
		assertEquals(3, events.getAll(f).size());
		assertEquals(1, events.getAll(2, 2, f).size());
	}

	@Test
	public void eventSearchByWholeDaysTypeAndAgents() throws Exception {
		ICrmEventDAO events = loginJan().events;
		Agent anna = new Agent();
		anna.setId(jan.getId() + 1);
		int today = events.put(event(1, day(0, 23), false));
		int monthAgo = events.put(event(2, day(-31, 8), false));
		events.put(event(1, day(1, 0), false));
		CrmEvent annas = event(1, day(0, 8), false);
		annas.setOwner(anna);
		int ofAnna = events.put(annas);

		// EventSearchDialog: the range ends at the last day's midnight and still holds that day
		Filter f = new Filter();
		f.set(Criteria.between("date", day(-31, 0), day(0, 0)));
		assertEquals(Arrays.asList(today, monthAgo, ofAnna), ids(events.getAll(f)));
		f.set(Criteria.eq("type", CrmEventTypeList.ALL[0]));
		assertEquals(Arrays.asList(today, ofAnna), ids(events.getAll(f)));
		f.set(Criteria.in("owners", new Agent[] { jan }));
		assertEquals(Arrays.asList(today), ids(events.getAll(f)));
	}

	@Test
	public void eventTabsOfOfferRequestAndCustomer() throws Exception {
		ICrmEventDAO events = loginJan().events;
		CrmEvent presentation = event(3, day(0, 10), false);
		presentation.setPropertyId(11);
		presentation.setRequestId(22);
		int withOffer = events.put(presentation);
		CrmEvent contact = event(1, day(0, 11), false);
		contact.setCustomer(new Customer(33));
		int withCustomer = events.put(contact);

		// PropertyEventTabPart, RequestEventTabPart, CustomerEventTabPart (acceptNull false)
		assertEquals(Arrays.asList(withOffer), ids(events.getAll(tab(Criteria.eq("propertyId", 11)))));
		assertEquals(Arrays.asList(withOffer), ids(events.getAll(tab(Criteria.eq("requestId", 22)))));
		assertEquals(Arrays.asList(withCustomer), ids(events.getAll(tab(Criteria.eq("customer", new Customer(33))))));
		assertEquals(0, events.getAllCount(tab(Criteria.eq("propertyId", 12))));
		// with acceptNull (the user's "filter.acceptnull") an event without an offer passes too
		Filter f = tab(Criteria.eq("propertyId", 12));
		f.setAcceptNull(true);
		assertEquals(Arrays.asList(withCustomer), ids(events.getAll(f)));
	}

	@Test
	public void addEditAndMarkEventDone() throws Exception {
		ICrmEventDAO events = loginJan().events;
		CrmEvent e = event(4, day(0, 10), false);
		e.setGoalDesc("Podpisanie umowy");
		int id = events.put(e);
		assertTrue(id > 0);
		e = events.getById(id, true);
		assertEquals("Podpisanie umowy", e.getGoalDesc());
		assertEquals(jan, e.getCreatedBy());

		// EventMarkJob
		e.setDone(true);
		assertEquals(id, events.put(e));
		assertTrue(events.getById(id, true).isDone());
		assertEquals(jan, events.getById(id, true).getModifyBy());
	}

	@Test
	public void changesOfUnknownEventsAndTasksFail() throws Exception {
		Crm crm = loginJan();
		CrmEvent e = event(1, day(0, 10), false);
		e.setId(999);
		try {
			crm.events.put(e);
			fail("zapisano zdarzenie, którego nie ma");
		} catch (PlatformDataException ex) {
			assertEquals("Nie ma zdarzenia 999", ex.getMessage());
		}
		CrmTask t = task("Zadanie", day(0, 0), 0, jan);
		t.setId(999);
		try {
			crm.tasks.remove(t);
			fail("usunięto zadanie, którego nie ma");
		} catch (PlatformException ex) {
			assertEquals("Nie ma zadania 999", ex.getMessage());
		}
		assertNull(crm.tasks.getById(999, true));
	}

	@Test
	public void alarmsOfTheCallingAgent() throws Exception {
		Crm crm = loginJan();
		Agent anna = new Agent();
		anna.setId(jan.getId() + 1);
		CrmEvent reminder = event(6, day(0, 10), false);
		reminder.setAlarm(day(0, 9));
		int eventAlarm = crm.events.put(reminder);
		CrmEvent done = event(6, day(0, 10), true);
		done.setAlarm(day(0, 9));
		crm.events.put(done);
		CrmEvent annas = event(6, day(0, 10), false);
		annas.setAlarm(day(0, 9));
		annas.setOwner(anna);
		crm.events.put(annas);
		crm.events.put(event(6, day(0, 10), false));

		CrmTask mine = task("Zadzwonić", day(0, 0), 0, jan);
		mine.setTaskAlarm(day(0, 9));
		int taskAlarm = crm.tasks.put(mine);
		CrmTask given = task("Dla Anny", day(0, 0), 0, anna);
		given.setTaskAlarm(day(0, 9));
		int givenAlarm = crm.tasks.put(given);
		CrmTask finished = task("Zrobione", day(0, 0), 100, jan);
		finished.setTaskAlarm(day(0, 9));
		crm.tasks.put(finished);

		// CrmCoreStartup, the dashboard parts and the client's alarm timers read these
		assertEquals(1, crm.events.getAlarmsCount());
		assertEquals(Arrays.asList(eventAlarm), ids(crm.events.getAlarms()));
		assertEquals(2, crm.tasks.getAlarmsCount());
		List<Integer> tasks = new ArrayList<Integer>();
		for (CrmTask t : crm.tasks.getAlarms()) {
			tasks.add(t.getId());
		}
		assertEquals(Arrays.asList(taskAlarm, givenAlarm), tasks);
	}

	@Test
	public void taskListFinishStateAndSearch() throws Exception {
		ICrmTaskDAO tasks = loginJan().tasks;
		Agent anna = new Agent();
		anna.setId(jan.getId() + 1);
		int contract = tasks.put(task("Przygotować umowę", day(0, 15), 0, jan, anna));
		int photos = tasks.put(task("Zamówić zdjęcia", day(2, 0), 100, jan));
		int old = tasks.put(task("Stara umowa", day(-40, 0), 50, jan));

		// TaskListView: unfinished (default) / finished
		Filter f = new Filter();
		f.set(Criteria.lt("completePercent", 100));
		assertEquals(Arrays.asList(contract, old), taskIds(tasks.getAll(f)));
		f.set(Criteria.gtEq("completePercent", 100));
		assertEquals(Arrays.asList(photos), taskIds(tasks.getAll(f)));
		f.remove("completePercent");
		assertEquals(3, tasks.getAllCount(f));

		// TaskSearchDialog: whole days, agents, title
		f.set(Criteria.between("taskDate", day(-31, 0), day(0, 0)));
		assertEquals(Arrays.asList(contract), taskIds(tasks.getAll(f)));
		f.set(Criteria.between("taskDate", day(-60, 0), day(0, 0)));
		f.set(Criteria.like("title", "UMOW"));
		assertEquals(Arrays.asList(contract, old), taskIds(tasks.getAll(f)));
		f.set(Criteria.in("agents", new Agent[] { anna }));
		assertEquals(Arrays.asList(contract), taskIds(tasks.getAll(f)));
	}

	@Test
	public void editPriorityFinishDeleteAndHistoryOfTask() throws Exception {
		ICrmTaskDAO tasks = loginJan().tasks;
		int id = tasks.put(task("Zadzwonić do klienta", day(0, 0), 0, jan));
		CrmTask t = tasks.getById(id, true);
		assertEquals(jan, t.getCreatedBy());

		// TaskPriorityJob, then TaskMarkJob (an array)
		t.setPriority(CrmTaskPriorityTypeList.CRM_PRIORITY_HIGH);
		tasks.put(t);
		t.setCompletePercent(100);
		assertEquals(id, tasks.put(new CrmTask[] { t })[0]);
		t = tasks.getById(id, true);
		assertEquals(CrmTaskPriorityTypeList.CRM_PRIORITY_HIGH.getId(), t.getPriority().getId());
		assertTrue(t.isDone());

		// TaskHistoryDialog: every saved version, oldest first
		List<CrmTask> history = tasks.getDataHistory(id);
		assertEquals(3, history.size());
		assertNull(history.get(0).getPriority());
		assertEquals(100, history.get(2).getCompletePercent());

		// TaskDeleteJob
		tasks.remove(t);
		assertNull(tasks.getById(id, true));
		assertEquals(0, tasks.getAllCount(new Filter()));
	}

	@Test
	public void otherSessionsHearOfEventsAndNotifiedTasks() throws Exception {
		login("anna.nowak@agencja.example");
		Agent anna = platform.getAgentData();
		IRemoteEventManager annasQueue = (IRemoteEventManager) platform.getRemoteInterface(IRemoteEventManager.class,
				"remoteEventManagerService");
		Crm crm = loginJan();

		int eventId = crm.events.put(event(1, day(0, 10), false));
		int taskId = crm.tasks.put(task("Dla Anny", day(0, 0), 0, jan, anna));
		int ownTask = crm.tasks.put(task("Moje", day(0, 0), 0, jan));
		annasQueue.getRemoteEvents();

		// TaskNotifyAction: only the sessions of agents assigned to the task are told
		assertTrue(crm.tasks.notifyAgents(new CrmTask[] { crm.tasks.getById(taskId, true) }));
		assertTrue(!crm.tasks.notifyAgents(new CrmTask[] { crm.tasks.getById(ownTask, true) }));
		CrmEvent e = crm.events.getById(eventId, true);
		e.setDone(true);
		crm.events.put(e);

		List<PlatformEvent> heard = annasQueue.getRemoteEvents();
		assertEquals(2, heard.size());
		assertEquals(taskId, ((CrmTaskEvent) heard.get(0)).getTaskId());
		assertEquals(eventId, ((CrmEventEvent) heard.get(1)).getEventId());
		assertTrue(((CrmEventEvent) heard.get(1)).isUpdate());
	}

	/**
	 * A change of a task or an event that the client (CrmTaskDAO, CrmEventDAO) can't read back from
	 * the server drops the cached copy and gives listeners no empty one.
	 */
	@Test
	public void changesThatCannotBeReadDropTheCachedCopy() throws Exception {
		platform = ClientFixture.login(server);
		sessions.add(Platform5000.getSession());
		Crm crm = loginJan();
		final boolean[] unreadable = { false };
		final CrmTaskDAO tasks = new CrmTaskDAO((ICrmTaskDAO) failingGetById(ICrmTaskDAO.class, crm.tasks, unreadable));
		final CrmEventDAO events = new CrmEventDAO((ICrmEventDAO) failingGetById(ICrmEventDAO.class, crm.events, unreadable));
		final List<Object> heard = new ArrayList<Object>();
		PlatformEventListener listener = new PlatformEventListener() {
			public void onInsert(Object source) {
				heard.add(source);
			}

			public void onUpdate(Object source) {
				heard.add(source);
			}

			public void onDelete(int id) {
				heard.add(id);
			}
		};
		tasks.addPlatformEventListener(listener);
		events.addPlatformEventListener(listener);
		CrmTask task = tasks.getById(crm.tasks.put(task("Zadzwonić", day(0, 0), 0, jan)));
		CrmEvent event = events.getById(crm.events.put(event(1, day(0, 10), false)));

		unreadable[0] = true;
		tasks.onPlatformEvent(new CrmTaskEvent(task, PlatformEvent.UPDATE));
		events.onPlatformEvent(new CrmEventEvent(event, PlatformEvent.INSERT));
		assertTrue(heard.isEmpty());
		try {
			tasks.getById(task.getId());
			fail("zadanie z cache'u");
		} catch (PlatformDataException expected) {
		}
		try {
			events.getById(event.getId());
			fail("zdarzenie z cache'u");
		} catch (PlatformDataException expected) {
		}
		tasks.onPlatformEvent(new CrmTaskEvent(task, PlatformEvent.DELETE));
		assertEquals(Arrays.asList((Object) task.getId()), heard);
	}

	/** The remote DAO, whose getById fails while unreadable[0] is set. */
	private static Object failingGetById(Class<?> type, final Object remote, final boolean[] unreadable) {
		return Proxy.newProxyInstance(CrmTest.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (unreadable[0] && method.getName().equals("getById")) {
					throw new PlatformDataException("Serwer niedostępny");
				}
				try {
					return method.invoke(remote, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	/** The remote CRM services of one logged-in session. */
	private static class Crm {
		ICrmEventDAO events;
		ICrmTaskDAO tasks;
	}

	private Crm loginJan() throws Exception {
		login("jan.kowalski@agencja.example");
		jan = platform.getAgentData();
		Crm crm = new Crm();
		crm.events = (ICrmEventDAO) platform.getRemoteInterface(ICrmEventDAO.class, "crmEventManagerService");
		crm.tasks = (ICrmTaskDAO) platform.getRemoteInterface(ICrmTaskDAO.class, "crmTaskManagerService");
		return crm;
	}

	private void login(String email) throws Exception {
		platform = ClientFixture.connect(server, email + ";1", "haslo");
		sessions.add(Platform5000.getSession());
	}

	/** A new event of the logged-in agent, as NewEventWizard makes it. */
	private CrmEvent event(int type, Date date, boolean done) {
		CrmEvent e = new CrmEvent();
		e.setType(CrmEventTypeList.get(type));
		e.setDate(date);
		e.setDone(done);
		e.setOwner(jan);
		return e;
	}

	private static CrmTask task(String title, Date date, int percent, Agent... agents) {
		CrmTask t = new CrmTask();
		t.setTitle(title);
		t.setDesc(title);
		t.setTaskDate(date);
		t.setCompletePercent(percent);
		t.setAgents(new ArrayList<Agent>(Arrays.asList(agents)));
		return t;
	}

	private static Filter tab(Criteria c) {
		Filter f = new Filter();
		f.set(c);
		f.setAcceptNull(false);
		return f;
	}

	/** Today plus days, at the hour. */
	private static Date day(int days, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static List<Integer> ids(List<CrmEvent> events) {
		List<Integer> ids = new ArrayList<Integer>();
		for (CrmEvent e : events) {
			ids.add(e.getId());
		}
		return ids;
	}

	private static List<Integer> taskIds(List<CrmTask> tasks) {
		List<Integer> ids = new ArrayList<Integer>();
		for (CrmTask t : tasks) {
			ids.add(t.getId());
		}
		return ids;
	}
}
