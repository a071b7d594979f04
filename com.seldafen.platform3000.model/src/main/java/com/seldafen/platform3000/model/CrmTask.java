/*
 * Holds a CRM task handed to one or more agents, with title, description, start, end and alarm
 * dates, priority, status and percent complete. The owner is the creating agent, not an assignee.
 * Done state is derived from the percent, and isLetTask reports whether anyone other than the
 * creator is assigned. Identity rests on the id as in the other model classes, and clone delegates
 * to Offer.deepCopy.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IHasId;
import com.seldafen.platform3000.model.interfaces.IOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Zadanie CRM zlecone jednemu lub kilku agentom.
 */
public class CrmTask implements Serializable, Cloneable, IHasId, IOwner {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String desc;
	private Date taskDate;
	private Date taskEndDate;
	private Date taskAlarm;
	private CrmTaskPriorityType priority;
	private DictionaryValue status;
	/**
	 * No range is enforced here; isDone counts any value of 100 or more as finished.
	 */
	private int completePercent;
	/**
	 * Starts empty; setAgents may store null, which isAgentInTask and isLetTask both check for.
	 */
	private List<Agent> agents = new ArrayList<Agent>();
	private Agent createdBy;
	private Date createdDate;
	private Agent modifyBy;
	private Date modifyDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Date getTaskDate() {
		return taskDate;
	}

	public void setTaskDate(Date taskDate) {
		this.taskDate = taskDate;
	}

	public Date getTaskEndDate() {
		return taskEndDate;
	}

	public void setTaskEndDate(Date taskEndDate) {
		this.taskEndDate = taskEndDate;
	}

	public Date getTaskAlarm() {
		return taskAlarm;
	}

	public void setTaskAlarm(Date taskAlarm) {
		this.taskAlarm = taskAlarm;
	}

	public CrmTaskPriorityType getPriority() {
		return priority;
	}

	public void setPriority(CrmTaskPriorityType priority) {
		this.priority = priority;
	}

	public DictionaryValue getStatus() {
		return status;
	}

	public void setStatus(DictionaryValue status) {
		this.status = status;
	}

	public int getCompletePercent() {
		return completePercent;
	}

	public void setCompletePercent(int completePercent) {
		this.completePercent = completePercent;
	}

	public List<Agent> getAgents() {
		return agents;
	}

	public void setAgents(List<Agent> agents) {
		this.agents = agents;
	}

	public Agent getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Agent createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Agent getModifyBy() {
		return modifyBy;
	}

	public void setModifyBy(Agent modifyBy) {
		this.modifyBy = modifyBy;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	/**
	 * Właścicielem zadania jest agent, który je utworzył (zlecił).
	 */
	public Agent getOwner() {
		// Returns createdBy, so the owner is null until the creator is set, even when agents are
		// assigned.
		return createdBy;
	}

	/**
	 * Zadanie jest zakończone przy 100% wykonania.
	 */
	public boolean isDone() {
		return completePercent >= 100;
	}

	/**
	 * Czy agent jest wśród wykonawców zadania.
	 */
	public boolean isAgentInTask(Agent agent) {
		// Membership uses List.contains, that is, Agent.equals, not reference identity.
		return agent != null && agents != null && agents.contains(agent);
	}

	/**
	 * Zadanie zlecone: wśród wykonawców jest ktoś inny niż zlecający.
	 */
	public boolean isLetTask() {
		if (agents == null) {
			return false;
		}
		for (Agent a : agents) {
			// Example: agents [A] created by A gives false; agents [A, B] created by A gives true
			// once B is reached. Null entries are skipped.
			if (a != null && !a.equals(createdBy)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Głęboka kopia (przez serializację), np. do przywrócenia stanu po anulowaniu edycji.
	 */
	public Object clone() {
		// No super.clone call is made, so this override declares no CloneNotSupportedException.
		return Offer.deepCopy(this);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// An unsaved task (id 0) equals only itself.
		return id != 0 && id == ((CrmTask) obj).id;
	}

	public int hashCode() {
		// Hashing by id or by identity keeps hashCode consistent with equals.
		return id != 0 ? id : System.identityHashCode(this);
	}

	public String toString() {
		// Never returns null; an untitled task shows as an empty string.
		return title != null ? title : "";
	}
}
