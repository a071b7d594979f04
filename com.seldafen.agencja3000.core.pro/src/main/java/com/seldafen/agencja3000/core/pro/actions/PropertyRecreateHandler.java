/*
 * Gives new numbers to the offers checked in the property list view. On the calling thread the
 * handler checks offline mode, that at least one offer is checked, the PROPERTY_RECREATE
 * permission and the user's confirmation. It then schedules a user-visible Job that calls the
 * property DAO for each checked Property and records a usage statistic. The job then refreshes the
 * list once and reports the last failure. The checked list is held in a final local, so the job
 * iterates the same offers after execute has returned.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.PropertyDAO;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler obsługujący zasysanie aktywności przenumerowania ofert w wersji PRO
 *
 */
public class PropertyRecreateHandler extends AbstractHandler implements IHandler {

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (Platform5000UI.getDefault().isOffline()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym",
                    "Przenumerowanie ofert nie jest możliwe w trybie awaryjnym.");
            return null;
        }

        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        if (part instanceof PropertyListView) {
            // This handler uses the checked items, not the selection that the other handlers read.
            final List<Offer> offers = ((PropertyListView) part).getChecked();
            if (offers == null || offers.size() == 0) {
                MessageDialog.openWarning(part.getSite().getShell(), "Nie zaznaczyłeś ofert",
                        "Nie zaznaczyłeś ofert które chcesz przenumerować");
                return null;
            }

            // Permission is tested only against the first checked offer, and that result decides
            // for the whole batch.
            if (!Platform5000UI.can(ActivityList.PROPERTY_RECREATE, offers.get(0))) {
                MessageDialog.openWarning(part.getSite().getShell(), "Brak uprawnień", "Nie masz uprawnień do przenumerowania ofert");
                return null;
            }

            // The question is built from the count and a plural form of the word chosen by
            // Plural.get for that count.
            boolean confirm = MessageDialog.openConfirm(part.getSite().getShell(), "Jesteś pewien", "Jesteś pewien, że chcesz nadać nowe numery dla "
                    + offers.size() + " " + Plural.get(offers.size(), "oferty", "ofert", "ofert") + "?");
            if (!confirm)
                return null;

            Job recreate = new Job("Przenumeruj oferty") {

                {
                    // Instance initializer of the anonymous Job: setUser(true) marks the job as
                    // started by the user so its progress can be shown, and INTERACTIVE gives it a
                    // high scheduling priority.
                    setUser(true);
                    setPriority(Job.INTERACTIVE);
                }

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    PropertyDAO propertyDAO = Platform5000UI.getDefault().getPropertyDAO();
                    // Total work equals the number of offers, and each iteration reports one unit;
                    // with 5 offers the monitor counts 5 units, including offers skipped below.
                    monitor.beginTask("Aktualizuje numery ofert", offers.size());
                    int i = 0;
                    PlatformException error = null;
                    for (Offer offer : offers) {
                        // Cancelling stops before the next offer; offers already renumbered stay
                        // changed, and the statistic, the refresh and the error report below are
                        // skipped.
                        if (monitor.isCanceled())
                            return Status.CANCEL_STATUS;
                        i++;
                        monitor.setTaskName("Aktualizuję ofertę " + i + " z " + offers.size());
                        // Only Property instances are renumbered; other Offer types are passed
                        // over but still counted.
                        if (offer instanceof Property) {
                            Property p = (Property) offer;
                            try {
                                propertyDAO.recreateProperty(p);
                            } catch (PlatformException e) {
                                e.printStackTrace();
                                error = e;
                            }
                        }
                        monitor.worked(1);
                    }

                    try {
                        // A failure to record the statistic is printed and swallowed, so it cannot
                        // change the job's result.
                        Platform5000UI.getDefault().getUsageStatsDAO().put("property_renum");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The list is refreshed once, after all offers. The job ends with an error,
                    // which is shown to the user, if any renumbering failed.
                    RefreshListHandler.refresh(part);
                    // For example, with 3 offers where the second fails, the first and third are
                    // renumbered, the list is refreshed, and the job ends with ERROR carrying the
                    // second offer's exception.
                    if (error != null)
                        return new Status(IStatus.ERROR, "com.seldafen.agencja3000.core.pro", "Nie udało się przenumerować wszystkich ofert", error);
                    return Status.OK_STATUS;
                }
            };
            recreate.schedule();

        }

        return null;
    }

}
