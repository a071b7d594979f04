/*
 * Starts the customer-reassignment wizard for the request (searching client) open in a request
 * edit form. Checks run in a fixed order: the form is in edit mode, it has no unsaved changes, the
 * user holds REQUEST_CUSTOMER_SWITCH for the form's request, and the user confirms. The first
 * three checks report failure with an asynchronous error message, while a declined confirmation
 * stops silently.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.editors.RequestEditForm;
import com.seldafen.agencja3000.core.pro.wizards.RequestCustomerSwitchWizard;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Action dla zmiany kontrahenta dla poszukującego
 *
 *
 */
public class RequestCustomerSwitchAction extends Action implements Runnable {

    /**
     * The string equals the ID of the property customer switch action.
     */
    public static final String ID = "com.seldafen.agencja3000.changeCustomer";

    /**
     * The form supplies the request, its edit state and the shell for the confirmation; the wizard
     * receives the whole form.
     */
    private RequestEditForm form;

    public RequestCustomerSwitchAction(RequestEditForm form) {
        super();
        this.form = form;
        setText("Zmień kontrahenta");
    }

    @Override
    public void run() {
        if (form.isReadOnly()) {
            new ErrorMessage("Musisz być w trybie edycji poszukującego!").showAssync();
            return;
        }
        if (form.isDirty()) {
            new ErrorMessage("Musisz zapisać poszukującego przed zmianą kontrahenta!").showAssync();
            return;
        }
        // Permission is evaluated against this specific request object, so the outcome can differ
        // from one request to another.
        if (!Platform5000UI.can(ActivityList.REQUEST_CUSTOMER_SWITCH, form.getRequest())) {
            new ErrorMessage("Brak uprawnień do zmiany kontrahenta!").showAssync();
            return;
        }
        if (!MessageDialog.openConfirm(form.getSite().getShell(), "Zmiana kontrahenta", "Jesteś pewien, że chcesz zmienić kontrahenta przypisanego do tego poszukującego?")) {
            return;
        }

        // The wizard is parented on the display's active shell, not on the form's shell used for
        // the confirmation.
        new WizardDialog(Display.getDefault().getActiveShell(), new RequestCustomerSwitchWizard(form)).open();
    }
}
