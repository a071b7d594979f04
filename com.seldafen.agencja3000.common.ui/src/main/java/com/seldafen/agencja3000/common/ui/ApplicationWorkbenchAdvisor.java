/*
 * Drives the workbench lifecycle. Every window gets the application's window advisor and opens in
 * a fixed start perspective, and workbench state is saved and restored. Before exit the user is
 * asked to confirm, and at shutdown the session is disconnected. The exit prompt reads and writes
 * a boolean in the user preference store. If that store can't be read, the session is disconnected
 * at once and shutdown goes on with no prompt.
 */
package com.seldafen.agencja3000.common.ui;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	private static final String PERSPECTIVE_ID = "com.seldafen.agencja3000.perspective";

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}
	
	@Override
	public boolean preShutdown() {
		
		boolean confirmExit = false;
		IPreferenceStore pref = null;
		
		try{
			
			pref = Platform5000UI.getDefault().getUserPreferenceStore();
			// True means the user ticked "don't ask again" earlier, so no dialog opens.
			confirmExit = pref.getBoolean("com.seldafen.rcp.confirmexit");
			
		} catch (Exception e){
			
			try {
				Platform5000UI.getSession().disconnect();
			} catch (Exception e1) {
			}
			
			return super.preShutdown(); 
			
		}
		
		if (!confirmExit){
		
			MessageDialogWithToggle d = MessageDialogWithToggle
					.openOkCancelConfirm(
							PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell(),
							"Zamknij",
							"Jesteś pewien, że chcesz zamknąć aplikację?",
							"nie pytaj ponownie", confirmExit, pref,
							"com.seldafen.rcp.confirmexit");

			// Returning false vetoes the shutdown and keeps the window open.
			if (d.getReturnCode() != MessageDialogWithToggle.OK)
				return false;

			// Stores the toggle state, so a ticked box skips the prompt on the next exit.
			pref.setValue("com.seldafen.rcp.confirmexit", d.getToggleState());
			
		}

		return super.preShutdown();

	}

	@Override
	public void postShutdown() {

		try {
			// Exceptions are only printed, so the rest of shutdown still runs.
			Platform5000UI.getSession().disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.postShutdown();

	}

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// Window layout and open views are saved on exit and restored at the next start.
		configurer.setSaveAndRestore(true);
	}

	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}
	
	@Override
	public void postStartup() {
	}

}
