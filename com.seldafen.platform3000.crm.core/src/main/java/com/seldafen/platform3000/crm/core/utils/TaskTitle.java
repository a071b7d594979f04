/*
 * Builds a one-line label for a task from its optional title, its date with hours and minutes, and
 * its creator's toString, joined by ", ".
 */
package com.seldafen.platform3000.crm.core.utils;

import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.rcp.preferences.DatePreference;

public class TaskTitle {

	private CrmTask task;
	
	public TaskTitle(CrmTask task){
		this.task = task;
	}
	
	public String toString(){
		// A null or empty title leaves out the title part, giving "<date time>, <creator>" instead
		// of "Call, <date time>, <creator>".
		if (null == task.getTitle() || "".equals(task.getTitle())){
			return DatePreference.getDefault().getDateAndTime(task.getTaskDate(), DatePreference.TIME_HHMM) + ", " + task.getCreatedBy().toString();
		} else {
			return task.getTitle() + ", " + DatePreference.getDefault().getDateAndTime(task.getTaskDate(), DatePreference.TIME_HHMM) + ", " + task.getCreatedBy().toString();
		}	
	}
	
}
