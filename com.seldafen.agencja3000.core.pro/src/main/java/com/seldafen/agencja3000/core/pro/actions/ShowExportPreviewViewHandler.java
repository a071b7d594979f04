/*
 * Opens the export preview view in the active workbench page, but refuses with a warning while the
 * application is offline. A failure to create the view is not passed to the command framework; it
 * is shown to the user as an asynchronous error message with the exception attached.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Handler ktory pokazuje view z podgladem eksportu
 * 
 * 
 */
public class ShowExportPreviewViewHandler extends AbstractHandler {
    /**
     * The view opened below uses a different, longer id than this field.
     */
    public static String ID = "agencja3000.export.preview";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (Platform5000UI.getDefault().isOffline()) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym",
                    "Podgląd eksportowanych ofert nie jest możliwy w trybie awaryjnym.");
            return null;
        }

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            // showView opens the view, or brings it to the front if it is already open in the
            // page.
            page.showView("com.seldafen.agencja3000.export.preview.view");
        } catch (PartInitException e) {
            // The exception's message becomes the dialog text, and the command still returns null
            // normally.
            new ErrorMessage(e.getMessage(), e).showAssync();
        }

        return null;
    }
}
