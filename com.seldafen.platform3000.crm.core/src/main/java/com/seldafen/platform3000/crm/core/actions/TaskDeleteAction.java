/*
 * Offers deletion of the tasks selected in a task list view. It is enabled only when the current
 * task may be deleted and the client is online, and running it asks for confirmation before
 * handing the selection to a background TaskDeleteJob.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.crm.core.utils.TaskTitle;
import com.seldafen.platform3000.crm.core.views.TaskListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class TaskDeleteAction extends CrmTaskAction implements Runnable {

	private TaskListView view;

	/**
	 * Starts disabled, and only setCrmTask turns it on. The view is kept so run can read its
	 * current selection.
	 */
	public TaskDeleteAction(TaskListView view) {
		super();
		setEnabled(false);
		setId("agencja3000.crm.task.delete");
		setText("Usuń zadanie");
		setToolTipText("Usunięcie danych zadania");
		setDescription("Usunięcie danych zadania");
		setActionDefinitionId("agencja3000.delete");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/delete.png"));
		this.view = view;
	}

	public void setCrmTask(CrmTask crmTask) {
		super.setCrmTask(crmTask);
		// Stays disabled while offline, even when the delete permission is granted.
		setEnabled(CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_DELETE, crmTask)
				&& !Platform5000UI.getDefault().isOffline());
	}

	public void run() {
		// Deletes the view's whole selection, which may differ from the single task given to
		// setCrmTask.
		List<CrmTask> tasks = view.getSelected();
		if (tasks != null && tasks.size() > 0) {
			// The count picks one of three wordings through Plural.get; the single-task wording
			// also names the first task's title when that task is non-null.
			boolean remove = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Usuń", "Jesteś pewien, że chcesz usunąć "
					+ Plural.get(tasks.size(),
							"wybrane zadanie" + (tasks.get(0) != null ? " (" + new TaskTitle(tasks.get(0)).toString() + ")" : "") + "",
							tasks.size() + " zaznaczone zadania", tasks.size() + " zaznaczonych zadań") + "?");
			if (remove) {
				TaskDeleteJob job = new TaskDeleteJob(tasks.toArray(new CrmTask[tasks.size()]));
				job.schedule();
			}
		}
	}

}
