/*
 * Runs the investment synchronisation as a background job when the investment list view is active.
 * Offline mode stops it with a warning before the active part is even looked at, and for any other
 * part the command does nothing. The job calls the investment manager's sync and reports success
 * or failure in a UI-thread dialog. It then refreshes the part whatever the outcome.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.core.pro.views.InvestmentListView;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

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
 * Sync investment data
 * 
 */
public class InvestmentSyncHandler extends AbstractHandler implements IHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (Platform5000UI.getDefault().isOffline()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym",
                    "Synchronizacja inwestycji nie jest możliwa w trybie awaryjnym.");
            return null;
        }
        final IWorkbenchPart part = HandlerUtil.getActivePart(event);
        if (part instanceof InvestmentListView) {
            // The instance initializer marks the job as user-started, so the platform shows its
            // progress to the user, and gives it interactive priority.
            Job syncJob = new Job("Synchronizacja inwestycji") {
                {
                    setUser(true);
                    setPriority(Job.INTERACTIVE);
                }

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // UNKNOWN total work shows an indeterminate progress bar; no worked calls
                    // follow.
                    monitor.beginTask("Synchronizacja inwestycji", IProgressMonitor.UNKNOWN);
                    try {
                        Platform5000UI.getDefault().getInvestmentManager().sync(true);
                        // syncExec keeps the job waiting until the user closes the dialog, so the
                        // refresh below happens only after that.
                        Display.getDefault().syncExec(new Runnable() {

                            @Override
                            public void run() {
                                MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Synchronizacja inwestycji",
                                        "Inwestycje zostały zsynchronizowane.");
                            }
                        });
                    } catch (PlatformException e) {
                        e.printStackTrace();
                        Display.getDefault().syncExec(new Runnable() {

                            @Override
                            public void run() {
                                MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Synchronizacja inwestycji",
                                        "Synchronizacja inwestycji nie powiodła się.");
                            }
                        });
                    }
                    // This is reached on success and on failure alike. OK_STATUS is returned in
                    // both cases because a failure was already shown in its own dialog.
                    monitor.done();
                    RefreshListHandler.refresh(part);
                    return Status.OK_STATUS;
                }
            };
            syncJob.schedule();
        }
        return null;
    }

}
