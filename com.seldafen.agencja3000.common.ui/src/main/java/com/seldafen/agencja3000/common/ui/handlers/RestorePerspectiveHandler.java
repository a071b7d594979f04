/*
 * Asks the user to confirm, then resets the active page's perspective to its default window
 * layout; declining leaves everything as it was.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class RestorePerspectiveHandler extends AbstractHandler {

   public Object execute(ExecutionEvent event) throws ExecutionException {
      if(MessageDialog.openConfirm(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Potwierdź przywrócenie układu", "Jesteś pewien, że chcesz przywrócić domyślne ustawienia układu okien?")) {
         // Only reached when openConfirm returns true, that is, when the user pressed OK.
         PlatformUI.getWorkbench().getActiveWorkbenchWindow()
         .getActivePage().resetPerspective();
      }
      return null;
   }

}
