/*
 * Reassigns the customer of the offer shown in a property edit form through a single
 * customer-search page. On finish it checks the customer-switch right for that offer, sets the
 * chosen customer, saves the offer through the property DAO and refills the form with it.
 */
package com.seldafen.agencja3000.core.pro.wizards;

import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import org.eclipse.jface.wizard.Wizard;

public class PropertyCustomerSwitchWizard extends Wizard {

    private PropertyEditForm form;
    private CustomerChangePage searchPage;

    public PropertyCustomerSwitchWizard(PropertyEditForm form) {
        super();
        this.form = form;
        setWindowTitle("Zmień kontrahenta przypisanego do oferty");

        setDefaultPageImageDescriptor(
                Platform5000UI.getSharedImageDescriptor("images/search_title.png"));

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
        if (!Platform5000UI.can(ActivityList.PROPERTY_CUSTOMER_SWITCH, form.getProperty())) {
            return false;
        }

        if (searchPage.getCustomer() == null || form.getProperty() == null) {
            return false;
        }

        try {
            Property p = form.getProperty();
            p.setCustomer(searchPage.getCustomer());
            Platform5000UI.getDefault().getPropertyDAO().put(p);
            form.setProperty(p);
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
