/*
 * Wizard page for picking a customer through a search composite, shared by the property and
 * request customer-switch wizards. Each constructor stores only its own wizard and leaves the
 * other reference null, and the stored wizard supplies the page title. The page becomes complete
 * only once the search composite reports a selected customer, which lets the owning wizard's
 * canFinish enable Finish.
 */
package com.seldafen.agencja3000.core.pro.wizards;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.toolkit.ui.SearchCustomerComposite;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class CustomerChangePage extends WizardPage {

    /**
     * Null until the search reports a selection; the owning wizard reads it through getCustomer on
     * finish.
     */
    private Customer selectedCustomer = null;
    private SearchCustomerComposite searchComposite;
    private PropertyCustomerSwitchWizard propertyCustomerSwitchWizard;
    private RequestCustomerSwitchWizard requestCustomerSwitchWizard;

    /**
     * @param propertyCustomerSwitchWizard
     *            PropertyCustomerSwitchWizard
     */
    public CustomerChangePage(
            PropertyCustomerSwitchWizard propertyCustomerSwitchWizard) {
        super("changeCustomer");
        setTitle("Zmień kontrahenta");
        setDescription("Wybierz kontrahenta którego chcesz przypisać do oferty");
        // Starts incomplete so Finish stays disabled until a customer is chosen.
        setPageComplete(false);
        this.propertyCustomerSwitchWizard = propertyCustomerSwitchWizard;
    }

    /**
     * @param requestCustomerSwitchWizard
     *            RequestCustomerSwitchWizard
     */
    public CustomerChangePage(
            RequestCustomerSwitchWizard requestCustomerSwitchWizard) {
        super("changeCustomer");
        setTitle("Zmień kontrahenta");
        setDescription("Wybierz kontrahenta którego chcesz przypisać do poszukującego");
        setPageComplete(false);
        this.requestCustomerSwitchWizard = requestCustomerSwitchWizard;
    }

    /** Update dialog content due to selection */
    private void updateDialog() {
        // Takes the window title of whichever wizard owns the page, then marks the page complete
        // only while a customer is selected, so clearing the search makes it incomplete again.
        if (getPropertyCustomerSwitchWizard() != null) {
            setTitle(getPropertyCustomerSwitchWizard().getWindowTitle());
        } else if (getRequestCustomerSwitchWizard() != null) {
            setTitle(getRequestCustomerSwitchWizard().getWindowTitle());
        }
        setPageComplete(selectedCustomer != null);
    }

    /**
     * Set focus on search composite
     */
    private void setFocus() {
        searchComposite.setFocus();
    }

    @Override
    public void createControl(Composite parent) {
        Composite client = new Composite(parent, SWT.NONE);
        client.setLayout(new GridLayout(1, false));

        searchComposite = new SearchCustomerComposite(client);
        // Every modification of the search field re-reads the selection, which may be null, and
        // refreshes the title and completeness.
        searchComposite.addListener(SWT.Modify, new Listener() {

            @Override
            public void handleEvent(Event event) {

                setCustomer(searchComposite.getSelected());
                updateDialog();
            }

        });

        setControl(client);

    }

    /**
     * @param selectedCustomer
     *            the selectedCustomer to set
     */
    public void setCustomer(Customer selectedCustomer) {
        this.selectedCustomer = selectedCustomer;
    }

    /**
     * @return the selectedCustomer
     */
    public Customer getCustomer() {
        return selectedCustomer;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // On each showing the title and completeness are refreshed and focus goes to the search
        // field; createControl must already have run, because searchComposite is used here.
        if (visible) {
            updateDialog();
            setFocus();
        }
    }

    /**
     * @return the propertyCustomerSwitchWizard
     */
    private PropertyCustomerSwitchWizard getPropertyCustomerSwitchWizard() {
        return propertyCustomerSwitchWizard;
    }

    /**
     * @return the requestCustomerSwitchWizard
     */
    public RequestCustomerSwitchWizard getRequestCustomerSwitchWizard() {
        return requestCustomerSwitchWizard;
    }

}
