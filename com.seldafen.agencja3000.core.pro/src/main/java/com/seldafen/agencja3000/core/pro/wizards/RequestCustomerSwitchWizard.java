/*
 * Reassigns the customer of the request shown in a request edit form through a single
 * customer-search page. On finish it checks the customer-switch right for that request, sets the
 * chosen customer, saves the request through the request DAO and refills the form with it.
 */
package com.seldafen.agencja3000.core.pro.wizards;

import com.seldafen.agencja3000.common.ui.editors.RequestEditForm;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import org.eclipse.jface.wizard.Wizard;

public class RequestCustomerSwitchWizard extends Wizard {

    private RequestEditForm form;
    private CustomerChangePage searchPage;

    public RequestCustomerSwitchWizard(RequestEditForm form) {
        super();
        this.form = form;
        setWindowTitle("Zmień kontrahenta przypisanego do poszukującego");

        setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/search_title.png"));

    }

    @Override
    public boolean canFinish() {
        // Finish is enabled once the search page holds a customer; searchPage exists only after
        // addPages.
        return searchPage.isPageComplete();
    }

    @Override
    public boolean performFinish() {

        // Each failed check returns false, which keeps the dialog open without a message.
        if (!Platform5000UI.can(ActivityList.REQUEST_CUSTOMER_SWITCH, form.getRequest())) {
            return false;
        }

        if (searchPage.getCustomer() == null || form.getRequest() == null) {
            return false;
        }

        try {
            Request r = form.getRequest();
            r.setCustomer(searchPage.getCustomer());
            Platform5000UI.getDefault().getRequestDAO().put(r);
            form.setRequest(r);
            form.fillForm();
            return true;

        } catch (PlatformException e) {
            // A save failure is printed and shown asynchronously, and the false below keeps the
            // dialog open.
            e.printStackTrace();
            new ErrorMessage(e.getMessage()).showAssync();
        }

        return false;
    }

    @Override
    public void addPages() {
        searchPage = new CustomerChangePage(this);
        addPage(searchPage);

    }

}
