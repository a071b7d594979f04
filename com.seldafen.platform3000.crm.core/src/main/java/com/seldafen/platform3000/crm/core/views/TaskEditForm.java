/*
 * Edits one CRM task in a view part. setCrmTask checks read rights for a stored task, runs the
 * matching read activity, and then publishes the selection, fills the tabs and sets the title.
 * Before an edit, cacheRestorableObject takes a snapshot through clone(); doRestoreObject puts
 * that snapshot back into the DAO cache and makes it the current task. Saving writes through the
 * task DAO and then asks an open task list view to refresh on the UI thread. saveState and init
 * keep the task id in the memento so the form can be reopened read-only after a restart.
 */
package com.seldafen.platform3000.crm.core.views;

import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;
import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.crm.core.utils.TaskTitle;
import com.seldafen.platform3000.crm.core.views.tabs.TaskEditPart;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.CrmTaskDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Formularz zadania 
 *
 */
public class TaskEditForm extends MultipleEditViewPart implements ISaveablePart2 {

	/**
	 * Memento key under which saveState writes the task id and init reads it back.
	 */
	public static final String TAG_TASKID = "CrmTaskEditId";
	
	public static final String ID = "com.seldafen.agencja3000.crm.task.edit";

	protected final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Null until setCrmTask accepts a task, and fillForm does nothing while it is null.
	 */
	private CrmTask crmTask = null;
	private CrmTask restorableCrmTask = null;

	public Object getObjectPart(Class clazz, Locale locale) {
		// Only a request for CrmTask.class returns the task, and the locale is ignored.
		if (clazz.equals(CrmTask.class)) return this.crmTask;
		else return null;
	}
	
	public Object getObject(Locale locale) {
		return this.crmTask;
	}

	/**
	 * @return Returns the task.
	 */
	public CrmTask getCrmTask() {
		return crmTask;
	}
	/**
	 * @param task The task to set.
	 */
	public void setCrmTask(CrmTask task) {
		if (task != null) {
			// Only stored tasks, with an id above 0, are checked. A new task with id 0 skips the
			// check.
			if (task.getId() > 0) {
				
				try {
					// CRM_TASK_READ is tried first and CRM_TASK_LET_READ second. If neither is
					// allowed, or exec throws AuthorizationException, an error is shown, the view
					// closes and the task is not set.
					if (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_READ, task))
						Platform5000UI.exec(ActivityList.CRM_TASK_READ, task);
					else if (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_LET_READ, task))
						Platform5000UI.exec(ActivityList.CRM_TASK_LET_READ, task);
					else {
						new ErrorMessage("Brak uprawnie\u0144 do odczytu zadania").showAssync();
						close();
						return;
					}
				} catch (AuthorizationException e) {
					new ErrorMessage(e.getMessage()).showAssync();
					close();
					return;
				}
			}
			this.crmTask = task;
			// Publishes the task as the part's selection before the tabs are filled.
			this.getSelectionProvider().setSelection(new StructuredSelection(this.getCrmTask()));
			fillForm();
			this.updateFormTitle(getCrmTask(), true);
		}
	}
	
	public void fillForm() {
		if (this.getCrmTask() == null) return;
		super.fillForm();
		// After the base fill, every TaskEditPart tab is told to lay itself out again.
		for (IEditorTab tab : getFormTabs()) {
			if (tab instanceof TaskEditPart) {
				((TaskEditPart) tab).forceLayout();
			}
		}
		
		//title & icon
		this.updateFormTitle(getCrmTask(), this.isReadOnly());
		
	}
	
	private void updateFormTitle(CrmTask ct, boolean readOnly) {
		// A null task or an id of 0 gets the new-task title.
		if (ct == null || ct.getId() == 0) {
			this.setPartName("Nowe zadanie");
			this.getForm().setText("Nowe zadanie");
		}
		else {
			
			// The part name carries a prefix, while the form header shows only the TaskTitle text.
			this.setPartName("Zadanie: " + (new TaskTitle(ct)).toString());
			this.getForm().setText((new TaskTitle(ct)).toString());
			
		}
		this.getForm().setImage(getTitleImage());
	}
	
	protected void createFormControls(Composite parent) {
		super.createFormControls(parent);
		
		//dodanie separatorów
		IToolBarManager manager = getForm().getToolBarManager();
		// Creates the named toolbar groups that other contributions address by name through
		// appendToGroup.
		manager.add(new Separator("basic"));
		manager.add(new Separator("filter"));
		manager.add(new Separator("additions"));
		manager.add(new Separator("list"));
		manager.update(true);
	}
	
	public Boolean setReadOnly(boolean mode) {
		// Precondition: a task must be set, or a RuntimeException is thrown.
		if (getCrmTask() == null) throw new RuntimeException("Brak danych zadania!");
	
		//Sprawdzenie, czy interfejs skonfigurowano w trybie offline, jeżeli tak, to nie wyłączamy editable
		if (!mode && Platform5000UI.getDefault().isOffline()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Edycja danych nie jest mo\u017cliwa w trybie awaryjnym.");
			mode = true;
		}

		super.setReadOnly(mode);
		return Boolean.TRUE;
	}

	protected void doSaveObject() throws PlatformException {
		
		// If put throws PlatformException, the list refresh below is never scheduled.
		Platform5000UI.getDefault().getCrmTaskDAO().put(getCrmTask());
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The list view is refreshed only if it is open on this page and is a
				// TaskListView.
				IViewPart part = getSite().getPage().findView("com.seldafen.agencja3000.crm.task.list");
				if (part != null && part instanceof TaskListView) {
					((TaskListView)part).refresh(false);
				}
			}
		});
	}
	
	protected void cacheRestorableObject() {
		// crmTask must be non-null here. The snapshot comes from the task's own clone().
		this.restorableCrmTask = (CrmTask) this.crmTask.clone();
	}
	
	protected void doRestoreObject() {
		CrmTaskDAO dao = (CrmTaskDAO) Platform5000UI.getDefault().getCrmTaskDAO();
		// The snapshot goes back into the DAO cache and becomes the current task. The form is not
		// refilled here.
		dao.cacheObject(this.restorableCrmTask);
		this.crmTask = this.restorableCrmTask;
	}
	
	/* (non-Javadoc)
	 * @see com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart#getFolderSize()
	 */
	protected Point getFolderSize() {
		return new Point(480,960);
	}
	
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// Nothing is stored when no task is loaded, so init later receives no id.
		if (memento == null || this.getCrmTask() == null) return;
		else {
			memento.putInteger(TAG_TASKID, this.getCrmTask().getId());
		}
	}
	
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		if (memento == null) return;
		try {
			// If the key is missing, getInteger returns null and unboxing throws. The outer catch
			// then logs and closes the view.
			int id = memento.getInteger(TAG_TASKID);
			if (id != 0) {
				try {
					super.setReadOnly(true); // restored read-only, as TaskOpenAction opens it
					// An unknown id makes getById throw PlatformDataException, which logs a
					// warning and closes the view.
					setCrmTask(Platform5000UI.getDefault().getCrmTaskDAO().getById(id));
				}
				catch (PlatformDataException e) {
					this.log.warn("Brak zadania o id = " + id);
					this.close();
				}
			}
			else {
				this.close();
			}
			
		}
		catch (Exception e) {
			this.log.warn("Nieprawid\u0142owe ID zadania");
			this.close();
		}
		
	}

	public void dispose() {
		this.crmTask = null;
		this.restorableCrmTask = null;
		super.dispose();
	}

	
}
