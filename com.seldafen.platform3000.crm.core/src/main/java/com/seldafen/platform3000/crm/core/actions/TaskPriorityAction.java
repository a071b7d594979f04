/*
 * Runs a priority change on the tasks selected in a task list view, with one action per priority
 * type. run keeps only the selected tasks the user may modify or may let others modify. It passes
 * them, with the action's type, to a TaskPriorityJob, which saves them in the background.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.crm.core.views.TaskListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.CrmTaskPriorityType;

import java.util.ArrayList;
import java.util.List;

public class TaskPriorityAction extends CrmTaskAction implements Runnable {
	
	private TaskListView view;
	private CrmTaskPriorityType type;
	
	public TaskPriorityAction(TaskListView view, CrmTaskPriorityType type) {
	  super();
	  
	  setId("agencja3000.task.priority" + type.getId());
	  // Appending "" turns the name into a String, so a null name becomes the text "null".
	  setText(type.getName()+"");
	  setDescription(type.getName()+"");
	  setActionDefinitionId("agencja3000.crm.task.edit");
	  
	  this.view = view;
	  this.type = type;
	}

	public void run() {
		List<CrmTask> selected = (List<CrmTask>) view.getSelected();
		List<CrmTask> tasks = new ArrayList<CrmTask>();
		// An empty selection schedules nothing. A selection with no permitted task still schedules
		// a job with an empty array, which that job cancels at once.
		if (selected==null || selected.size()==0) return;
		for (CrmTask task : selected) if (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_MODIFY, task) || CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_LET_MODIFY, task)) tasks.add(task);
		TaskPriorityJob job = new TaskPriorityJob(view, tasks.toArray(new CrmTask[tasks.size()]), type);
		job.schedule();
	}

}
