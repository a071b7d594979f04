/*
 * Shows the export list view in the active page. Two checks come first, in order: offline mode
 * produces a warning dialog and the lack of the agency admin panel right produces an error dialog,
 * and either one returns null without opening the view.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ShowExportListViewHandler extends AbstractHandler {

   public Object execute(ExecutionEvent event) throws ExecutionException {
      if (Platform5000UI.getDefault().isOffline()) {
         MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Lista eksportów nie działa w trybie awaryjnym.");
         return null;
      }

      if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
         MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
         return null;
      }

      IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

      try {
         // A view that is already open is activated rather than duplicated; PartInitException is
         // printed and the command still returns null.
         window.getActivePage().showView("com.seldafen.platform3000.admin.exportlist"); //$NON-NLS-1$
      } catch (PartInitException e) {
         e.printStackTrace();
      }
      return null;
   }

}
