/*
 * Only partClosed does any work, and every other event method is empty. Among MultipleEditViewPart
 * parts it handles just CustomerEditForm, PropertyEditForm and RequestEditForm. For each it asks
 * the form whether it holds a lock, calls removeLock if so, and logs one debug line for that kind.
 */
package com.seldafen.agencja3000.common.ui.events;

import com.seldafen.agencja3000.common.ui.editors.CustomerEditForm;
import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;
import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.common.ui.editors.RequestEditForm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Removes locks still held by edit forms when their part is closed.
 */
public class LockCleanerListener implements IPartListener2 {
	protected final Log log = LogFactory.getLog(getClass());

	public void partActivated(IWorkbenchPartReference partRef) {
	}
	
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	public void partClosed(IWorkbenchPartReference partRef) {
		// getPart(false) returns the existing part without creating one. A part never created is
		// null and fails every instanceof test. Other MultipleEditViewPart subclasses pass through
		// untouched.
		if (partRef.getPart(false) instanceof MultipleEditViewPart) {
			if (partRef.getPart(false) instanceof CustomerEditForm) {
				CustomerEditForm editor = (CustomerEditForm)partRef.getPart(false);
				// Checking isLocked first limits the debug line to forms that really hold a lock.
				if(editor.isLocked()) {
					log.debug("Usuwanie blokady kontrahenta przez LockCleanerListener");
					editor.removeLock();
				}
			} else if (partRef.getPart(false) instanceof PropertyEditForm) {
                PropertyEditForm editor = (PropertyEditForm)partRef.getPart(false);
                if(editor.isLocked()) {
                    log.debug("Usuwanie blokady oferty przez LockCleanerListener");
                    editor.removeLock();
                }
            } else if (partRef.getPart(false) instanceof RequestEditForm) {
                // For RequestEditForm, removeLock also cancels the renewal and timeout timers, so
                // no lock dialog can appear for a closed form.
                RequestEditForm editor = (RequestEditForm)partRef.getPart(false);
                if(editor.isLocked()) {
                    log.debug("Usuwanie blokady poszukującego przez LockCleanerListener");
                    editor.removeLock();
                }
            }
		}
	}

	
	public void partDeactivated(IWorkbenchPartReference partRef) {
		
	}

	public void partHidden(IWorkbenchPartReference partRef) {
		
	}

	public void partInputChanged(IWorkbenchPartReference partRef) {
		
	}

	public void partOpened(IWorkbenchPartReference partRef) {
	}

	public void partVisible(IWorkbenchPartReference partRef) {
		
	}

}
