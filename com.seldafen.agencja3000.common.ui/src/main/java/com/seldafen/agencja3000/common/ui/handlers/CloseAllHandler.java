/*
 * Cancels every open property, request and customer edit form in the active page of the workbench
 * window, so their unsaved changes are dropped. execute walks the page's view references, picks
 * those whose id matches one of the three edit form ids, and calls doCancel on each. The window is
 * looked up once and then kept in a field.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.editors.CustomerEditForm;
import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.common.ui.editors.RequestEditForm;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This shozuld close all forms that are open
 * All unsaved changes are cancelled
 */
public class CloseAllHandler extends AbstractHandler {
	/**
	 * Filled by getWindow on first use and reused by later executions of the same handler
	 * instance.
	 */
	private IWorkbenchWindow window;
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// Each of the three id checks is separate, so a reference that matches none is skipped.
		// getView(true) restores a view that has not been created yet, and the null check covers a
		// view that cannot be restored.
		for(IViewReference ref: getWindow().getActivePage().getViewReferences()) {
			if(ref.getId().equals("com.seldafen.agencja3000.property.edit")){
				PropertyEditForm view = (PropertyEditForm)ref.getView(true);
				if(view != null) {
					view.doCancel();
				}
			}
			if(ref.getId().equals("com.seldafen.agencja3000.request.edit")){
				RequestEditForm view = (RequestEditForm)ref.getView(true);
				if(view != null) {
					view.doCancel();
				}
			}
			if(ref.getId().equals("com.seldafen.agencja3000.customer.edit")){
				CustomerEditForm view = (CustomerEditForm)ref.getView(true);
				if(view != null) {
					view.doCancel();
				}
			}
		}
		return null;
	}
	private IWorkbenchWindow getWindow() {
	    if (window == null)
	      window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	    return window;
	 }

}
