/*
 * Workbench-window action delegate that toggles a view: run hides it when it is open on the active
 * page and shows it otherwise. The view id comes from the constructor argument or, when none is
 * given, from the action definition id of the invoking action, which run and selectionChanged
 * capture. init registers a part listener that keeps the action's checked state in step however
 * the view is opened or closed. dispose removes that listener unless the workbench is closing.
 */
package com.seldafen.agencja3000.common.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class ShowHiddeViewAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window = null;
	private IAction action = null;
	private String view = null;
	
	public ShowHiddeViewAction() {
	}
	
	public ShowHiddeViewAction(String view) {
		this.view = view;
	}

	@Override
	public void run(IAction action) {
		try {
			this.action = action;
			// findView returns null when the view is not open, which selects the show branch.
			IViewPart vp = window.getActivePage().findView(getViewName());
			if (vp != null)
				window.getActivePage().hideView(vp);
			else
				window.getActivePage().showView(getViewName());
		} catch (PartInitException e) {
			e.printStackTrace();
		}

	}

	protected String getViewName() {
		// Without a constructor argument this needs action to be set first, which run and
		// selectionChanged do.
		return view == null?action.getActionDefinitionId():view;
	}
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
	}

	@Override
	public void dispose() {
		if (partListener != null && window != null && !window.getWorkbench().isClosing()) {
			window.getActivePage().removePartListener(partListener);
		}
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	 // Add part listener.
    partListener = new IPartListener2() {
        
		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
		}
		
		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}
		
		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
            // Events arriving before any action is captured are ignored, so the checked state is
            // first synced on the next open or close.
            if (partRef != null && action != null && partRef.getId().equals(getViewName())) {
            	action.setChecked(false);
            }
		}
		
		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {
		}
		
		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
            if (partRef != null && action != null && partRef.getId().equals(getViewName())) {
            	action.setChecked(true);
            }
		}
		
		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
		}
		
		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
		}
		
		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
		}
    };
    window.getActivePage().addPartListener(partListener);		
	}
	
	/**
	 * Assigned only in init; dispose checks for null in case init never ran.
	 */
	private IPartListener2 partListener = null;

}
