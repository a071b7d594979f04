/*
 * Sets an archive alarm on the offers selected in the offer list view. The handler reads the
 * selection and opens an archive dialog that shows only the alarm field. When the dialog is
 * confirmed, it hands the offers and the chosen alarm to a background archive job flagged to apply
 * only the alarm.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.core.standard.actions.OfferArchiveJob;
import com.seldafen.agencja3000.core.standard.dialogs.ArchiveDialog;
import com.seldafen.platform3000.model.Offer;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler ustawiający alarm archiwizacji dla ofert zaznaczonych na liście ofert w wersji PRO
 * 
 */
public class OfferArchiveAlarmSetHandler extends AbstractHandler implements IHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
	IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
	// Any other active part, or none, makes the command do nothing and return null.
	if (activePart != null && activePart instanceof OfferListView) {
	    final OfferListView part = (OfferListView) activePart;
	    List<Offer> offers = part.getSelected();

	    final ArchiveDialog d = new ArchiveDialog(Display.getDefault().getActiveShell());
	    d.setShowReasonField(false);
	    d.setShowAlarmField(true);
	    d.setOffers(offers);
	    // The existing alarm is preloaded only when exactly one offer is selected; with several
	    // offers the field starts at the dialog's default.
	    if (offers.size() == 1 && offers.get(0).getArchivedAlarm() != null)
		d.setAlarm(offers.get(0).getArchivedAlarm());

	    if (d.open() == ArchiveDialog.OK) {
		// The job gets an array built from the selected list, sized to match it.
		OfferArchiveJob job = new OfferArchiveJob(part, offers.toArray(new Offer[offers.size()]));
		job.setOnlyAlarm(true);
		// When the dialog returns no alarm, setAlarm is skipped and the job keeps whatever alarm
		// it already holds.
		if (d.getAlarm() != null)
		    job.setAlarm(d.getAlarm());
		job.schedule();
	    }
	}
	return null;
    }

}
