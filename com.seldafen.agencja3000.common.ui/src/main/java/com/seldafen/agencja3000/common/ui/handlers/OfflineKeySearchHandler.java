/*
 * Opens OfflineKeySearchDialog from the command, but only for agents allowed to use the agency
 * admin panel; anyone else gets an error dialog and nothing opens.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.OfflineKeySearchDialog;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class OfflineKeySearchHandler extends AbstractHandler {

   
   public Object execute(ExecutionEvent event) throws ExecutionException {

      if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
         MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Brak uprawnień do edycji panelu administracyjnego");
         return null;
      }
      
      open();

      return null;
      
      
   }
   
   /**
    * Opens the dialog with no rights check of its own; the check lives only in execute.
    */
   public static void open() {
      // The dialog is parented to the display's active shell at the moment of the call.
      OfflineKeySearchDialog dialog = new OfflineKeySearchDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());

      dialog.open();
   }

}
