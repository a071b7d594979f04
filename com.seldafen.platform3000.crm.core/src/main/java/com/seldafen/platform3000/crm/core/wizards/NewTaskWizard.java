/*
 * Runs a one-page wizard that checks the same event-add permission as the event wizard and, on
 * Finish, hands task creation to TaskCreateAction. canFinish and performFinish always return true,
 * and navigation returns no neighbour page. As a result, the wizard offers only Finish and Cancel,
 * and it closes after the action runs.
 */
package com.seldafen.platform3000.crm.core.wizards;

import com.seldafen.platform3000.crm.core.actions.TaskCreateAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewTaskWizard extends Wizard implements INewWizard {

	private NewTaskPage taskPage;
	
	/**
	 * Without the permission, the user sees a warning and the constructor throws, so no wizard is
	 * built.
	 */
	public NewTaskWizard() throws PlatformDataException {
		if(!Platform5000UI.can(ActivityList.CRM_EVENT_ADD, null)) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak uprawnień", "Nie masz uprawnień do dodawania zdarzeń!");
			throw new PlatformDataException("Brak uprawnień do dodawania zadań!");
		}
		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/new_task_title.png"));
	}

	@Override
	public boolean canFinish() {
		return true;
	}

	@Override
	public boolean performFinish() {
		// The wizard returns true and closes whatever the action does, so any error handling
		// belongs to the action.
		new TaskCreateAction().run();
		
		return true;
	}
	
	@Override
	public boolean performCancel() {
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Dodaj nowe zadanie");
	}

	@Override
	public void addPages() {
		taskPage = new NewTaskPage(this);
		
		addPage(taskPage);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Returning null for both neighbours keeps Next and Back disabled on the single page.
		return null;
	}
	
	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		return null;
	}
	
	public String getWizardTitle() {
		return "Nowe zadanie";
	}

}
