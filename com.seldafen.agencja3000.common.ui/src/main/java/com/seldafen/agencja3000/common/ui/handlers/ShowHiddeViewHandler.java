/*
 * Toggles a view named by the command parameter com.seldafen.agencja3000.view and keeps the
 * matching menu items checked. execute hides the view when it is open and visible and otherwise
 * shows it, then refreshes every element of this command so that updateElement can set each check
 * mark from whether its view is open in the active page.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

public class ShowHiddeViewHandler extends AbstractHandler implements IElementUpdater {

   public static final String COMMAND_ID = "com.seldafen.agencja3000.showview";

   @Override
   public void updateElement(UIElement element, @SuppressWarnings("rawtypes") Map parameters) {
      if (element != null && parameters != null) {
         if (parameters.get("com.seldafen.agencja3000.view") != null) {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            if (page == null)
               return;
            // findView also returns views that are open but hidden behind another tab, so such a
            // view still gets a check mark.
            IViewPart view = page.findView((String) parameters.get("com.seldafen.agencja3000.view"));
            if (view != null) {
               element.setChecked(true);
            } else {
               element.setChecked(false);
            }
         }
      }
   }

   @Override
   public Object execute(ExecutionEvent event) throws ExecutionException {
      if (event != null) {
         try {
            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
            if (window != null) {
               IWorkbenchPage page = window.getActivePage();
               if (page != null && event.getParameter("com.seldafen.agencja3000.view") != null) {
                  @SuppressWarnings("unused")
                  Object currentState = event.getCommand().getParameter("com.seldafen.agencja3000.view");

                  String viewId = event.getParameter("com.seldafen.agencja3000.view");
                  try{
                     IViewPart view = page.findView(viewId);
                     // Example: a view stacked behind another tab is found but is not visible, so
                     // it is shown and brought to the front instead of hidden, while its check
                     // mark stays on.
                     if(view != null && page.isPartVisible(view)) {
                        page.hideView(view);
                     }
                     else {
                        page.showView(viewId);
                     }

                  } catch (PartInitException e) {
                     e.printStackTrace();
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      // Runs even when no view was toggled, so the check marks also resync after a run with no
      // parameter.
      ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
      commandService.refreshElements(COMMAND_ID, null);

      return null;
   }
}
