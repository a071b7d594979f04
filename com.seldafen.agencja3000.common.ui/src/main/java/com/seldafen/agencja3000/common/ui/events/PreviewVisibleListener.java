package com.seldafen.agencja3000.common.ui.events;

import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.agencja3000.common.ui.views.PreviewView;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Hides the preview view while an edit view is in use and brings it back on a list view or when
 * the last edit view closes (PreviewView.setTemporaryHidden, which honours the user preference
 * "com.seldafen.rcp.close.preview"). It also keeps PreviewView's closed flag in step with the
 * preview view being open.
 */
public class PreviewVisibleListener implements IPartListener2 {

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof MultipleEditViewPart) {
			if (!PreviewView.isHidden())
				PreviewView.setTemporaryHidden(true);
		} else if (part instanceof ListViewPart) {
			if (PreviewView.isHidden())
				PreviewView.setTemporaryHidden(false);
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		if (PreviewView.ID.equals(partRef.getId())) {
			// Closed by the user: no automatic showing or hiding until it is opened again.
			PreviewView.setClosed(true);
			PreviewView.setHidden(false);
			return;
		}
		IWorkbenchPart part = partRef.getPart(false);
		if (part instanceof MultipleEditViewPart && PreviewView.isHidden() && !isEditViewOpen(partRef)) {
			PreviewView.setTemporaryHidden(false);
		}
	}

	/**
	 * Whether an edit view other than the closed one is still open on the page.
	 */
	private boolean isEditViewOpen(IWorkbenchPartReference closed) {
		IWorkbenchPage page = closed.getPage();
		if (page == null)
			return false;
		for (IViewReference ref : page.getViewReferences()) {
			if (ref != closed && ref.getView(false) instanceof MultipleEditViewPart)
				return true;
		}
		return false;
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		if (PreviewView.ID.equals(partRef.getId())) {
			PreviewView.setClosed(false);
		}
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

}
