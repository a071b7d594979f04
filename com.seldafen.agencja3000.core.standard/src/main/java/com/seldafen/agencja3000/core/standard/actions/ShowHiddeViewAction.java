/*
 * Toggles a workbench view open or closed from a window action and keeps the action's check mark
 * in step with that view. init must run first. It stores the window and registers a part listener
 * on the active page, and that listener checks or unchecks the action whenever the view opens or
 * closes by any means. run hides the view if the page already has it and otherwise shows it. The
 * view id comes from the constructor argument or, when none was given, from the action's
 * definition id; for the preview view id a static closed flag in PreviewView is set before hiding
 * or showing.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.views.PreviewView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class ShowHiddeViewAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;
	private IAction action;
	
	// if action definition and view name is not the same, name of view can be set in constructor
    private String view = null;
    
	private IPartListener2 partListener;
	
	public ShowHiddeViewAction(){
		
	}
	
	public ShowHiddeViewAction(String view){
		this.view = view;
	}
	
	public void run(IAction action) {
		try {
			// The action is stored first because getViewName falls back to its definition id.
			this.action = action;
			IViewPart vp = window.getActivePage().findView(getViewName());
			
			if(vp!=null){
				if("com.seldafen.agencja3000.views.preview".equals(getViewName())){
					PreviewView.setClosed(true);
				}
				window.getActivePage().hideView(vp);
			} else {
				if("com.seldafen.agencja3000.views.preview".equals(getViewName())){
					PreviewView.setClosed(false);
				}
				window.getActivePage().showView(getViewName());
			}
		} catch (PartInitException e){
			e.printStackTrace();
		}
	}
	
	protected String getViewName(){
		// When no view id was passed in, this relies on action having been stored by run or
		// selectionChanged.
		return view==null?action.getActionDefinitionId():view;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
	}

	public void dispose() {
		// The listener is removed only while the workbench is not closing, because the page is
		// fetched from the window at this point.
		if(partListener!=null&&window!=null&&!window.getWorkbench().isClosing()){
			window.getActivePage().removePartListener(partListener);
		}
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
		
		partListener = new IPartListener2(){

			public void partActivated(IWorkbenchPartReference partRef) {
				
			}

			public void partBroughtToTop(IWorkbenchPartReference partRef) {
				
			}

			public void partClosed(IWorkbenchPartReference partRef) {
				// Matching by view id means closing the view by its own close button also unchecks
				// the action, not just closing it through run.
				if (partRef != null && action != null && partRef.getId().equals(getViewName())) {
					action.setChecked(false);
				} 
			}

			public void partDeactivated(IWorkbenchPartReference partRef) {
				
			}

			public void partOpened(IWorkbenchPartReference partRef) {
				if (partRef != null && action != null  && partRef.getId().equals(getViewName())) {
					action.setChecked(true);
				}
			}

			public void partHidden(IWorkbenchPartReference partRef) {
				
			}

			public void partVisible(IWorkbenchPartReference partRef) {
				
			}

			public void partInputChanged(IWorkbenchPartReference partRef) {
				
			}
			
		};
		window.getActivePage().addPartListener(partListener);
	}

}
