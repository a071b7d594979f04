package com.seldafen.agencja3000.common.ui.events;

import com.seldafen.agencja3000.common.ui.handlers.ShowHiddeViewHandler;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Refreshes the checked state of the show/hide view toggles (command
 * "com.seldafen.agencja3000.showview") whenever a view is opened or closed, also when that happens
 * outside the toggles, e.g. by the view's close button.
 */
public class ShowHiddeViewCommandListener implements IPartListener2 {

	private void refresh() {
		// Deferred, so the page has finished opening or closing the part when the toggles ask
		// for it (ShowHiddeViewHandler.updateElement uses findView).
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isClosing())
					return;
				ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
				if (commandService != null)
					commandService.refreshElements(ShowHiddeViewHandler.COMMAND_ID, null);
			}
		});
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		refresh();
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
		refresh();
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

}
