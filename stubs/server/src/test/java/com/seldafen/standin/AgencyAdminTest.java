/*
 * Stand-in for the platform5000 server: the agency admin panel (users, logged-in users, statistics,
 * activity log, locks, offline keys, departments, groups and their permissions) through the client's
 * own code (com.seldafen.platform3000.client Platform5000/ClientSession), the calls made as the program's dialogs and
 * handlers make them.
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.agencja3000.common.ui.dialogs.DepartmentEditDialog;
import com.seldafen.agencja3000.common.ui.dialogs.UserGroupAclDialog;
import com.seldafen.agencja3000.common.ui.handlers.DepartmentDeleteHandler;
import com.seldafen.platform3000.client.ClientSession;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.AgentActivity;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.GroupActivity;
import com.seldafen.platform3000.model.LockInfo;
import com.seldafen.platform3000.model.LoginAccount;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.LimitExceedException;
import com.seldafen.platform3000.model.exceptions.PlatformConnectException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IAgencyAdminManager;
import com.seldafen.platform3000.model.interfaces.ICrmTaskDAO;
import com.seldafen.platform3000.model.interfaces.ILockManager;
import com.seldafen.platform3000.model.interfaces.ILoginManager;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.remoting.RemoteAccessException;

public class AgencyAdminTest {

	private static final String ADMIN = "jan.kowalski@agencja.example";

	private static StandIn server;
	private final List<ClientSession> sessions = new ArrayList<ClientSession>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = PaidStandIn.start(new String[] { "--port", "0", "--account", ADMIN + ":haslo:1:Agencja Testowa", "--account",
				"ola@inna.example:Haslo123^:3:Inna Agencja" });
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void logout() {
		for (ClientSession s : sessions) {
			try {
				s.disconnect();
			} catch (RuntimeException e) {
				// the session was ended by the server
			}
		}
	}

	@Test
	public void usersAddEditDelete() throws Exception {
		IAgencyAdminManager admin = admin(login(ADMIN, "haslo", 1));
		Agent anna = addAgent(admin, "Anna", "anna@agencja.example", "Haslo123^");
		addAgent(admin, "Piotr", "piotr@agencja.example", "Tajne456!x");
		assertTrue(names(admin.getAgentList()).containsAll(Arrays.asList("Anna", "Piotr", "Jan")));
		assertTrue(admin.getAgentGroups(anna).isEmpty());

		anna.setCity("Kraków");
		anna.setEnabled(false);
		admin.putAgent(anna);
		Agent stored = find(admin.getAgentList(), "Anna");
		assertEquals("Kraków", stored.getCity());
		assertFalse(stored.isEnabled());
		try {
			login("anna@agencja.example", "Haslo123^", 1);
			fail("nieaktywny agent zalogowany");
		} catch (PlatformConnectException e) {
			assertEquals("Zablokowany dostęp do programu.", e.getMessage());
		}
		anna.setEnabled(true);
		admin.putAgent(anna);
		assertEquals("Anna", login("anna@agencja.example", "Haslo123^", 1).getAgentData().getName());

		admin = admin(login(ADMIN, "haslo", 1));
		assertTrue(admin.removeAgent(anna));
		assertTrue(admin.isLoginAccountFree(anna.getLoginAccount()));
		admin.removeLoginAccount(anna.getLoginAccount());
		assertFalse(names(admin.getAgentList()).contains("Anna"));
		assertNull(admin.getLoginAccount("anna@agencja.example"));
		try {
			login("anna@agencja.example", "Haslo123^", 1);
			fail("usunięty agent zalogowany");
		} catch (PlatformConnectException e) {
			assertEquals("Niepoprawne dane logowania lub sesja już istnieje.", e.getMessage());
		}
	}

	@Test
	public void loggedInUsersAndForcedLogout() throws Exception {
		Agent ewa = addAgent(admin(login(ADMIN, "haslo", 1)), "Ewa", "ewa@agencja.example", "Haslo789#");
		ILoginManager ewaSession = login("ewa@agencja.example", "Haslo789#", 1).getLoginManager();
		IAgencyAdminManager admin = admin(login(ADMIN, "haslo", 1));
		assertTrue(names(admin.getActiveAgentList()).containsAll(Arrays.asList("Ewa", "Jan")));

		admin.logoutAgents(Arrays.asList(ewa));
		assertFalse(names(admin.getActiveAgentList()).contains("Ewa"));
		try {
			ewaSession.getAgentData();
			fail("wylogowana sesja działa");
		} catch (RemoteAccessException e) {
			// the session is gone
		}
	}

	@Test
	public void agentActivityStatistics() throws Exception {
		IAgencyAdminManager admin = admin(login(ADMIN, "haslo", 1));
		Agent basia = addAgent(admin, "Basia", "basia@agencja.example", "Haslo123^");
		Agent jan = Platform5000.getSession().getAgentData();
		CrmTask task = new CrmTask();
		task.setTitle("Oględziny mieszkania");
		task.setTaskDate(new Date());
		task.setAgents(new ArrayList<Agent>(Arrays.asList(basia)));
		((ICrmTaskDAO) Platform5000.getInstance().getRemoteInterface(ICrmTaskDAO.class, "crmTaskManagerService")).put(task);

		AgentActivity ofBasia = activity(admin.getActivityAgents(null, null), "Basia Testowa");
		assertEquals(1, ofBasia.getTaskCount());
		assertEquals(1, ofBasia.getTaskIncomplete());
		assertEquals(0, ofBasia.getOrders());
		assertEquals(1, activity(admin.getActivityAgents(null, null), jan.toString()).getOrders());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(0, activity(admin.getActivityAgents(tomorrow.getTime(), null), "Basia Testowa").getTaskCount());
		assertEquals(1, activity(admin.getActivityAgents(null, new Date()), "Basia Testowa").getTaskCount());
	}

	@Test
	public void activityLog() throws Exception {
		IAgencyAdminManager admin = admin(login(ADMIN, "haslo", 1));
		Group readers = group(admin, "Czytelnicy", ActivityList.PROPERTY_READ, 0);
		addAgent(admin, "Celina", "celina@agencja.example", "Haslo123^", readers);
		Property property = new Property(5);
		property.setSecondaryId("17");
		login("celina@agencja.example", "Haslo123^", 1).getLoginManager().doActivity(ActivityList.PROPERTY_READ, property);

		admin = admin(login(ADMIN, "haslo", 1));
		Agent celina = find(admin.getAgentList(), "Celina");
		List<Map<String, String>> rows = admin.getLogActivityItems(null, null, celina, null, null);
		assertEquals(2, rows.size());
		assertEquals("Podgląd oferty", rows.get(0).get("activity"));
		assertEquals("oferta nr 17", rows.get(0).get("object"));
		assertEquals("Logowanie do programu", rows.get(1).get("activity"));
		assertEquals(1, admin.getLogActivityItems(null, null, null, ActivityList.PROPERTY_READ, "NR 17").size());
		assertTrue(admin.getLogActivityItems(null, null, celina, null, "brak takiego tekstu").isEmpty());
		assertEquals(2, admin.getLogActivityItems(new Date(), new Date(), celina, null, null).size());
		assertEquals(rows.get(0).get("time").substring(0, 10), String.format("%tF", admin.getLastActivity(celina)));
	}

	@Test
	public void editLocks() throws Exception {
		IAgencyAdminManager admin = admin(login(ADMIN, "haslo", 1));
		ILockManager locks = (ILockManager) Platform5000.getInstance().getRemoteInterface(ILockManager.class, "lockManagerService");
		locks.performSetLock(customer(801));
		locks.performSetLock(customer(802));
		List<LockInfo> list = admin.getLocks();
		assertEquals(2, list.size());
		assertEquals("customer", list.get(0).getDataType());
		assertEquals("Jan Kowalski", list.get(1).getLockedBy());

		admin.endLock(new LockInfo("customer", 801, null, null, null));
		assertEquals(802, admin.getLocks().get(0).getDataId());
		admin.endAllLocks();
		assertTrue(admin.getLocks().isEmpty());
		assertTrue(locks.canEdit(customer(802)));
	}

	@Test
	public void offlineKeys() throws Exception {
		IAgencyAdminManager admin = admin(login(ADMIN, "haslo", 1));
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -2);
		Map<Date, String> keys = admin.getOfflineKeyList(from.getTime(), new Date());
		assertEquals(3, keys.size());
		assertEquals(3, new java.util.HashSet<String>(keys.values()).size());
		for (String key : keys.values()) {
			assertTrue(PlatformValidator.isValidOfflineKey(key));
		}
		assertEquals(keys, admin.getOfflineKeyList(from.getTime(), new Date()));
	}

	@Test
	public void departments() throws Exception {
		ClientSession session = login(ADMIN, "haslo", 1);
		IAgencyAdminManager admin = admin(session);
		Agency agency = session.getAgencyData();
		agency.getDepartments().add(department("Oddział Mokotów"));
		agency.getDepartments().add(department("Oddział Kraków"));
		assertEquals(1, admin.putAgency(agency));
		List<AgencyDepartment> departments = admin.getDepartments();
		assertEquals(2, departments.size());
		AgencyDepartment cracow = departments.get(1);
		assertTrue(cracow.getId() > 0);

		Agent darek = addAgent(admin, "Darek", "darek@agencja.example", "Haslo123^");
		darek.setAgencyDepartment(cracow);
		admin.putAgent(darek);
		cracow.setCity("Kraków");
		admin.putAgency(agencyWith(agency, departments));
		assertEquals("Kraków", find(admin.getAgentList(), "Darek").getAgencyDepartment().getCity());

		departments.remove(cracow);
		admin.putAgency(agencyWith(agency, departments));
		assertEquals(Arrays.asList("Oddział Mokotów"), Arrays.asList(admin.getDepartments().get(0).getName()));
		assertNull(find(admin.getAgentList(), "Darek").getAgencyDepartment());
		try {
			admin.putAgency(agencyWith(agency, Arrays.asList(department(""))));
			fail("filia bez nazwy");
		} catch (PlatformDataException e) {
			assertEquals(1, admin.getDepartments().size());
		}
	}

	@Test
	public void groupsAndTheirPermissions() throws Exception {
		IAgencyAdminManager admin = admin(login(ADMIN, "haslo", 1));
		Group agents = group(admin, "Agenci", ActivityList.PROPERTY_ADD, 0);
		assertEquals(ActivityList.ALL.length, admin.getGroupActivityList(agents).size());
		try {
			admin.putGroup(new Group(0, null, "agenci"));
			fail("druga grupa o tej nazwie");
		} catch (PlatformDataException e) {
			assertEquals("Nazwa grupy jest już zajęta.", e.getMessage());
		}
		agents.setName("Agenci terenowi");
		admin.putGroup(agents);
		assertTrue(groupNames(admin.getGroups()).contains("Agenci terenowi"));
		Agent filip = addAgent(admin, "Filip", "filip@agencja.example", "Haslo123^", agents);
		assertEquals(Arrays.asList(agents.getId()), admin.getGroupsIdForAgents().get(filip.getId()));

		ILoginManager filipSession = login("filip@agencja.example", "Haslo123^", 1).getLoginManager();
		assertTrue(filipSession.canActivity(ActivityList.PROPERTY_ADD, null));
		assertFalse(filipSession.canActivity(ActivityList.AGENCY_ADMIN_PANEL, null));
		try {
			admin(Platform5000.getSession()).getAgentList();
			fail("panel administracyjny bez uprawnienia");
		} catch (AuthorizationException e) {
			assertEquals("Brak uprawnień do panelu administracyjnego agencji.", e.getMessage());
		}

		admin = admin(login(ADMIN, "haslo", 1));
		assertTrue(admin.removeGroup(agents));
		assertFalse(admin.removeGroup(agents));
		assertFalse(filipSession.canActivity(ActivityList.PROPERTY_ADD, null));
	}

	@Test
	public void groupLimitsAndOwnObjects() throws Exception {
		IAgencyAdminManager admin = admin(login(ADMIN, "haslo", 1));
		Group limited = group(admin, "Z limitem", ActivityList.PROPERTY_READ, 2);
		GroupActivity own = new GroupActivity(ActivityList.PROPERTY_MODIFY, limited);
		own.setOwnerAllow(true);
		admin.putGroupActivity(own);
		addAgent(admin, "Greta", "greta@agencja.example", "Haslo123^", limited);

		ClientSession greta = login("greta@agencja.example", "Haslo123^", 1);
		ILoginManager manager = greta.getLoginManager();
		Property ownProperty = new Property(11);
		ownProperty.setActualAgent(greta.getAgentData());
		assertTrue(manager.canActivity(ActivityList.PROPERTY_MODIFY, ownProperty));
		assertFalse(manager.canActivity(ActivityList.PROPERTY_MODIFY, new Property(12)));
		manager.doActivity(ActivityList.PROPERTY_READ, new Property(12));
		manager.doActivity(ActivityList.PROPERTY_READ, new Property(13));
		try {
			manager.doActivity(ActivityList.PROPERTY_READ, new Property(14));
			fail("limit nie zadziałał");
		} catch (LimitExceedException e) {
			assertEquals("Przekroczono limit czynności: Podgląd oferty", e.getMessage());
		}
	}

	@Test
	public void loginAccountRules() throws Exception {
		ClientSession jan = login(ADMIN, "haslo", 1);
		IAgencyAdminManager admin = admin(jan);
		assertFalse(admin.removeAgent(jan.getAgentData()));
		assertFalse(admin.isLoginAccountFree(admin.getLoginAccount("JAN.KOWALSKI@agencja.example")));
		LoginAccount taken = new LoginAccount();
		taken.setEmail(ADMIN);
		try {
			admin.putLoginAccount(taken, "Haslo123^");
			fail("drugie konto z tym adresem");
		} catch (PlatformDataException e) {
			assertEquals("Konto logowania " + ADMIN + " już istnieje.", e.getMessage());
		}
		try {
			admin.putLoginAccount(admin.getLoginAccount("ola@inna.example"), "Zmienione1");
			fail("zmiana hasła konta innej agencji");
		} catch (AuthorizationException e) {
			assertTrue(e.getMessage().endsWith("należy do innej agencji."));
		}

		Agent hubert = addAgent(admin, "Hubert", "hubert@agencja.example", "Haslo123^");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		hubert.setExpiration(yesterday.getTime());
		admin.putAgent(hubert);
		try {
			login("hubert@agencja.example", "Haslo123^", 1);
			fail("agent po terminie ważności zalogowany");
		} catch (PlatformConnectException e) {
			assertEquals("Zablokowany dostęp do programu.", e.getMessage());
		}
		hubert.setExpiration(new Date());
		admin.putAgent(hubert);

		// an agent without the admin panel changes its own password (ChangeAgentPasswordDialog/Handler)
		ClientSession session = login("hubert@agencja.example", "Haslo123^", 1);
		IAgencyAdminManager own = admin(session);
		LoginAccount account = session.getAgentData().getLoginAccount();
		assertFalse(own.equalsPasswordLoginAccount(account, "zle"));
		assertTrue(own.equalsPasswordLoginAccount(account, "Haslo123^"));
		own.putLoginAccount(account, "NoweHaslo1");
		login("hubert@agencja.example", "NoweHaslo1", 1);
	}

	@Test
	public void aclDialogOfAGroupRemovedMeanwhileShowsTheErrorAndOpensEmpty() throws Exception {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		IAgencyAdminManager admin = admin(uiLogin(ADMIN, "haslo", 1));
		Group gone = group(admin, "Usunięta", ActivityList.PROPERTY_READ, 0);
		admin.removeGroup(gone);
		Shell shell = new Shell(Display.getDefault());
		try {
			UserGroupAclDialog dialog = new UserGroupAclDialog(shell, gone);
			dialog.setBlockOnOpen(false);
			StringBuilder shown = answer(shell, "Błąd");
			dialog.open();
			assertEquals("Nie udało się pobrać uprawnień grupy: Nie ma grupy " + gone.getId() + " w agencji.", shown.toString());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void aclDialogWithAClearedAlarmSavesNothingAndStaysOpen() throws Exception {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		IAgencyAdminManager admin = admin(uiLogin(ADMIN, "haslo", 1));
		Group group = group(admin, "Alarm wyczyszczony", ActivityList.PROPERTY_READ, 0);
		Shell shell = new Shell(Display.getDefault());
		try {
			UserGroupAclDialog dialog = aclDialog(shell, group);
			controls(dialog.getShell(), Button.class, SWT.CHECK).get(0).setSelection(true); // "Dodawanie ofert"
			controls(dialog.getShell(), Text.class, SWT.BORDER | SWT.RIGHT).get(0).setText(""); // alarm of "Podgląd oferty"
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
			assertEquals("Podaj liczbę całkowitą w polach alarmu i limitu!", dialog.getMessage());
			assertFalse(admin.getGroupActivityList(group).get(0).isAllow());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void aclDialogShowsARefusedSaveAndStaysOpen() throws Exception {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		IAgencyAdminManager admin = admin(uiLogin(ADMIN, "haslo", 1));
		Group group = group(admin, "Alarm ujemny", ActivityList.PROPERTY_READ, 0);
		Shell shell = new Shell(Display.getDefault());
		try {
			UserGroupAclDialog dialog = aclDialog(shell, group);
			controls(dialog.getShell(), Button.class, SWT.CHECK).get(0).setSelection(true); // "Dodawanie ofert"
			controls(dialog.getShell(), Text.class, SWT.BORDER | SWT.RIGHT).get(0).setText("-1"); // alarm of "Podgląd oferty"
			StringBuilder shown = answer(shell, "Błąd");
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
			assertEquals("Nie udało się zapisać uprawnień grupy: Limity i poziomy alarmowe nie mogą być ujemne.", shown.toString());
			assertFalse(dialog.getShell() == null);
			assertTrue(admin.getGroupActivityList(group).get(0).isAllow());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void departmentDialogWithoutADepartmentSavesANewOne() throws Exception {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		ClientSession session = uiLogin(ADMIN, "haslo", 1);
		IAgencyAdminManager admin = admin(session);
		Shell shell = new Shell(Display.getDefault());
		try {
			DepartmentEditDialog dialog = new DepartmentEditDialog(shell, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			List<Text> fields = controls(dialog.getShell(), Text.class, SWT.BORDER);
			fields.get(0).setText("Oddział Bemowo");
			fields.get(1).setText("bemowo@agencja.example");
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
			assertEquals(Window.OK, dialog.getReturnCode());
			while (Display.getDefault().readAndDispatch()) {
			}
		} catch (SWTException noWorkbench) {
			// the department list's refresh, queued after the save, needs the workbench these tests lack
		} finally {
			shell.dispose();
		}
		List<AgencyDepartment> departments = admin.getDepartments();
		AgencyDepartment bemowo = departments.remove(departments.size() - 1);
		assertEquals("Oddział Bemowo", bemowo.getName());
		admin.putAgency(agencyWith(session.getAgencyData(), departments));
	}

	@Test
	public void departmentDeleteRefusedByTheServerKeepsTheDepartment() throws Exception {
		Assume.assumeTrue("no DISPLAY", System.getenv("DISPLAY") != null);
		ClientSession jan = login(ADMIN, "haslo", 1);
		IAgencyAdminManager admin = admin(jan);
		Group admins = null;
		for (Group g : admin.getGroups()) {
			admins = "Administratorzy".equals(g.getName()) ? g : admins;
		}
		Agent iza = addAgent(admin, "Iza", "iza@agencja.example", "Haslo123^", admins);
		jan.getAgencyData().getDepartments().add(department("Oddział Wola"));
		admin.putAgency(jan.getAgencyData());
		uiLogin("iza@agencja.example", "Haslo123^", 1);
		List<AgencyDepartment> departments = Platform5000UI.getDefault().getAgencyAdminManager().getDepartments();
		AgencyDepartment wola = departments.get(departments.size() - 1);
		admin.setAgentGroups(iza, new Group[0]); // Iza is no administrator any more
		Shell shell = new Shell(Display.getDefault());
		try {
			StringBuilder shown = answer(shell, "Potwierdzenie", "Information");
			DepartmentDeleteHandler.open(wola);
			assertTrue(shown.toString().endsWith("Nie udało się usunąć fili: Brak uprawnień do panelu administracyjnego agencji."));
			assertTrue(Platform5000UI.getDefault().getAgencyData().getDepartments().contains(wola));
			// an edit refused the same way leaves the stored department in the local agency data
			DepartmentEditDialog dialog = new DepartmentEditDialog(shell, wola);
			dialog.setBlockOnOpen(false);
			dialog.open();
			controls(dialog.getShell(), Text.class, SWT.BORDER).get(0).setText("Oddział Wola Park");
			dialog.getShell().getDefaultButton().notifyListeners(SWT.Selection, new Event());
			assertEquals("Nie udało się zapisać fili!", dialog.getMessage());
			List<AgencyDepartment> local = Platform5000UI.getDefault().getAgencyData().getDepartments();
			assertEquals("Oddział Wola", local.get(local.indexOf(wola)).getName());
		} finally {
			shell.dispose();
		}
		departments.remove(wola);
		admin.putAgency(agencyWith(jan.getAgencyData(), departments));
	}

	/**
	 * A fresh client logged in (Platform5000 and its session are singletons: a new pair each time);
	 * the session is ended after the test.
	 */
	private ClientSession login(String email, String password, int agencyId) throws Exception {
		for (String name : new String[] { "self", "session" }) {
			Field f = Platform5000.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		ClientSession session = Platform5000.getSession();
		assertTrue(session.connect("http://localhost:" + server.getPort() + "/platform5000/", email + ";" + agencyId, password));
		sessions.add(session);
		return session;
	}

	/**
	 * A fresh client logged in, with a fresh Platform5000UI on it for the dialogs and handlers.
	 */
	private ClientSession uiLogin(String email, String password, int agencyId) throws Exception {
		ClientSession session = login(email, password, agencyId);
		Field ui = Platform5000UI.class.getDeclaredField("self");
		ui.setAccessible(true);
		ui.set(null, null);
		return session;
	}

	/**
	 * Presses the default button of the dialogs of these titles as they show, one after another, until
	 * the test's shell is disposed; the texts of their labels.
	 */
	private static StringBuilder answer(final Shell test, final String... titles) {
		final StringBuilder shown = new StringBuilder();
		Display.getDefault().timerExec(300, new Runnable() {
			int next = 0;

			public void run() {
				if (test.isDisposed()) {
					return;
				}
				for (Shell s : Display.getDefault().getShells()) {
					if (next < titles.length && s.isVisible() && titles[next].equals(s.getText())) {
						labels(s, shown);
						s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						next++;
					}
				}
				if (next < titles.length) {
					Display.getDefault().timerExec(200, this);
				}
			}
		});
		return shown;
	}

	/** The permissions dialog of the group, open. */
	private static UserGroupAclDialog aclDialog(Shell shell, Group group) {
		UserGroupAclDialog dialog = new UserGroupAclDialog(shell, group);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** The controls of this type and with these style bits inside c, in order. */
	private static <T extends Control> List<T> controls(Composite c, Class<T> type, int style) {
		List<T> found = new ArrayList<T>();
		for (Control child : c.getChildren()) {
			if (type.isInstance(child) && (child.getStyle() & style) == style) {
				found.add(type.cast(child));
			} else if (child instanceof Composite) {
				found.addAll(controls((Composite) child, type, style));
			}
		}
		return found;
	}

	private static void labels(Composite c, StringBuilder shown) {
		for (Control child : c.getChildren()) {
			if (child instanceof Label && ((Label) child).getText().length() > 0) {
				shown.append(((Label) child).getText());
			} else if (child instanceof Composite) {
				labels((Composite) child, shown);
			}
		}
	}

	/**
	 * The admin manager of the session logged in last (the current Platform5000).
	 */
	private static IAgencyAdminManager admin(ClientSession session) {
		return (IAgencyAdminManager) Platform5000.getInstance().getRemoteInterface(IAgencyAdminManager.class, "agencyAdminManagerService");
	}

	/**
	 * A new agent as AgentEditDialog and its account tab make it: login account, agent, groups.
	 */
	private static Agent addAgent(IAgencyAdminManager admin, String name, String email, String password, Group... groups)
			throws Exception {
		assertNull(admin.getLoginAccount(email));
		assertTrue(admin.isLoginAccountFree(null));
		LoginAccount account = new LoginAccount();
		account.setEmail(email);
		account.setId(admin.putLoginAccount(account, password));
		Agent agent = new Agent();
		agent.setName(name);
		agent.setSurname("Testowa");
		agent.setEmail(email);
		agent.setEnabled(true);
		agent.setLoginAccount(account);
		agent.setId(admin.putAgent(agent));
		admin.setAgentGroups(agent, groups);
		return agent;
	}

	/**
	 * A new group allowed one activity (for others' objects) with the given daily limit.
	 */
	private static Group group(IAgencyAdminManager admin, String name, com.seldafen.platform3000.model.Activity activity, int limit)
			throws Exception {
		Group group = new Group(0, null, name);
		group.setId(admin.putGroup(group));
		GroupActivity ga = new GroupActivity(activity, group);
		ga.setAllow(true);
		ga.setLimit(limit);
		admin.putGroupActivity(ga);
		return group;
	}

	private static Customer customer(int id) {
		Customer c = new Customer();
		c.setId(id);
		return c;
	}

	private static AgencyDepartment department(String name) {
		AgencyDepartment d = new AgencyDepartment();
		d.setName(name);
		d.setEmail("filia@agencja.example");
		return d;
	}

	private static Agency agencyWith(Agency agency, List<AgencyDepartment> departments) {
		agency.setDepartments(new ArrayList<AgencyDepartment>(departments));
		return agency;
	}

	private static List<String> names(List<Agent> agents) {
		List<String> names = new ArrayList<String>();
		for (Agent a : agents) {
			names.add(a.getName());
		}
		return names;
	}

	private static List<String> groupNames(List<Group> groups) {
		List<String> names = new ArrayList<String>();
		for (Group g : groups) {
			names.add(g.getName());
		}
		return names;
	}

	private static Agent find(List<Agent> agents, String name) {
		for (Agent a : agents) {
			if (name.equals(a.getName())) {
				return a;
			}
		}
		throw new AssertionError("Nie ma agenta " + name);
	}

	private static AgentActivity activity(List<AgentActivity> list, String nameSurname) {
		for (AgentActivity a : list) {
			if (nameSurname.equals(a.getNameSurname())) {
				return a;
			}
		}
		throw new AssertionError("Nie ma statystyk " + nameSurname);
	}
}
