/*
 * Opens a fixed external web page through the shared HyperlinkManager whenever the command runs;
 * the event is ignored and null is returned.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.platform3000.rcp.toolkit.HyperlinkManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * 
 * Obsługa linku do strony Oferty.NET
 * 
 */
public class OfertyNetHandler extends AbstractHandler {

   @Override
   public Object execute(ExecutionEvent event) throws ExecutionException {
      HyperlinkManager.getDefault().openUrl("http://www.oferty.net/"); //$NON-NLS-1$
      return null;
   }
}
