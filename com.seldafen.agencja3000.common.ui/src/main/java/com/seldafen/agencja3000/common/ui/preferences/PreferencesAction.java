/*
 * Opens the workbench preferences dialog over the window's shell, or shows a warning and stops
 * when the platform reports offline mode. init must run before run, because run takes the parent
 * shell from the cached window.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the workbench preferences dialog, unless the program runs offline.
 * @see IWorkbenchWindowActionDelegate
 */
public class PreferencesAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public PreferencesAction() {
	}

	public void run(IAction action) {
		// Checked on every run, so preferences cannot be edited while offline.
		if( Platform5000UI.getDefault().isOffline() ){
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Zmiana ustawień nie jest możliwa w trybie awaryjnym.");
			return;
		}
		PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
		// The dialog lists the pages registered with the workbench's preference manager.
		PreferenceDialog pd = new PreferenceDialog(window.getShell(), pm);
		pd.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	/**
	 * Caches the window to provide the parent shell for the preferences dialog.
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
}
