/*
 * Toggles the checked-only filter of the active list view's viewer and keeps the toggle item in
 * step. execute flips the flag and asks the command service to refresh this command's elements.
 * That makes the workbench call updateElement, where each element reads the flag of its own part
 * and sets its checked state.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

@SuppressWarnings("restriction")
public class ShowCheckedOnlyHandler extends AbstractHandler implements IHandler, IElementUpdater {

   public static String COMMAND_ID = "com.seldafen.agencja3000.list.checkedOnly";

   public ShowCheckedOnlyHandler() {
   }

   public Object execute(ExecutionEvent event) throws ExecutionException {
      IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
      if (activePart != null && activePart instanceof ListViewPart<?>) {
         ListViewPart<?> part = ((ListViewPart<?>) activePart);
         // Inverts the current value, so two runs return the viewer to where it started.
         part.getViewer().setCheckedOnly(!part.getViewer().isCheckedOnly());
         ICommandService commandService = part.getSite().getService(ICommandService.class);
         commandService.refreshElements(COMMAND_ID, null);
      }
      return null;
   }

   public void updateElement(UIElement element, Map parameters) {
      // The workbench stores the owning part's site under this key for elements contributed to a
      // part; elements without it are left as they are.
      IWorkbenchPartSite ps = (IWorkbenchPartSite) parameters.get("org.eclipse.ui.part.IWorkbenchPartSite");
      if (ps != null && ps.getPart() instanceof ListViewPart<?>)
         element.setChecked(((ListViewPart<?>) ps.getPart()).getViewer().isCheckedOnly());
   }

}
