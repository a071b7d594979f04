package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.CrmTask;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM tasks whose alarm falls on the current minute.
 */
public class CrmTaskAlarmEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private List<CrmTask> tasks;

	public CrmTaskAlarmEvent(List<CrmTask> tasks) {
		super(tasks);
		this.tasks = tasks;
	}

	public List<CrmTask> getTasks() {
		return tasks;
	}
}
