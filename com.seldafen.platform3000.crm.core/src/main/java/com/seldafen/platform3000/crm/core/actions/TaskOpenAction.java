/*
 * Opens a task in the edit view, reloading saved tasks through the DAO. It chooses read-only or
 * editable mode from the readOnly flag and the user's modify permissions. The view instance is
 * keyed by the task id, and each opened task is added to the last-opened history. A task that
 * cannot be found produces an error dialog.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.agencja3000.common.ui.registry.LastOpenedHistory;
import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.crm.core.views.TaskEditForm;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IOpenAction;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class TaskOpenAction extends CrmTaskAction implements Runnable, IOpenAction {
	protected final Log log = LogFactory.getLog(getClass());

	/**
	 * Defaults to read-only, and TaskEditAction clears it. run can set it back to true and never
	 * clears it again, so once downgraded the instance stays read-only.
	 */
	private boolean readOnly = true;

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public TaskOpenAction() {
		super();
		setId("agencja3000.crm.task.open");
		setReadOnly(true);
		setText("Otwórz zadanie");
		setToolTipText("Pokaż dane zadania");
		setDescription("Pokaż dane zadania");
		setActionDefinitionId("agencja3000.open");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/task.png"));
	}

	/**
	 * Skips the default constructor's setup, so id, labels and icon are not set here; readOnly
	 * still starts true.
	 */
	public TaskOpenAction(CrmTask crmTask) {
		super(crmTask);
	}

	public void run() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (getCrmTask() == null) {
			return;
		}
		try {
			CrmTask ct;
			if (getCrmTask().getId() > 0) {
				// Loads a fresh copy by id instead of using the held object.
				ct = Platform5000UI.getDefault().getCrmTaskDAO().getById(getCrmTask().getId(),true);
				log.debug(ct);
				if (!CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_MODIFY, ct)
						&& !CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_LET_MODIFY, ct))
					setReadOnly(true);
			} else {
				ct = getCrmTask();
				log.debug("Nowe zadanie");
			}
			// VIEW_CREATE creates the view without activating it, and bringToTop and setFocus
			// below then show it. Example: task id 42 uses secondary id "42", and a new task with
			// id 0 uses "0".
			IViewPart part = page.showView("com.seldafen.agencja3000.crm.task.edit", getCrmTask().getId() + "", IWorkbenchPage.VIEW_CREATE);
			TaskEditForm tef = (TaskEditForm) part;
			tef.setCrmTask(ct);
			tef.setReadOnly(isReadOnly());
			page.bringToTop(part);
			part.setFocus();
			LastOpenedHistory.getInstance().add(ct);
		} catch (PartInitException ex) {
			ex.printStackTrace();
			log.warn("Błąd otwierania zadania - " + ex.getMessage());
		} catch (PlatformDataException ex) {
			log.warn("Błąd otwierania zadania - nie odnalezione!" + ex.getMessage());
			// The error dialog is deferred with asyncExec, so run returns before it opens.
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), "błąd", "Wybrane zadanie nie zostało odnalezione!");
				}
			});
		}
	}

	public void setData(Object object) {
		// Anything that is not a CrmTask, including null, is ignored, and the held task stays
		// unchanged.
		if (!(object instanceof CrmTask))
			return;
		setCrmTask((CrmTask) object);
	}

}
