/*
 * Shows the archiving history of the offers selected in the offer list view. While the application
 * runs offline (emergency mode) the command is refused with a warning, because the history cannot
 * be shown then. Otherwise the selection is passed straight to the history dialog, which is then
 * opened.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.core.pro.dialogs.ArchiveHistoryDialog;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler pozwalający obejrzeć historię archiwizacji oferty na liście ofert w wersji PRO
 *
 */
public class OfferArchiveHistoryHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (Platform5000UI.getDefault().isOffline()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym",
                    "Wyświetlenie historii archiwizacji nie jest możliwe w trybie awaryjnym.");
            return null;
        }

        IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
        // instanceof is false for null, so a missing active part falls through to the final return
        // null.
        if (activePart instanceof OfferListView) {
            List<Offer> offers = ((OfferListView) activePart).getSelected();

            ArchiveHistoryDialog d = new ArchiveHistoryDialog(Display.getDefault().getActiveShell());
            // The selection is passed on as returned by the view; an empty list is not filtered
            // out here.
            d.setOffers(offers);
            d.open();
        }
        return null;
    }
}
