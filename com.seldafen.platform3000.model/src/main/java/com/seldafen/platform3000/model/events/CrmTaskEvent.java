/*
 * Reports a change to a CRM task, keeping just its id (0 when the task is null) for getTaskId and
 * toString.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.CrmTask;

public class CrmTaskEvent extends DomainObjectEvent {

	private static final long serialVersionUID = 1L;

	private int taskId;

	public CrmTaskEvent(CrmTask task, int type) {
		super(task, type);
		this.taskId = task != null ? task.getId() : 0;
	}

	public int getTaskId() {
		return taskId;
	}

	public String toString() {
		return getClass().getSimpleName() + "[type=" + getType() + ", id=" + taskId + "]";
	}
}
