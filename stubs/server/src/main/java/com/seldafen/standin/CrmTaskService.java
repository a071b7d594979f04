/*
 * Stand-in for the platform5000 server: ICrmTaskDAO (crmTaskManagerService) - the agency's CRM tasks:
 * listing by the program's filter, saving with ids and change data, versions, the unfinished tasks and the reminders of the calling
 * agent, notifying the assigned agents. The sessions of the agency, the calling one too, learn of changes through
 * CrmTaskEvents.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.events.CrmTaskEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CrmTaskService {

	private final ServerState state;

	CrmTaskService(ServerState state) {
		this.state = state;
	}

	/**
	 * Tasks of the agency that pass the filter (done percentage, date range, agents, title).
	 */
	public int getAllCount(Filter filter) {
		return filter(filter).size();
	}

	public List<CrmTask> getAll(Filter filter) throws PlatformDataException {
		return filter(filter);
	}

	public List<CrmTask> getAll(int limit, int offset, Filter filter) throws PlatformDataException {
		return PropertiesService.page(filter(filter), limit, offset);
	}

	/**
	 * Unfinished tasks (below 100 %) the calling agent gave or takes part in.
	 */
	public int getUnfinishedCount() {
		return unfinished(false).size();
	}

	public List<CrmTask> getUnfinished() throws PlatformDataException {
		return unfinished(false);
	}

	public List<CrmTask> getUnfinished(int limit, int offset) throws PlatformDataException {
		return PropertiesService.page(unfinished(false), limit, offset);
	}

	/**
	 * Unfinished tasks of the calling agent that have a reminder date.
	 */
	public int getAlarmsCount() {
		return unfinished(true).size();
	}

	public List<CrmTask> getAlarms() throws PlatformDataException {
		return unfinished(true);
	}

	public List<CrmTask> getAlarms(int limit, int offset) throws PlatformDataException {
		return PropertiesService.page(unfinished(true), limit, offset);
	}

	public CrmTask getById(int id) throws PlatformDataException {
		return data().tasks.get(id);
	}

	public CrmTask getById(int id, boolean force) throws PlatformDataException {
		return getById(id);
	}

	/**
	 * Saved versions of the task, oldest first.
	 */
	public List<CrmTask> getDataHistory(int id) throws PlatformDataException {
		return data().tasks.getHistory(id);
	}

	/**
	 * Saves a task: a new one (id 0) gets an id, creation date and author; every save sets the
	 * modification date and agent.
	 */
	public int put(CrmTask task) throws PlatformDataException {
		AgencyData d = data();
		Agent agent = Session.current().getAgent();
		Date now = new Date();
		boolean insert = task.getId() == 0;
		if (insert) {
			task.setId(state.nextId());
			task.setCreatedDate(now);
			task.setCreatedBy(agent);
		} else if (!d.tasks.contains(task.getId())) {
			throw new PlatformDataException("Nie ma zadania " + task.getId());
		}
		task.setModifyDate(now);
		task.setModifyBy(agent);
		d.tasks.put(task.getId(), task);
		publish(task, insert ? PlatformEvent.INSERT : PlatformEvent.UPDATE);
		return task.getId();
	}

	public int[] put(CrmTask[] tasks) throws PlatformDataException {
		int[] ids = new int[tasks.length];
		for (int i = 0; i < tasks.length; i++) {
			ids[i] = put(tasks[i]);
		}
		return ids;
	}

	public void remove(CrmTask task) throws PlatformException {
		CrmTask t = data().tasks.remove(task.getId());
		if (t == null) {
			throw new PlatformDataException("Nie ma zadania " + task.getId());
		}
		publish(t, PlatformEvent.DELETE);
	}

	/**
	 * Tells the sessions of the agents assigned to the tasks about them (a CrmTaskEvent each).
	 */
	public boolean notifyAgents(CrmTask[] tasks) {
		Session from = Session.current();
		boolean notified = false;
		for (CrmTask task : tasks) {
			for (Session s : state.getSessions()) {
				if (s != from && s.getAgency().getId() == from.getAgency().getId() && task.isAgentInTask(s.getAgent())) {
					s.addEvent(new CrmTaskEvent(task, PlatformEvent.UPDATE));
					notified = true;
				}
			}
		}
		return notified;
	}

	private List<CrmTask> filter(Filter filter) {
		List<CrmTask> result = new ArrayList<CrmTask>();
		for (CrmTask t : data().tasks.getAll()) {
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("completePercent", t.getCompletePercent());
			values.put("taskDate", t.getTaskDate());
			values.put("agents", t.getAgents());
			values.put("title", t.getTitle());
			if (FieldFilter.accept(filter, values)) {
				result.add(t);
			}
		}
		return result;
	}

	private List<CrmTask> unfinished(boolean withAlarm) {
		Agent agent = Session.current().getAgent();
		List<CrmTask> result = new ArrayList<CrmTask>();
		for (CrmTask t : data().tasks.getAll()) {
			if (!t.isDone() && (t.isAgentInTask(agent) || agent.equals(t.getCreatedBy()))
					&& (!withAlarm || t.getTaskAlarm() != null)) {
				result.add(t);
			}
		}
		return result;
	}

	private void publish(CrmTask task, int type) {
		CrmTaskEvent event = new CrmTaskEvent(task, type);
		Session.current().addEvent(event);
		state.publish(Session.current(), event, false);
	}

	private AgencyData data() {
		return state.data(Session.current().getAgency());
	}
}
