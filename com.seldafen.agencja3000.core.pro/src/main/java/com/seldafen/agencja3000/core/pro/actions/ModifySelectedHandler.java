/*
 * Applies one field change to all offers or requests checked in the active offer list. execute
 * refuses in offline mode and warns when nothing is checked. It lets ModifySelectedDialog choose
 * the field and value, then hands the array of checked items to a ModifySelectedJob. A listener on
 * that job refreshes both list views when the job ends. When the job collected error messages, the
 * listener also shows them in a list dialog.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.agencja3000.common.ui.views.RequestListView;
import com.seldafen.agencja3000.core.pro.dialogs.ModifySelectedDialog;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ModifySelectedHandler extends AbstractHandler {

    /**
     * This kind code is given to ModifySelectedDialog and ModifySelectedJob. In the job it only
     * chooses between offer and request wording, because each item is dispatched by its own class.
     */
    public static final int MOD_PROPERY = 1;

    public static final int MOD_REQUEST = 2;

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (Platform5000UI.getDefault().isOffline()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym",
                    "Modyfikacja danych nie jest możliwa w trybie awaryjnym.");
            return null;
        }
        final IWorkbenchPart part = HandlerUtil.getActivePart(event);
        if (part instanceof OfferListView) {
            List<Offer> offers = ((OfferListView) part).getChecked();
            // Only the property and request list views get a warning. Any other OfferListView with
            // nothing checked just ends the command.
            if ((offers == null) || (offers.size() == 0)) {
                if (part instanceof PropertyListView) {
                    MessageDialog.openWarning(part.getSite().getShell(), "Nie zaznaczyłeś ofert",
                            "Nie zaznaczyłeś ofert, które chcesz modyfikować!");
                } else if (part instanceof RequestListView) {
                    MessageDialog.openWarning(part.getSite().getShell(), "Nie zaznaczyłeś poszukujących",
                            "Nie zaznaczyłeś poszukujących, które chcesz modyfikować!");
                }
                return null;
            }
            int modifyType = MOD_PROPERY;
            // The kind comes from the first checked item only. For example, three checked requests
            // give MOD_REQUEST, and the job still dispatches every item by its own class.
            if (offers.get(0) instanceof Request)
                modifyType = MOD_REQUEST;
            ModifySelectedDialog dialog = new ModifySelectedDialog(part.getSite().getShell(), offers, modifyType);
            // A cancelled dialog or a null new value leaves everything untouched and schedules no
            // job.
            if ((dialog.open() == Window.OK) && (dialog.getNewValue() != null)) {
                Job j = new ModifySelectedJob(offers.toArray(new Offer[offers.size()]), dialog.getEditedField(), dialog.getNewValue(),
                        dialog.getNewBooleanValue(), modifyType);
                j.addJobChangeListener(new JobChangeAdapter() {

                    @Override
                    public void done(IJobChangeEvent event) {
                        // done runs on a job thread after run has returned, so the error list is
                        // complete here. The UI work is passed to the display with asyncExec.
                        if (event.getJob() instanceof ModifySelectedJob) {
                            final ModifySelectedJob j = (ModifySelectedJob) event.getJob();
                            Display.getDefault().asyncExec(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // short delay before refreshing the lists
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Both lists are refreshed, whichever kind was modified.
                                    RefreshListHandler.refresh("com.seldafen.agencja3000.property.list");
                                    RefreshListHandler.refresh("com.seldafen.agencja3000.request.list");
                                }
                            });
                            // Errors include informational notes, for example a street removed
                            // after a location change, so this dialog can appear even when every
                            // item was saved.
                            if (j.getErrorList().size() > 0) {
                                Display.getDefault().asyncExec(new Runnable() {

                                    @Override
                                    public void run() {
                                        ListSelectionDialog lsd = new ListSelectionDialog(Display.getDefault().getActiveShell(), j
                                                .getErrorList(), 0);
                                        lsd.setTitle("Przy modyfikacji wystąpiły błędy: ");
                                        lsd.setSize(640, 480);
                                        lsd.open();
                                    }
                                });
                            }
                        }
                    }
                });
                // The listener is added before schedule so it cannot miss the job's end.
                j.schedule();
            }
        }
        return null;
    }
}
