/*
 * Opens the workbench's standard New wizard for adding data, unless the client is in offline mode,
 * in which case it shows a warning and does nothing else.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.NewWizardAction;

public class NewWizardHandler extends AbstractHandler {

   /**
    * Filled on the first run and then reused, so later runs stay bound to whichever window was
    * active the first time.
    */
   private IWorkbenchWindow window;
   
   public Object execute(ExecutionEvent event) throws ExecutionException {
      if(Platform5000UI.getDefault().isOffline()) {
         MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Dodawanie nowych danych nie jest możliwe w trybie awaryjnym.");
         return null;
      }
      if (window == null)
         window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      
      // A fresh action is built on each run, and running it opens the wizard dialog.
      NewWizardAction wizardAction = new NewWizardAction(window);
     
      wizardAction.run();
      

      return null;
   }

}
