/*
 * Command handler that opens a history dialog for the task in the active edit form, or for the
 * tasks selected in the active task list.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.crm.core.dialogs.TaskHistoryDialog;
import com.seldafen.platform3000.crm.core.views.TaskEditForm;
import com.seldafen.platform3000.crm.core.views.TaskListView;
import com.seldafen.platform3000.model.CrmTask;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class TaskHistoryHandler extends AbstractHandler
{

	public TaskHistoryHandler() {
	}

	/**
	 * Shows the history of the tasks taken from the active edit form or the
	 * selection of the active task list.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		List<CrmTask> tasks = new ArrayList<CrmTask>();
		// Only the edit and list view ids are handled. Any other view leaves the list empty, and
		// the handler returns without a dialog.
		IViewPart part = (IViewPart) HandlerUtil.getActivePart(event);
		if ("com.seldafen.agencja3000.crm.task.edit".equals(part.getSite().getId())) {
			tasks.add(((TaskEditForm) part).getCrmTask());
		} else if ("com.seldafen.agencja3000.crm.task.list".equals(part.getSite().getId())) {
			// Replaces the new list with the view's selection, which may be null; the check below
			// covers that.
			tasks = ((TaskListView) part).getSelected();
		}

		if (tasks == null || tasks.size() == 0) {
			return null;
		}

		TaskHistoryDialog d = new TaskHistoryDialog(Display.getDefault().getActiveShell());
		d.setTasks(tasks);
		d.open();

		return null;
	}

}
