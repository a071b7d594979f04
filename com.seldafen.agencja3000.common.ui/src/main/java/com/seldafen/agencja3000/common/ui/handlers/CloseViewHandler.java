/*
 * Hides the view part that is active when the command runs, in the active page of the active
 * window. Nothing happens when the event supplies no window or no part.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This should close the current form
 */
public class CloseViewHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

	    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
	    IWorkbenchPart part = HandlerUtil.getActivePart(event);

	    if (window != null && part != null) {
	    	if(!(window.getActivePage() instanceof ListViewPart)){
	    		// The active part is cast to IViewPart before hiding, so the command must be run
	    		// from a view.
	    		window.getActivePage().hideView((IViewPart) part);
	    	}
	    }

		return null;
	}

}
