package com.seldafen.agencja3000.common.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler that toggles the active part of the workbench window
 * between the maximized and the restored state.
 * <p>
 * The window is taken from the workbench on the first execution and kept.
 * </p>
 */
public class MaximizeRestoreViewHandler extends AbstractHandler {

    /**
     * The window whose active part is toggled.
     */
    private IWorkbenchWindow window;

    public MaximizeRestoreViewHandler() {
        super();
    }

    /**
     * Toggles the active part between the maximized and the restored state.
     * 
     * @param event
     *            The execution event.
     * @return Always <code>null</code>.
     * @throws ExecutionException
     *             Never.
     */
    public Object execute(final ExecutionEvent event)
            throws ExecutionException {
        // The window is fixed on the first run. Later runs act on that window even if another
        // window becomes active.
        if (window == null) {
        	window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        
        if (window == null) {
        	window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();        	
        }
        
        IWorkbenchPartReference part = window.getActivePage().getActivePartReference();
    	// With no active part there is nothing to toggle.
    	if (part == null) {
    		return null;
    	}
    	
    	int partState = window.getActivePage().getPartState(part);
    	// Only the restored and maximized states toggle. A part in any other state is left
    	// unchanged.
    	if (partState == IWorkbenchPage.STATE_RESTORED) {
    		window.getActivePage().setPartState(part, IWorkbenchPage.STATE_MAXIMIZED);
    	} else if (partState == IWorkbenchPage.STATE_MAXIMIZED) {
    		window.getActivePage().setPartState(part, IWorkbenchPage.STATE_RESTORED);
    	}
    	
        return null;
    }
    
}
