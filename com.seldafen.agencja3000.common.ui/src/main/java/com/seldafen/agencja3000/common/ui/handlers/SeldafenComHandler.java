/*
 * Opens the producer's web page, a fixed address, through the shared HyperlinkManager when the
 * command runs, ignoring the event and returning null.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.platform3000.rcp.toolkit.HyperlinkManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 *
 * Obsługa linku do strony producenta
 * 
 */
public class SeldafenComHandler extends AbstractHandler {

   @Override
   public Object execute(ExecutionEvent event) throws ExecutionException {
      HyperlinkManager.getDefault().openUrl("http://www.vendor.example/"); //$NON-NLS-1$
      return null;
   }
}
