/*
 * Fully rebuilds the active list view once the user confirms: on OK, a background thread clears
 * the view's cache and contents and refreshes it from scratch. The form is marked busy on the UI
 * thread before the work and unmarked in a finally block, so RefreshListHandler's refresh, which
 * spins the event loop while the form is busy, waits for the rebuild to finish. Nothing happens
 * when the active part is not a ListViewPart.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler odpowiedzialny za przeładowanie list. Przeładowywane są widoki będące instancjami ListViewPart.
 * 
 */
public class ReloadListHandler extends AbstractHandler implements IHandler {

   public final String ID = "com.seldafen.agencja3000.list.refresh"; //$NON-NLS-1$
   /**
    * Set by the confirmation runnable; syncExec blocks until that runnable has run, so the check
    * below sees the answer from this invocation.
    */
   boolean reload = false;

   @SuppressWarnings("unchecked")
   @Override
   public Object execute(ExecutionEvent event) throws ExecutionException {
      try {
         // Throws ExecutionException when the event has no active part, and the catch below only
         // prints it.
         IWorkbenchPart part = HandlerUtil.getActivePartChecked(event);
         if (!(part instanceof ListViewPart<?>)) {
            return null;
         }
         Display.getDefault().syncExec(new Runnable() {

            public void run() {
               MessageBox mb = new MessageBox(Display.getCurrent().getActiveShell(), SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
               mb.setText("Jesteś pewien"); //$NON-NLS-1$
               mb.setMessage("Uwaga, odświeżanie listy może być czasochłonne!"); //$NON-NLS-1$
               // Pressing Cancel or closing the box counts as a refusal.
               if (mb.open() == SWT.OK)
                  reload = true;
               else
                  reload = false;
            }
         });

         if (reload) {
            // Przeładowanie w osobnym wątku, stan zajętości formularza ustawiany w wątku UI
            new Thread() {

                  @SuppressWarnings("unchecked")
                  @Override
                  public void run() {
                     Display.getDefault().syncExec(new Runnable() {

                        public void run() {
                           ((ListViewPart<?>) part).getForm().setBusy(true);
                        }
                     });
                     // Without the finally, an exception during the rebuild would leave the form
                     // busy, and RefreshListHandler's wait loop would never end.
                     try {
                     ((ListViewPart<?>) part).clearcache(); // czyszczenie cache
                     ((ListViewPart<?>) part).clearview(); // czyszczenie widoku
                     ((ListViewPart<?>) part).refresh(true); // a teraz budowanie listy od nowa
                     } finally {
                     // Reached whether clearcache, clearview and refresh return normally or throw.
                     Display.getDefault().syncExec(new Runnable() {

                        public void run() {
                           ((ListViewPart<?>) part).getForm().setBusy(false);
                        }
                     });
                     }

                     return;

                  }

            }.start();
         }
      } catch (ExecutionException e) {
         e.printStackTrace();
      }
      return null;

   }

}
