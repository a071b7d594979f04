/*
 * Menu action that switches the workbench to one perspective by id, labelled with the given title
 * and given an action id built from that perspective id.
 */
package com.seldafen.agencja3000.core.standard;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

class SwitchToPerspective extends Action {
	private String perspective;
	private IWorkbenchWindow window;

	public SwitchToPerspective(IWorkbenchWindow window, String perspective,
			String title) {
		this.perspective = perspective;
		this.window = window;
		setText(title);
		setId("com.seldafen.platform5000.switch.to." + perspective);
		setActionDefinitionId(null);
	}

	public void run() {
		if (perspective == null)
			return;
		if (window == null)
			return;
		try {
			// close all open perspectives, so only the selected one stays open
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllPerspectives(true, false);
			PlatformUI.getWorkbench().showPerspective(perspective, window);
		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
	}
}
