/*
 * Stand-in for the platform5000 server: everything it holds in memory - login accounts with their
 * passwords, agencies and their agents, the permission groups of each agency with their ACL and
 * members, sessions with their event queues, remote preferences, the reference data and the data of
 * each agency.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.GroupActivity;
import com.seldafen.platform3000.model.LoginAccount;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.utils.HttpUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ServerState {

	/** Ids made at run time start here; ids in the data file stay below. */
	static final int FIRST_RUNTIME_ID = 100000;

	/** An agent of an agency, signing in with the e-mail of its login account. */
	static class Account {
		private Agent agent;

		Account(Agent agent) {
			this.agent = agent;
		}

		String getEmail() {
			return agent.getLoginAccount() != null ? agent.getLoginAccount().getEmail() : null;
		}

		Agent getAgent() {
			return agent;
		}

		void setAgent(Agent agent) {
			this.agent = agent;
		}
	}

	/** Edit lock of one offer, request or customer. */
	static class Lock {
		final Session session;
		final Date since = new Date();

		Lock(Session session) {
			this.session = session;
		}
	}

	private final ReferenceData reference;
	private int nextId = FIRST_RUNTIME_ID;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, Agency> agencies = new LinkedHashMap<Integer, Agency>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<Integer, LoginAccount> loginAccounts = new LinkedHashMap<Integer, LoginAccount>();
	private final Map<Integer, String> passwords = new HashMap<Integer, String>();
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private final Map<Integer, List<Integer>> agentGroups = new HashMap<Integer, List<Integer>>();
	private final Map<Integer, Map<Integer, GroupActivity>> groupActivities = new HashMap<Integer, Map<Integer, GroupActivity>>();
	private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	private final Map<String, String> preferences = new HashMap<String, String>();
	private final Map<Integer, AgencyData> agencyData = new HashMap<Integer, AgencyData>();
	private final Map<String, Lock> locks = new HashMap<String, Lock>();

	ServerState(ReferenceData reference) {
		this.reference = reference;
	}

	ReferenceData getReference() {
		return reference;
	}

	synchronized int nextId() {
		return nextId++;
	}

	/**
	 * Adds an agent with its login account. Accounts with the same agency id share the agency (the
	 * first name and login given win); agency id 2 is never handed out; one e-mail in several
	 * agencies shares one login account and password. The agency records no edition; the agents
	 * given here belong to the agency's first group "Administratorzy", which is allowed every activity.
	 */
	synchronized Account addAccount(String email, String password, int agencyId, String agencyName, String agencyLogin) {
		if (agencyId == 2) {
			throw new IllegalArgumentException("Agencja o identyfikatorze 2 nie jest wydawana.");
		}
		if (agencyId <= 0) {
			throw new IllegalArgumentException("Identyfikator agencji musi być dodatni: " + agencyId);
		}
		if (findAccount(email, agencyId) != null) {
			throw new IllegalArgumentException("Konto " + email + " w agencji " + agencyId + " już jest.");
		}
		Agency agency = agencies.get(agencyId);
		if (agency == null) {
			agency = new Agency();
			agency.setId(agencyId);
			agency.setName(agencyName);
			String login = agencyLogin != null && agencyLogin.length() > 0 ? agencyLogin
					: HttpUtils.cleanString(agencyName).toLowerCase();
			agency.setLogin(login.length() > 0 ? login : "agencja" + agencyId);
			agency.setEnabled(true);
			// the key the program encrypts the agency's data export (.a3k) with
			byte[] key = new byte[16];
			random.nextBytes(key);
			agency.setSecretKey(String.format("%032x", new java.math.BigInteger(1, key)));
			agencies.put(agencyId, agency);
			Group group = new Group(nextId(), agency, "Administratorzy");
			Map<Integer, GroupActivity> acl = new HashMap<Integer, GroupActivity>();
			for (Activity activity : ActivityList.ALL) {
				GroupActivity ga = new GroupActivity(activity, group);
				ga.setAllow(true);
				ga.setOwnerAllow(true);
				acl.put(activity.getId(), ga);
			}
			groups.put(group.getId(), group);
			groupActivities.put(group.getId(), acl);
		}
		LoginAccount loginAccount = findLoginAccount(email);
		if (loginAccount == null) {
			loginAccount = new LoginAccount();
			loginAccount.setEmail(email);
			putLoginAccount(loginAccount, password);
		} else if (!passwords.get(loginAccount.getId()).equals(password)) {
			throw new IllegalArgumentException("Konto " + email + " ma już inne hasło.");
		}
		Agent agent = new Agent();
		agent.setId(nextId());
		agent.setAgency(agency);
		agent.setLoginAccount(loginAccount);
		agent.setEmail(email);
		String[] names = email.substring(0, email.indexOf('@') > 0 ? email.indexOf('@') : email.length()).split("[._-]", 2);
		agent.setName(capitalize(names[0]));
		agent.setSurname(names.length > 1 ? capitalize(names[1]) : "");
		agent.setEnabled(true);
		Account account = new Account(agent);
		accounts.add(account);
		agentGroups.put(agent.getId(), new ArrayList<Integer>(Arrays.asList(getGroups(agency).get(0).getId())));
		return account;
	}

	private static String capitalize(String s) {
		return s.length() > 0 ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : s;
	}

	/**
	 * Records the edition an agency paid for. Only test code calls this: the stand-in itself leaves
	 * every agency without an edition, so the program stops at its edition check.
	 */
	synchronized void setUsedProgram(int agencyId, String program) {
		Agency agency = agencies.get(agencyId);
		if (agency == null) {
			throw new IllegalArgumentException("Nie ma agencji " + agencyId);
		}
		agency.setUsedProgram(program);
	}

	synchronized List<Agency> getAgencies() {
		return new ArrayList<Agency>(agencies.values());
	}

	/**
	 * The agent (not deleted) of the agency signing in with this e-mail, or null.
	 */
	private Account findAccount(String email, int agencyId) {
		for (Account a : accounts) {
			if (email.equalsIgnoreCase(a.getEmail()) && a.agent.getAgency().getId() == agencyId && !a.agent.isDeleted()) {
				return a;
			}
		}
		return null;
	}

	private boolean passwordMatches(Account a, String password) {
		return password != null && password.equals(passwords.get(a.agent.getLoginAccount().getId()));
	}

	/**
	 * An agent may work: enabled, not deleted, its "active until" day not passed, its agency enabled.
	 */
	static boolean isActive(Agent agent) {
		Date dayAgo = new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
		return agent.isEnabled() && !agent.isDeleted() && agent.getAgency().isEnabled()
				&& (agent.getExpiration() == null || agent.getExpiration().after(dayAgo));
	}

	/**
	 * Accounts of active agents with this e-mail and password (the JSON login endpoint lists their
	 * agencies).
	 */
	synchronized List<Account> findAccounts(String email, String password) {
		List<Account> result = new ArrayList<Account>();
		for (Account a : accounts) {
			if (email.equalsIgnoreCase(a.getEmail()) && passwordMatches(a, password) && isActive(a.agent)) {
				result.add(a);
			}
		}
		return result;
	}

	/**
	 * The account for an HTTP user name "e-mail;agencyId" and password, or null.
	 */
	synchronized Account authenticate(String user, String password) {
		int sep = user.lastIndexOf(';');
		if (sep < 0) {
			return null;
		}
		Account a;
		try {
			a = findAccount(user.substring(0, sep), Integer.parseInt(user.substring(sep + 1).trim()));
		} catch (NumberFormatException e) {
			return null;
		}
		return a != null && passwordMatches(a, password) ? a : null;
	}

	/**
	 * The password the agent signs in with.
	 */
	synchronized String getPassword(Agent agent) {
		return agent.getLoginAccount() != null ? passwords.get(agent.getLoginAccount().getId()) : null;
	}

	synchronized List<Agent> getAgents(Agency agency) {
		List<Agent> result = new ArrayList<Agent>();
		for (Account a : accounts) {
			if (a.agent.getAgency().getId() == agency.getId()) {
				result.add(a.agent);
			}
		}
		return result;
	}

	synchronized Account getAccount(Agent agent) {
		for (Account a : accounts) {
			if (a.agent.getId() == agent.getId()) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Adds a new agent (its id given here) to the agency of the agent.
	 */
	synchronized Account addAgent(Agent agent) {
		agent.setId(nextId());
		Account account = new Account(agent);
		accounts.add(account);
		agentGroups.put(agent.getId(), new ArrayList<Integer>());
		return account;
	}

	/**
	 * The login account with this e-mail (letter case aside), or null.
	 */
	synchronized LoginAccount findLoginAccount(String email) {
		for (LoginAccount la : loginAccounts.values()) {
			if (la.getEmail().equalsIgnoreCase(email.trim())) {
				return la;
			}
		}
		return null;
	}

	synchronized LoginAccount getLoginAccount(int id) {
		return loginAccounts.get(id);
	}

	/**
	 * Stores a login account (a new one, id 0, gets its id) and its password; null keeps the
	 * password. Returns the id.
	 */
	synchronized int putLoginAccount(LoginAccount account, String password) {
		if (account.getId() <= 0) {
			account.setId(nextId());
		}
		loginAccounts.put(account.getId(), account);
		if (password != null) {
			passwords.put(account.getId(), password);
		}
		return account.getId();
	}

	synchronized boolean checkPassword(LoginAccount account, String password) {
		return password != null && password.equals(passwords.get(account.getId()));
	}

	synchronized void removeLoginAccount(LoginAccount account) {
		loginAccounts.remove(account.getId());
		passwords.remove(account.getId());
	}

	/**
	 * Agents, not deleted, of any agency that sign in with the login account.
	 */
	synchronized List<Agent> getLoginAccountAgents(LoginAccount account) {
		List<Agent> result = new ArrayList<Agent>();
		for (Account a : accounts) {
			if (!a.agent.isDeleted() && a.agent.getLoginAccount() != null && a.agent.getLoginAccount().getId() == account.getId()) {
				result.add(a.agent);
			}
		}
		return result;
	}

	/**
	 * Permission groups of an agent: the groups it is a member of.
	 */
	synchronized List<Group> getGroups(Agent agent) {
		List<Group> result = new ArrayList<Group>();
		List<Integer> ids = agentGroups.get(agent.getId());
		for (int i = 0; ids != null && i < ids.size(); i++) {
			result.add(groups.get(ids.get(i)));
		}
		return result;
	}

	synchronized List<Group> getGroups(Agency agency) {
		List<Group> result = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (g.getAgency().getId() == agency.getId()) {
				result.add(g);
			}
		}
		return result;
	}

	synchronized Group getGroup(int id) {
		return groups.get(id);
	}

	/**
	 * Stores a group; a new one (id 0) gets its id and an empty ACL (nothing allowed).
	 */
	synchronized int putGroup(Group group) {
		if (group.getId() <= 0) {
			group.setId(nextId());
			groupActivities.put(group.getId(), new HashMap<Integer, GroupActivity>());
		}
		groups.put(group.getId(), group);
		return group.getId();
	}

	/**
	 * Forgets a group, its ACL and its members.
	 */
	synchronized void removeGroup(Group group) {
		groups.remove(group.getId());
		groupActivities.remove(group.getId());
		for (List<Integer> ids : agentGroups.values()) {
			ids.remove(Integer.valueOf(group.getId()));
		}
	}

	synchronized void setAgentGroups(Agent agent, List<Integer> groupIds) {
		agentGroups.put(agent.getId(), new ArrayList<Integer>(groupIds));
	}

	synchronized GroupActivity getGroupActivity(Group group, Activity activity) {
		Map<Integer, GroupActivity> acl = groupActivities.get(group.getId());
		return acl != null ? acl.get(activity.getId()) : null;
	}

	synchronized void putGroupActivity(GroupActivity ga) {
		groupActivities.get(ga.getGroup().getId()).put(ga.getActivity().getId(), ga);
	}

	synchronized Session openSession(Account account) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder id = new StringBuilder();
		for (byte b : bytes) {
			id.append(String.format("%02X", b & 0xff));
		}
		Session s = new Session(id.toString(), account);
		sessions.put(s.getId(), s);
		return s;
	}

	synchronized Session getSession(String id) {
		return sessions.get(id);
	}

	synchronized List<Session> getSessions() {
		return new ArrayList<Session>(sessions.values());
	}

	/**
	 * Ends a session: it is forgotten and its locks are released. Returns false for an unknown id.
	 */
	synchronized boolean endSession(String id) {
		Session s = sessions.remove(id);
		if (s == null) {
			return false;
		}
		for (Iterator<Lock> it = locks.values().iterator(); it.hasNext();) {
			if (it.next().session == s) {
				it.remove();
			}
		}
		return true;
	}

	/**
	 * Queues an event for the other sessions of the agency of the given session; with agentOnly just
	 * for the other sessions of the same agent.
	 */
	synchronized void publish(Session from, PlatformEvent event, boolean agentOnly) {
		for (Session s : sessions.values()) {
			if (s != from && s.getAgency().getId() == from.getAgency().getId()
					&& (!agentOnly || s.getAgent().getId() == from.getAgent().getId())) {
				s.addEvent(event);
			}
		}
	}

	synchronized String getPreference(String scope, String name) {
		return preferences.get(scope + "\n" + name);
	}

	synchronized void setPreference(String scope, String name, String value) {
		if (value == null) {
			preferences.remove(scope + "\n" + name);
		} else {
			preferences.put(scope + "\n" + name, value);
		}
	}

	/**
	 * Edit locks by object key (see LockManagerService).
	 */
	Map<String, Lock> getLocks() {
		return locks;
	}

	synchronized AgencyData data(Agency agency) {
		AgencyData d = agencyData.get(agency.getId());
		if (d == null) {
			d = new AgencyData();
			agencyData.put(agency.getId(), d);
		}
		return d;
	}
}
