/*
 * Hands the command to a newly created OfferTypeSelectionDialogAction and ignores the event; no
 * state is kept between runs because each execution builds its own action.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.actions.OfferTypeSelectionDialogAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OfferTypeSelectionHandler extends AbstractHandler {

   @Override
   public Object execute(ExecutionEvent event) throws ExecutionException {

      OfferTypeSelectionDialogAction action = new OfferTypeSelectionDialogAction();
      action.run();

      return null;
   }

}
