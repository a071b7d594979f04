package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler odpowiedzialny za odświeżanie list. Odświeżane są widoki będące instancjami ListViewPart.
 * 
 */
public class RefreshListHandler extends AbstractHandler implements IHandler {

   /**
    * Same command id string as the ID field in ReloadListHandler.
    */
   public final String ID = "com.seldafen.agencja3000.list.refresh";

   private static final String REFRESH_MESSAGE = "Odświeżanie listy";

   /**
    * Refreshes the active part. Parts that are not a ListViewPart, or a null part, are ignored.
    */
   @Override
   public Object execute(ExecutionEvent event) throws ExecutionException {
      /*
       * Odświeżamy aktywną część okna.
       */
      IWorkbenchPart part = HandlerUtil.getActivePart(event);

      refresh(part);

      return null;
   }

   /*
    * Statyczna metoda refresh - odświeża widok o podanym identyfikatorze, jeśli jest otwarty.
    */
   public static void refresh(String partId) {
      refresh(partId, REFRESH_MESSAGE);
   }

   /**
    * Does nothing when there is no active page or the view is not open. Any exception is printed
    * and swallowed, so callers never see a failure.
    */
   public static void refresh(String partId, String message) {
      try {
         // A missing active window fails here and ends in the catch below rather than reaching the
         // caller.
         IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

         if(page == null)
            return;

         IViewPart view = page.findView(partId);

         if (view != null)
            refresh(view, message);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /*
    * Statyczna metoda refresh - odświeża podany widok, jeśli jest listą.
    */
   public static void refresh(IWorkbenchPart part) {
      refresh(part, REFRESH_MESSAGE);
   }

   /**
    * Only ListViewPart instances are refreshed. The refresh uses false, unlike the full rebuild
    * with true in ReloadListHandler.
    */
   public static void refresh(IWorkbenchPart part, String message) {
      if (part != null && part instanceof ListViewPart) {
         while (((ListViewPart<?>) part).getForm().isBusy())
            try {
               // on the UI thread, which the loading thread needs to end its load
               if (!Display.getCurrent().readAndDispatch()) Thread.sleep(50);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         ((ListViewPart<?>) part).refresh(false);
      }
   }

}
