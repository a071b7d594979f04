/*
 * Workbench and session jobs against the stand-in, through the client's own remote proxies (com.seldafen.platform3000.client
 * Platform5000): the balloons of administrator messages and of other agents' alarm levels and limits
 * (AdminMessageEventListener, AgentAlarmEventListener read them from the event queue), the edit locks
 * the forms take when switched to edit mode, and the unlocking of a stale session of a previous run
 * (Platform5000UI.killOldSession).
 */
package com.seldafen.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldafen.platform3000.client.ClientSession;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.GroupActivity;
import com.seldafen.platform3000.model.events.AdminMessageEvent;
import com.seldafen.platform3000.model.events.AgentAlarmEvent;
import com.seldafen.platform3000.model.events.AgentLimitEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.LimitExceedException;
import com.seldafen.platform3000.model.interfaces.IAdminMessageManager;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.ILockManager;
import com.seldafen.platform3000.model.interfaces.ILoginManager;
import com.seldafen.platform3000.model.interfaces.IRemoteEventManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class WorkbenchTest {

	private StandIn server;
	private List<ClientSession> sessions = new ArrayList<ClientSession>();

	@After
	public void stop() {
		for (ClientSession s : sessions) {
			s.disconnect();
		}
		server.stop();
	}

	@Test
	public void administratorMessagesComeUntilShown() throws Exception {
		start("--message", "Przerwa techniczna w sobotę.", "--message", "Nowa wersja programu.");
		Platform5000 jan = login("jan.kowalski@agencja.example");

		// AdminMessageEventListener marks a message shown before its balloon opens
		List<PlatformEvent> heard = queue(jan).getRemoteEvents();
		assertEquals(2, heard.size());
		AdminMessageEvent first = (AdminMessageEvent) heard.get(0);
		assertEquals("Przerwa techniczna w sobotę.", first.getMessage());
		((IAdminMessageManager) jan.getRemoteInterface(IAdminMessageManager.class, "adminMessageService")).touch(first.getId());
		heard = queue(jan).getRemoteEvents();
		assertEquals(1, heard.size());
		assertEquals("Nowa wersja programu.", ((AdminMessageEvent) heard.get(0)).getMessage());

		// shown to one agent is still new to another
		assertEquals(2, queue(login("anna.nowak@agencja.example")).getRemoteEvents().size());
	}

	@Test
	public void alarmLevelAndLimitOfAnAgentReachTheOthersOnce() throws Exception {
		start();
		Platform5000 anna = login("anna.nowak@agencja.example");
		IRemoteEventManager annasQueue = queue(anna);
		Platform5000 jan = login("jan.kowalski@agencja.example");
		GroupActivity acl = server.getState().getGroupActivity(server.getState().getGroups(jan.getAgentData()).get(0),
				ActivityList.PROPERTY_ADD);
		acl.setAlarm(1);
		acl.setLimit(2);
		ILoginManager jans = sessions.get(1).getLoginManager();

		jans.doActivity(ActivityList.PROPERTY_ADD, null);
		assertTrue(annasQueue.getRemoteEvents().isEmpty());
		jans.doActivity(ActivityList.PROPERTY_ADD, null);
		List<PlatformEvent> heard = annasQueue.getRemoteEvents();
		assertEquals(1, heard.size());
		assertEquals(jan.getAgentData(), ((AgentAlarmEvent) heard.get(0)).getAgent());
		for (int i = 0; i < 2; i++) {
			try {
				jans.doActivity(ActivityList.PROPERTY_ADD, null);
				fail("limit przekroczony");
			} catch (LimitExceedException e) {
				assertEquals("Przekroczono limit czynności: Dodawanie ofert", e.getMessage());
			}
		}
		heard = annasQueue.getRemoteEvents();
		assertEquals(1, heard.size());
		assertEquals(ActivityList.PROPERTY_ADD, ((AgentLimitEvent) heard.get(0)).getActivity());
		// the agent itself gets no balloon of its own
		assertTrue(queue(jan).getRemoteEvents().isEmpty());
	}

	@Test
	public void editLockOfAnotherAgentUntilClosedOrStaleSessionUnlocked() throws Exception {
		start();
		Platform5000 anna = login("anna.nowak@agencja.example");
		ILockManager annasLocks = locks(anna);
		Platform5000 jan = login("jan.kowalski@agencja.example");
		ILockManager jansLocks = locks(jan);
		ICustomerDAO customers = (ICustomerDAO) jan.getRemoteInterface(ICustomerDAO.class, "customerManagerService");
		Customer c = new Customer(0);
		c.setMainEmploye(new Employe("Maria", "Wiśniewska", "602300400"));
		c = customers.getById(customers.put(c));

		// CustomerEditForm.setReadOnly(false) takes the lock; another agent's form stays read-only
		assertTrue(jansLocks.canEdit(c));
		jansLocks.performSetLock(c);
		assertFalse(annasLocks.canEdit(c));
		assertFalse(annasLocks.canStealLock(c));
		assertFalse(annasLocks.canPut(c));
		assertEquals("Jan Kowalski", annasLocks.getLockedBy(c));
		annasLocks.performRemoveLock(c);
		assertFalse(annasLocks.canEdit(c));

		// LockCleanerListener: closing the form gives the lock back
		jansLocks.performRemoveLock(c);
		assertTrue(annasLocks.canEdit(c));
		assertNull(annasLocks.getLockedBy(c));

		// a run that died holding a lock: the next start ends its session (sessionunlocker?sid=)
		jansLocks.performSetLock(c);
		new URL("http://localhost:" + server.getPort() + "/platform5000/sessionunlocker?sid=" + jan.getSessionID()).openConnection()
				.getContent();
		assertTrue(annasLocks.canEdit(c));
		sessions.remove(1);
		Agent again = login("jan.kowalski@agencja.example").getAgentData();
		assertEquals("Jan", again.getName());
	}

	private void start(String... args) throws Exception {
		List<String> all = new ArrayList<String>();
		for (String a : new String[] { "--port", "0", "--account", "jan.kowalski@agencja.example:haslo:1:Agencja Testowa",
				"--account", "anna.nowak@agencja.example:haslo:1:Agencja Testowa" }) {
			all.add(a);
		}
		for (String a : args) {
			all.add(a);
		}
		server = PaidStandIn.start(all.toArray(new String[all.size()]));
	}

	private Platform5000 login(String email) throws Exception {
		Platform5000 platform = ClientFixture.connect(server, email + ";1", "haslo");
		sessions.add(Platform5000.getSession());
		return platform;
	}

	private static IRemoteEventManager queue(Platform5000 p) {
		return (IRemoteEventManager) p.getRemoteInterface(IRemoteEventManager.class, "remoteEventManagerService");
	}

	private static ILockManager locks(Platform5000 p) {
		return (ILockManager) p.getRemoteInterface(ILockManager.class, "lockManagerService");
	}
}
