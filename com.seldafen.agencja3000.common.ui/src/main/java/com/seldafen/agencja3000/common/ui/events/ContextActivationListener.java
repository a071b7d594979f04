/*
 * Part listener that keeps a key-binding context active only while a list part or an edit part is
 * active. On activation it activates the list or edit context through the window's context
 * service. It stores the returned token in the part's form under the data key "context". On
 * deactivation or close it takes that token back and deactivates it. Opening counts as activation,
 * closing counts as deactivation, and the other events are ignored.
 */
package com.seldafen.agencja3000.common.ui.events;

import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

public class ContextActivationListener implements IPartListener2 {

	private IContextService service = null;
	
	
	public ContextActivationListener() {
		// The service comes from the window that is active at construction. The listener must
		// therefore be created while a workbench window is active, and it works with that window's
		// service.
		service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IContextService.class);
	}
	
	
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// getPart(false) does not create the part, so a part that has not been created yet is
		// ignored.
		IWorkbenchPart part = partRef.getPart(false);
		if(part != null) {
			IContextActivation activation = null;
			if(part instanceof ListViewPart) {
				activation = (IContextActivation)((ListViewPart)part).getForm().getData("context");
				// Any earlier token for this part is deactivated first, so repeated activation
				// does not pile up activations.
				if(activation != null) service.deactivateContext(activation);
				activation = service.activateContext("com.seldafen.listcontext");
				((ListViewPart)part).getForm().setData("context", activation);
			}
			if(part instanceof MultipleEditViewPart) {
				activation = (IContextActivation)((MultipleEditViewPart)part).getForm().getData("context");
				if(activation != null) service.deactivateContext(activation);
				activation = service.activateContext(MultipleEditViewPart.EDIT_CONTEXT);
				((MultipleEditViewPart)part).getForm().setData("context", activation);
			}
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		// Closing reuses deactivation so that a closed part's context is not left active.
		partDeactivated(partRef);
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		if(part != null) {
			if(part instanceof ListViewPart) {
				IContextActivation activation = (IContextActivation)((ListViewPart)part).getForm().getData("context");
				if(activation != null) service.deactivateContext(activation);
			}
			if(part instanceof MultipleEditViewPart) {
				IContextActivation activation = (IContextActivation)((MultipleEditViewPart)part).getForm().getData("context");
				if(activation != null) service.deactivateContext(activation);
			}
		}
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// Opening reuses activation so that a new part gets its context at once.
		partActivated(partRef);
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

}
