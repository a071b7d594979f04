/*
 * Command handler that asks the user to confirm restoring the objects selected in the active list
 * view. On confirmation it schedules a RestoreDeletedJob with those objects, which does the
 * permission checks and the restoring.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.model.utils.Plural;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class RestoreDeletedHandler extends AbstractHandler implements IHandler {
	
	/**
	 * Set on each execute and read only within it.
	 */
	private IWorkbenchPart view;

	public RestoreDeletedHandler() { }

	public Object execute(ExecutionEvent event) throws ExecutionException {
		view = HandlerUtil.getActivePart(event);
		// Parts other than ListViewPart, and an empty selection, return without showing a dialog.
		if (view instanceof ListViewPart) {
			List<Object> objects = ((ListViewPart)view).getSelected();
			if(objects == null || objects.size() == 0) 
				return null;
			// The message states the selection count, with Plural choosing the matching noun form.
			boolean restore = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Przywr\u00f3\u0107", "Czy jeste\u015b pewien, \u017ce chcesz przywr\u00f3ci\u0107 " + objects.size() + " " + Plural.get(objects.size(), "usuni\u0119ty obiekt", "usuni\u0119te obiekty", "usuni\u0119tych obiekt\u00f3w") + "?");
			if(restore) {
				RestoreDeletedJob job = new RestoreDeletedJob(objects);
				job.schedule();
			}
		} 
		return null;
	}
}
