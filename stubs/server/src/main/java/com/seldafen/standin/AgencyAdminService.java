/*
 * Stand-in for the platform5000 server: IAgencyAdminManager (agencyAdminManagerService) - the agency
 * admin panel: agents and their login accounts, groups and their ACL, departments, logged-in agents,
 * edit locks, the activity log, agent statistics, offline keys, export accounts and export runs. Every
 * call needs AGENCY_ADMIN_PANEL, except that an agent may check and change the password of its own
 * login account and read the export accounts.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.AgentActivity;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Export;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.GroupActivity;
import com.seldafen.platform3000.model.LockInfo;
import com.seldafen.platform3000.model.LoginAccount;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.events.AgencyEvent;
import com.seldafen.platform3000.model.events.AgentUpdate;
import com.seldafen.platform3000.model.events.ExportAccountEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.validators.PlatformValidator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AgencyAdminService {

	private final ServerState state;
	private final LoginManagerService login;
	private final ExportService exports;

	AgencyAdminService(ServerState state) {
		this.state = state;
		this.login = new LoginManagerService(state);
		this.exports = new ExportService(state);
	}

	/**
	 * Agents of the agency, not deleted.
	 */
	public List<Agent> getAgentList() throws PlatformException {
		List<Agent> result = new ArrayList<Agent>();
		for (Agent a : state.getAgents(admin().getAgency())) {
			if (!a.isDeleted()) {
				result.add(a);
			}
		}
		return result;
	}

	/**
	 * Agents of the agency with an open session.
	 */
	public List<Agent> getActiveAgentList() throws PlatformException {
		Session s = admin();
		List<Agent> result = new ArrayList<Agent>();
		for (Session other : state.getSessions()) {
			if (other.getAgency().getId() == s.getAgency().getId() && !result.contains(other.getAgent())) {
				result.add(other.getAgent());
			}
		}
		return result;
	}

	/**
	 * Ends the sessions of the agents (of this agency), all but the calling one.
	 */
	public void logoutAgents(List<Agent> agents) throws PlatformException {
		Session s = admin();
		for (Session other : state.getSessions()) {
			if (other != s && other.getAgency().getId() == s.getAgency().getId() && agents.contains(other.getAgent())) {
				state.endSession(other.getId());
				System.out.println("Sesja " + other.getId() + " zakończona przez administratora");
			}
		}
	}

	/**
	 * Stores an agent of the agency (a new one, id 0, gets its id). Its login account must exist and
	 * a newly chosen one must not be used by another agent. The agent's sessions are told.
	 */
	public int putAgent(Agent agent) throws PlatformException {
		Session s = admin();
		LoginAccount account = agent.getLoginAccount() != null ? state.getLoginAccount(agent.getLoginAccount().getId()) : null;
		if (account == null) {
			throw new PlatformDataException("Agent musi mieć konto logowania.");
		}
		ServerState.Account stored = null;
		if (agent.getId() > 0) {
			stored = account(s, agent);
			if (stored == null) {
				throw new PlatformDataException("Nie ma agenta " + agent.getId() + " w agencji.");
			}
		}
		if ((stored == null || stored.getAgent().getLoginAccount().getId() != account.getId())
				&& !state.getLoginAccountAgents(account).isEmpty()) {
			throw new PlatformDataException("Konto logowania " + account.getEmail() + " ma już inny agent.");
		}
		agent.setAgency(s.getAgency());
		agent.setLoginAccount(account);
		agent.setAgencyDepartment(department(s.getAgency(), agent.getAgencyDepartment()));
		agent.setDeleted(false);
		if (stored == null) {
			state.addAgent(agent);
		} else {
			stored.setAgent(agent);
		}
		tell(agent, new AgentUpdate(agent));
		return agent.getId();
	}

	/**
	 * Deletes an agent of the agency (kept for the objects it owned; it can no longer sign in) and
	 * tells its sessions. The calling agent cannot delete itself.
	 */
	public boolean removeAgent(Agent agent) throws PlatformException {
		Session s = admin();
		ServerState.Account stored = account(s, agent);
		if (stored == null || stored.getAgent().getId() == s.getAgent().getId()) {
			return false;
		}
		stored.getAgent().setDeleted(true);
		stored.getAgent().setEnabled(false);
		state.setAgentGroups(stored.getAgent(), new ArrayList<Integer>());
		tell(stored.getAgent(), new AgentUpdate(stored.getAgent()));
		return true;
	}

	public List<Group> getAgentGroups(Agent agent) throws PlatformException {
		Session s = admin();
		ServerState.Account stored = agent != null && agent.getId() > 0 ? account(s, agent) : null;
		return stored != null ? state.getGroups(stored.getAgent()) : new ArrayList<Group>();
	}

	public void setAgentGroups(Agent agent, Group[] groups) throws PlatformException {
		Session s = admin();
		ServerState.Account stored = account(s, agent);
		if (stored == null) {
			throw new PlatformDataException("Nie ma agenta " + agent.getId() + " w agencji.");
		}
		List<Integer> ids = new ArrayList<Integer>();
		for (Group g : groups) {
			if (group(s, g) == null) {
				throw new PlatformDataException("Nie ma grupy " + g.getName() + " w agencji.");
			}
			if (!ids.contains(g.getId())) {
				ids.add(g.getId());
			}
		}
		state.setAgentGroups(stored.getAgent(), ids);
	}

	public String getAgentActivities(Agent agent) throws PlatformException {
		ServerState.Account stored = account(admin(), agent);
		if (stored == null) {
			throw new PlatformDataException("Nie ma agenta " + agent.getId() + " w agencji.");
		}
		return LoginManagerService.activitiesHtml(state, stored.getAgent());
	}

	/**
	 * Time of the agent's last logged activity or login, or null.
	 */
	public Date getLastActivity(Agent agent) throws PlatformException {
		Session s = admin();
		List<LogEntry> log = state.data(s.getAgency()).activityLog;
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).agent.getId() == agent.getId()) {
				return log.get(i).time;
			}
		}
		return null;
	}

	public List<Group> getGroups() throws PlatformException {
		return state.getGroups(admin().getAgency());
	}

	public HashMap<Integer, ArrayList<Integer>> getGroupsIdForAgents() throws PlatformException {
		HashMap<Integer, ArrayList<Integer>> result = new HashMap<Integer, ArrayList<Integer>>();
		for (Agent a : getAgentList()) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (Group g : state.getGroups(a)) {
				ids.add(g.getId());
			}
			result.put(a.getId(), ids);
		}
		return result;
	}

	/**
	 * Stores a group of the agency (a new one, id 0, gets its id and is allowed nothing yet); its name
	 * must be given and not used by another group of the agency.
	 */
	public int putGroup(Group group) throws PlatformException {
		Session s = admin();
		if (group.getName() == null || group.getName().trim().length() == 0) {
			throw new PlatformDataException("Podaj nazwę grupy.");
		}
		if (group.getId() > 0 && group(s, group) == null) {
			throw new PlatformDataException("Nie ma grupy " + group.getId() + " w agencji.");
		}
		for (Group g : state.getGroups(s.getAgency())) {
			if (g.getId() != group.getId() && g.getName().equalsIgnoreCase(group.getName().trim())) {
				throw new PlatformDataException("Nazwa grupy jest już zajęta.");
			}
		}
		group.setName(group.getName().trim());
		group.setAgency(s.getAgency());
		return state.putGroup(group);
	}

	/**
	 * Deletes a group of the agency with its ACL; its agents leave it. False for an unknown group.
	 */
	public boolean removeGroup(Group group) throws PlatformException {
		Group stored = group(admin(), group);
		if (stored == null) {
			return false;
		}
		state.removeGroup(stored);
		return true;
	}

	/**
	 * The group's permission for every activity (in the order of ActivityList.ALL); activities it was
	 * never given are denied.
	 */
	public List<GroupActivity> getGroupActivityList(Group group) throws PlatformException {
		Group stored = group(admin(), group);
		if (stored == null) {
			throw new PlatformDataException("Nie ma grupy " + group.getId() + " w agencji.");
		}
		List<GroupActivity> result = new ArrayList<GroupActivity>();
		for (Activity activity : ActivityList.ALL) {
			GroupActivity ga = state.getGroupActivity(stored, activity);
			result.add(ga != null ? ga : new GroupActivity(activity, stored));
		}
		return result;
	}

	public int putGroupActivity(GroupActivity groupActivity) throws PlatformException {
		Group stored = group(admin(), groupActivity.getGroup());
		Activity activity = null;
		for (Activity a : ActivityList.ALL) {
			if (groupActivity.getActivity() != null && a.getId() == groupActivity.getActivity().getId()) {
				activity = a;
			}
		}
		if (stored == null || activity == null) {
			throw new PlatformDataException("Nieznana grupa lub czynność.");
		}
		if (groupActivity.getLimit() < 0 || groupActivity.getAlarm() < 0 || groupActivity.getOwnerLimit() < 0
				|| groupActivity.getOwnerAlarm() < 0) {
			throw new PlatformDataException("Limity i poziomy alarmowe nie mogą być ujemne.");
		}
		groupActivity.setGroup(stored);
		groupActivity.setActivity(activity);
		state.putGroupActivity(groupActivity);
		return activity.getId();
	}

	public LoginAccount getLoginAccount(String email) throws PlatformException {
		admin();
		return email != null ? state.findLoginAccount(email) : null;
	}

	/**
	 * No agent (not deleted) signs in with the account.
	 */
	public boolean isLoginAccountFree(LoginAccount account) throws PlatformException {
		admin();
		LoginAccount stored = account != null ? state.getLoginAccount(account.getId()) : null;
		return stored == null || state.getLoginAccountAgents(stored).isEmpty();
	}

	/**
	 * Creates a login account (id 0; its e-mail valid and not taken) or sets the password of one. An
	 * agent without the admin panel may only change its own password; an admin not the password of an
	 * account used in another agency.
	 */
	public int putLoginAccount(LoginAccount account, String password) throws PlatformException {
		Session s = Session.current();
		boolean own = account.getId() > 0 && s.getAgent().getLoginAccount().getId() == account.getId();
		if (!own) {
			admin();
		}
		if (password == null || password.length() == 0) {
			throw new PlatformDataException("Hasło nie może być puste.");
		}
		if (account.getId() <= 0) {
			if (account.getEmail() == null || !PlatformValidator.isValidEmail(account.getEmail().trim())) {
				throw new PlatformDataException("Nieprawidłowy adres email: " + account.getEmail());
			}
			if (state.findLoginAccount(account.getEmail()) != null) {
				throw new PlatformDataException("Konto logowania " + account.getEmail().trim() + " już istnieje.");
			}
			LoginAccount created = new LoginAccount();
			created.setEmail(account.getEmail().trim());
			return state.putLoginAccount(created, password);
		}
		LoginAccount stored = state.getLoginAccount(account.getId());
		if (stored == null) {
			throw new PlatformDataException("Nie ma konta logowania " + account.getId());
		}
		if (!own) {
			for (Agent a : state.getLoginAccountAgents(stored)) {
				if (a.getAgency().getId() != s.getAgency().getId()) {
					throw new AuthorizationException("Konto logowania " + stored.getEmail() + " należy do innej agencji.");
				}
			}
		}
		return state.putLoginAccount(stored, password);
	}

	/**
	 * Deletes a login account no agent signs in with any more.
	 */
	public void removeLoginAccount(LoginAccount account) throws PlatformException {
		admin();
		LoginAccount stored = account != null ? state.getLoginAccount(account.getId()) : null;
		if (stored == null) {
			return;
		}
		if (!state.getLoginAccountAgents(stored).isEmpty()) {
			throw new PlatformDataException("Konto logowania " + stored.getEmail() + " jest używane.");
		}
		state.removeLoginAccount(stored);
	}

	public boolean equalsPasswordLoginAccount(LoginAccount account, String password) throws PlatformException {
		if (account == null || account.getId() != Session.current().getAgent().getLoginAccount().getId()) {
			admin();
		}
		LoginAccount stored = account != null ? state.getLoginAccount(account.getId()) : null;
		return stored != null && state.checkPassword(stored, password);
	}

	public List<AgencyDepartment> getDepartments() throws PlatformException {
		return new ArrayList<AgencyDepartment>(admin().getAgency().getDepartments());
	}

	/**
	 * Stores the departments of the agency (the rest of the agency data is the server's): the given
	 * list replaces them, new ones (id 0) get their ids; agents of a department that is gone are left
	 * without one. Every session of the agency is told. Returns the agency id.
	 */
	public int putAgency(Agency agency) throws PlatformException {
		Session s = admin();
		Agency stored = s.getAgency();
		if (agency.getId() != stored.getId()) {
			throw new AuthorizationException("Nie można zmienić danych innej agencji.");
		}
		List<AgencyDepartment> departments = new ArrayList<AgencyDepartment>();
		for (AgencyDepartment d : agency.getDepartments()) {
			if (d.getName() == null || d.getName().trim().length() == 0) {
				throw new PlatformDataException("Filia musi mieć nazwę.");
			}
			if (d.getId() <= 0) {
				d.setId(state.nextId());
			}
			departments.add(d);
		}
		stored.setDepartments(departments);
		for (Agent a : state.getAgents(stored)) {
			a.setAgencyDepartment(department(stored, a.getAgencyDepartment()));
		}
		for (Session other : state.getSessions()) {
			if (other.getAgency().getId() == stored.getId()) {
				other.addEvent(new AgencyEvent(stored));
			}
		}
		return stored.getId();
	}

	/**
	 * Live edit locks of the agency's sessions.
	 */
	public List<LockInfo> getLocks() throws PlatformException {
		Session s = admin();
		List<LockInfo> result = new ArrayList<LockInfo>();
		for (Map.Entry<String, ServerState.Lock> e : locks(s).entrySet()) {
			int slash = e.getKey().lastIndexOf('/');
			String type = dataType(e.getKey().substring(0, slash));
			int id = Integer.parseInt(e.getKey().substring(slash + 1));
			ServerState.Lock lock = e.getValue();
			Agent holder = lock.session.getAgent();
			result.add(new LockInfo(type, id, secondaryId(s.getAgency(), type, id), (holder.getName() + " " + holder.getSurname()).trim(),
					lock.since));
		}
		return result;
	}

	public void endLock(LockInfo lock) throws PlatformException {
		for (String key : locks(admin()).keySet()) {
			if (key.endsWith("/" + lock.getDataId()) && dataType(key.substring(0, key.lastIndexOf('/'))).equals(lock.getDataType())) {
				state.getLocks().remove(key);
			}
		}
	}

	public void endAllLocks() throws PlatformException {
		for (String key : locks(admin()).keySet()) {
			state.getLocks().remove(key);
		}
	}

	/**
	 * Work of each agent of the agency in the period of whole days (null bounds are open):
	 * offers and requests it keeps (now) and created or changed, its CRM events by type and state,
	 * tasks it works on and tasks it let others do.
	 */
	public List<AgentActivity> getActivityAgents(Date from, Date to) throws PlatformException {
		Session s = admin();
		AgencyData d = state.data(s.getAgency());
		from = from != null ? dayStart(from).getTime() : null;
		Date end = dayEnd(to);
		List<AgentActivity> result = new ArrayList<AgentActivity>();
		for (Agent agent : getAgentList()) {
			AgentActivity aa = new AgentActivity();
			aa.setNameSurname(agent.toString());
			aa.setEmail(agent.getEmail());
			for (Property p : d.properties.getAll()) {
				aa.setPropertyCount(aa.getPropertyCount() + (agent.equals(p.getOwner()) ? 1 : 0));
				aa.setPropertyCreated(aa.getPropertyCreated() + (agent.equals(p.getCreateBy()) && within(p.getCreateDate(), from, end) ? 1 : 0));
				aa.setPropertyModified(aa.getPropertyModified()
						+ (agent.equals(p.getModifiedBy()) && within(p.getModificationDate(), from, end) ? 1 : 0));
			}
			for (Request r : d.requests.getAll()) {
				aa.setRequestCount(aa.getRequestCount() + (agent.equals(r.getOwner()) ? 1 : 0));
				aa.setRequestCreated(aa.getRequestCreated() + (agent.equals(r.getCreateBy()) && within(r.getCreateDate(), from, end) ? 1 : 0));
				aa.setRequestModified(aa.getRequestModified()
						+ (agent.equals(r.getModifiedBy()) && within(r.getModificationDate(), from, end) ? 1 : 0));
			}
			for (CrmEvent e : d.events.getAll()) {
				if (!agent.equals(e.getOwner()) || !within(e.getDate(), from, end)) {
					continue;
				}
				aa.setEventCount(aa.getEventCount() + 1);
				aa.setEventCompleted(aa.getEventCompleted() + (e.isDone() ? 1 : 0));
				aa.setEventIncomplete(aa.getEventIncomplete() + (e.isDone() ? 0 : 1));
				int type = e.getType() != null ? e.getType().getId() : 0;
				if (type == 1) {
					aa.setContact(aa.getContact() + 1);
				} else if (type == 2) {
					aa.setMeeting(aa.getMeeting() + 1);
				} else if (type == 3 && e.isAutomaticEvent()) {
					aa.setAutomaticPresentation(aa.getAutomaticPresentation() + 1);
				} else if (type == 3) {
					aa.setPresentation(aa.getPresentation() + 1);
				} else if (type == 4) {
					aa.setAgreement(aa.getAgreement() + 1);
				} else if (type == 5) {
					aa.setCommercial(aa.getCommercial() + 1);
				} else {
					aa.setOther(aa.getOther() + 1);
				}
			}
			for (CrmTask t : d.tasks.getAll()) {
				if (t.isAgentInTask(agent) && within(t.getTaskDate(), from, end)) {
					aa.setTaskCount(aa.getTaskCount() + 1);
					aa.setTaskCompleted(aa.getTaskCompleted() + (t.isDone() ? 1 : 0));
					aa.setTaskIncomplete(aa.getTaskIncomplete() + (t.isDone() ? 0 : 1));
				}
				if (agent.equals(t.getCreatedBy()) && t.isLetTask() && within(t.getCreatedDate(), from, end)) {
					aa.setOrders(aa.getOrders() + 1);
				}
			}
			result.add(aa);
		}
		return result;
	}

	/**
	 * Lines of the activity log, newest first, as maps with "time", "agent", "activity" and "object";
	 * each given criterion narrows them (dates as whole days, the search text is looked for in the
	 * agent, activity and object, letter case aside).
	 */
	public List<Map<String, String>> getLogActivityItems(Date from, Date to, Agent agent, Activity activity, String search)
			throws PlatformException {
		Session s = admin();
		List<LogEntry> log = state.data(s.getAgency()).activityLog;
		from = from != null ? dayStart(from).getTime() : null;
		Date end = dayEnd(to);
		String text = search != null ? search.trim().toLowerCase() : "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (int i = log.size() - 1; i >= 0; i--) {
			LogEntry e = log.get(i);
			if (!within(e.time, from, end) || (agent != null && agent.getId() != e.agent.getId())
					|| (activity != null && !activity.equals(e.activity))
					|| (text.length() > 0 && (e.agent + " " + e.name + " " + e.object).toLowerCase().indexOf(text) < 0)) {
				continue;
			}
			Map<String, String> row = new HashMap<String, String>();
			row.put("time", format.format(e.time));
			row.put("agent", e.agent.toString());
			row.put("activity", e.name);
			row.put("object", e.object);
			result.add(row);
		}
		return result;
	}

	/**
	 * The offline key of each day of the period (a missing bound is today).
	 */
	public Map<Date, String> getOfflineKeyList(Date from, Date to) throws PlatformException {
		AgencyData d = state.data(admin().getAgency());
		Calendar day = dayStart(from != null ? from : new Date());
		Date end = dayEnd(to != null ? to : new Date());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Map<Date, String> result = new LinkedHashMap<Date, String>();
		while (!day.getTime().after(end)) {
			result.put(day.getTime(), d.offlineKey(format.format(day.getTime())));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return result;
	}

	/**
	 * Export accounts and export runs (ExportService); the accounts and the counts of offers going to
	 * them are read outside the panel too (an offer's export settings).
	 */
	public ExportAccount[] getExportAccounts() throws PlatformException {
		return exports.getExportAccounts(Session.current().getAgency());
	}

	public int getExportAccountCount(int destinationType, int agentId, boolean active, String login, String name) throws PlatformException {
		return exports.getExportAccountCount(admin().getAgency(), destinationType, agentId, active, login, name);
	}

	public int putExportAccount(ExportAccount account) throws PlatformException {
		return exports.putExportAccount(admin(), account);
	}

	public void verifyExportAccount(ExportAccount account) throws PlatformException {
		admin();
		exports.verifyExportAccount(account);
	}

	public Map<Integer, Integer> getExportPropertiesCount(ExportAccount[] accounts) throws PlatformException {
		return exports.getExportPropertiesCount(Session.current().getAgency(), accounts);
	}

	/**
	 * Runs made in the period, the last day whole.
	 */
	public List<Export> getExports(Date from, Date to) throws PlatformException {
		return exports.getExports(admin().getAgency(), from, dayEnd(to));
	}

	/**
	 * The calling session, when its agent may use the admin panel.
	 */
	private Session admin() throws AuthorizationException {
		if (!login.canActivity(ActivityList.AGENCY_ADMIN_PANEL, null)) {
			throw new AuthorizationException("Brak uprawnień do panelu administracyjnego agencji.");
		}
		return Session.current();
	}

	/**
	 * The agent's record when it is a (not deleted) agent of the session's agency, else null.
	 */
	private ServerState.Account account(Session s, Agent agent) {
		ServerState.Account a = agent != null ? state.getAccount(agent) : null;
		return a != null && !a.getAgent().isDeleted() && a.getAgent().getAgency().getId() == s.getAgency().getId() ? a : null;
	}

	private Group group(Session s, Group group) {
		Group g = group != null ? state.getGroup(group.getId()) : null;
		return g != null && g.getAgency().getId() == s.getAgency().getId() ? g : null;
	}

	/**
	 * The agency's department with the id of the given one, or null.
	 */
	private static AgencyDepartment department(Agency agency, AgencyDepartment department) {
		for (AgencyDepartment d : agency.getDepartments()) {
			if (department != null && d.getId() == department.getId()) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Queues the event for every session of the agent.
	 */
	private void tell(Agent agent, PlatformEvent event) {
		for (Session other : state.getSessions()) {
			if (other.getAgent().getId() == agent.getId()) {
				other.addEvent(event);
			}
		}
	}

	/**
	 * Live locks held by sessions of the agency, by key (class name/id); old ones are dropped.
	 */
	private Map<String, ServerState.Lock> locks(Session s) {
		Map<String, ServerState.Lock> result = new LinkedHashMap<String, ServerState.Lock>();
		for (Iterator<Map.Entry<String, ServerState.Lock>> it = state.getLocks().entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, ServerState.Lock> e = it.next();
			if (System.currentTimeMillis() - e.getValue().since.getTime() > LockService.LOCK_TIME) {
				it.remove();
			} else if (e.getValue().session.getAgency().getId() == s.getAgency().getId()) {
				result.put(e.getKey(), e.getValue());
			}
		}
		return result;
	}

	/**
	 * "property", "request" or "customer" for the class name of a lock key.
	 */
	private static String dataType(String className) {
		try {
			Class c = Class.forName(className);
			return Property.class.isAssignableFrom(c) ? "property" : Request.class.isAssignableFrom(c) ? "request"
					: Customer.class.isAssignableFrom(c) ? "customer" : c.getSimpleName();
		} catch (ClassNotFoundException e) {
			return className;
		}
	}

	private String secondaryId(Agency agency, String type, int id) {
		AgencyData d = state.data(agency);
		Object o = "property".equals(type) ? d.properties.get(id) : "request".equals(type) ? d.requests.get(id)
				: "customer".equals(type) ? d.customers.get(id) : null;
		if (o instanceof Offer) {
			return ((Offer) o).getSecondaryId();
		}
		return o instanceof Customer && ((Customer) o).getSecondaryId() != null ? ((Customer) o).getSecondaryId() : String.valueOf(id);
	}

	private static Calendar dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * The last moment of the day of the date, or null.
	 */
	private static Date dayEnd(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = dayStart(date);
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MILLISECOND, -1);
		return c.getTime();
	}

	/**
	 * The date lies in the period; without bounds everything does, even a missing date.
	 */
	private static boolean within(Date date, Date from, Date to) {
		if (date == null) {
			return from == null && to == null;
		}
		return (from == null || !date.before(from)) && (to == null || !date.after(to));
	}
}
