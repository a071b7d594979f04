/*
 * Moves the selected offers of the active offer list into the archive, or restores them, depending
 * on the command id. execute stops on offline mode, on a part that is not an offer list, or on an
 * empty selection. The two static methods then check permission for every offer, show an
 * ArchiveDialog, and on OK schedule an OfferArchiveJob carrying the archived flag, the reason and,
 * when moving, the alarm.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.core.standard.actions.OfferArchiveJob;
import com.seldafen.agencja3000.core.standard.dialogs.ArchiveDialog;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class OfferArchiveStandardHandler extends AbstractHandler implements IHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (Platform5000UI.getDefault().isOffline()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
					"Program pracuje w trybie awaryjnym", 
				"Archiwum nie jest dostępne w trybie awaryjnym.");
			return null;
		}
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if (!(activePart instanceof OfferListView)) {
			// A wrong part is only logged to standard error and is not shown to the user.
			System.err.println("Widok nie jest listą ofert!");
			return null;
		}
		OfferListView part = (OfferListView)activePart;
		
		List<Offer> offers = part.getSelected();
		
		if (offers == null || offers.size() == 0) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
					"Brak ofert", "Brak zaznaczonych ofert do archiwizacji!");
			return null;
		}
		
		// Any other command id passes all the checks above but does nothing.
		if ("agencja3000.archive.moveto".equals(event.getCommand().getId())) {
			moveToArchive(offers, part);
		}
		else if ("agencja3000.archive.restore".equals(event.getCommand().getId())) {
			restoreFromArchive(offers, part);
		}
		return null;
	}

	/**
	 * Permissions are checked for the whole list before the dialog opens, and the first refused
	 * offer stops everything with a warning. A partly permitted selection is therefore not
	 * archived at all. Properties and requests need different activities, and offers of other
	 * types are not checked.
	 */
	public static void moveToArchive(List<Offer> offers, OfferListView part) {
		for (Offer offer: offers) {
			if ((offer instanceof Property) && 
					!Platform5000UI.can(ActivityList.PROPERTY_TO_ARCHIVE, offer)) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
						"Brak uprawnień!", "Brak uprawnień do przeniesienie oferty "
						+offer+" do archiwum!");
				return;
			}
			else if ((offer instanceof Request) && 
					!Platform5000UI.can(ActivityList.REQUEST_TO_ARCHIVE, offer)) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
						"Brak uprawnień!", "Brak uprawnień do przeniesienie poszukującego " +
						offer+" do archiwum!");
				return;
			}
		}
		
		ArchiveDialog d = new ArchiveDialog(
				Display.getDefault().getActiveShell());
		d.setOffers(offers);
		d.setShowReasonField(true);
		// The alarm field appears only when ProgramVerificator.proInstalled() returns true.
		d.setShowAlarmField(ProgramVerificator.proInstalled());
		// The dialog is created before setTitle so the title is set on built controls. open() then
		// reuses the created shell.
		d.create();
		d.setTitle("Przenieś oferty do archiwum");
		
		if (d.open() == Window.OK) {
			OfferArchiveJob job = new OfferArchiveJob(part, 
					offers.toArray(new Offer[offers.size()]));
			job.setArchived(true);
			// Alarm and reason are passed to the job only when the dialog returns them non-null.
			if (d.getAlarm() != null) {
				job.setAlarm(d.getAlarm());
			}
			if (d.getReason() != null) {
				job.setReason(d.getReason());
			}
			job.schedule();
		}
	}

	/**
	 * Same flow as moveToArchive, but it checks the FROM_ARCHIVE activities, hides the alarm
	 * field, passes no alarm and sets archived to false.
	 */
	public static void restoreFromArchive(List<Offer> offers, OfferListView part) {
		for (Offer offer: offers) {
			if ((offer instanceof Property) && 
					!Platform5000UI.can(ActivityList.PROPERTY_FROM_ARCHIVE, offer)) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
						"Brak uprawnień!", "Brak uprawnień do przywrócenia oferty "
						+offer+" z archiwum!");
				return;
			}
			else if ((offer instanceof Request) && 
					!Platform5000UI.can(ActivityList.REQUEST_FROM_ARCHIVE, offer)) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
						"Brak uprawnień!", "Brak uprawnień do przywrócenia " +
						"poszukującego "+offer+" z archiwum!");
				return;
			}
		}
		
		ArchiveDialog d = new ArchiveDialog(
				Display.getDefault().getActiveShell());
		d.setOffers(offers);
		d.setShowReasonField(true);
		d.setShowAlarmField(false);
		d.create();
		d.setTitle("Przywróć oferty z archiwum");
		
		if (d.open() == Window.OK) {
			OfferArchiveJob job = new OfferArchiveJob(part, 
					offers.toArray(new Offer[offers.size()]));

			job.setArchived(false);
			if (d.getReason() != null) {
				job.setReason(d.getReason());
			}
			job.schedule();
		}
	}
}
