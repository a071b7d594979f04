/*
 * Workbench menu delegate that opens the standard resource import wizard. It keeps the window from
 * init and the latest selection from selectionChanged, and run uses both. In offline mode it shows
 * a warning instead and returns.
 */
package com.seldafen.platform3000.importer.core.actions;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ImportResourcesAction;

public class ImportAction implements IWorkbenchWindowActionDelegate {

  /** Selection in the workbench. */
  private ISelection selection;
  private IWorkbenchWindow window;

  public void dispose() {
  }

  public void init(IWorkbenchWindow window) {
    this.window = window;
  }

  public void run(IAction action) {
    // The offline check comes first, so no wizard is created while the program runs in emergency
    // mode.
    if (Platform5000UI.getDefault().isOffline()) {
      MessageDialog.openWarning(Display.getDefault().getActiveShell(),
          "Program pracuje w trybie awaryjnym", "Import nie jest mo\u017cliwy w trybie awaryjnym.");
      return;
    }
    ImportResourcesAction importResourcesAction = new ImportResourcesAction(window);
    // The cast needs the last selection to be a structured selection, or null if selectionChanged
    // was never called.
    importResourcesAction.selectionChanged((IStructuredSelection) selection);
    importResourcesAction.run();
  }

  public void selectionChanged(IAction action, ISelection selection) {
    this.selection = selection;
  }
}
