/*
 * Builds a property editor tab with an identification section, a contact-person section and a
 * customer display below them. If the pro feature is installed, a link opens an HTML dialog on a
 * web page; after each page load it runs a script that fills three inputs from the land register
 * number, hides one page element and focuses another. fillForm then applies the read and modify
 * permissions to the identification controls. The tab subscribes to platform events in its
 * constructor and unsubscribes in dispose. When an event arrives for the shown property's
 * customer, the tab reloads that customer on the UI thread and refreshes the display.
 */
package com.seldafen.agencja3000.common.ui.views.tabs;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.HtmlDialog;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.EditFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class PropertyIdentificationPart extends PropertyEditPart implements
        IEditorTab, IPlatformEventListener {

    /**
     * This is the identification section's client; fillForm needs it set, and hides all its
     * children when the user may not read identification data.
     */
    private Composite idClient;
    /**
     * Kept so the link's page-load handler can read the number typed in the editor; it is null
     * when createField filtered the field out.
     */
    private IEditField fLandRegisterNumber;
    /**
     * Shown in place of the identification controls when the read permission is missing.
     */
    private Label lNoPerms;

    private Composite contactClient;

    private CustomerDisplayPart customerDisplayPart;

    public PropertyIdentificationPart() {
        // The listener is registered at construction, before any widgets exist; dispose removes
        // it.
        Platform5000UI.getDefault().addPlatformEventListener(this);
    }

    // escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again: a'b becomes a\'b, while the reverse order would give a\\'b and end the string
        // early.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override public void createTabControl(final IEditorView editor, Composite parent) {
        super.createTabControl(editor, parent);

        // Both sections are created before the loop below, which gives every Section child of
        // parent the same layout.
        Section idSection = editor.getToolkit().createFormSection(parent, "Dane oferty", 1, false, false);
        Section contactSection = editor.getToolkit().createFormSection(parent, "Osoba kontaktowa oferty", 1, false, false);

        this.idClient = (Composite) idSection.getClient();
        this.contactClient = (Composite) contactSection.getClient();

        // Two columns with 7-pixel spacing and margins; equalWidth(false) lets each column size to
        // its content.
        GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults().numColumns(2).spacing(7, 7).margins(7, 7);

        for (Control control : parent.getChildren()) {
            if (control instanceof Section) {
                Section section = (Section) control;
                Composite client = (Composite) section.getClient();
                client.setLayout(layoutFactory.equalWidth(false).create());
                client.setLayoutData(GridDataFactory.fillDefaults().create());
            }
        }

        // A single try covers all identification fields, so a failure on one field skips the
        // remaining fields and the link, but the label and contact section below are still built.
        try {
            // idClient
            this.createField(idClient, "locationNo");
            this.createField(idClient, "apartmentNo");
            this.createField(idClient, "reachInfo");
            this.createField(idClient, "mainTenant");

            fLandRegisterNumber = this.createField(idClient, "landRegisterNumber");

            if (Platform5000UI.getDefault().isProInstalled()) {
                Link landRegisterLink = new Link(idClient, SWT.NONE);
                landRegisterLink.setText("<a>wyświetl księgę wieczystą</a>");
                landRegisterLink.addSelectionListener(new SelectionAdapter() {

                    @Override public void widgetSelected(SelectionEvent e) {
                        try {

                            // try to set the land register number on the login page
                            HtmlDialog d = new HtmlDialog(Display.getDefault().getActiveShell());
                            d.setWidth(850);
                            d.setHeight(525);
                            d.setShellTitle("Wyświetl księgę wieczystą");
                            d.setShellText("Wyświetl księgę wieczystą");
                            d.setUrl("http://ekw.ms.gov.pl");
                            d.create();
                            // The handler is registered before open, so it is in place when the
                            // dialog loads its page.
                            d.addProgressListener(new ProgressAdapter() {

                                @Override public void completed(ProgressEvent event) {
                                    String landRegisterNumber = null;
                                    // In a read-only editor the number comes from the stored
                                    // property; otherwise it comes from the field's current,
                                    // possibly unsaved, value.
                                    if (getEditor().isReadOnly() && getProperty() != null) {
                                        landRegisterNumber = getProperty().getLandRegisterNumber();
                                    } else if (fLandRegisterNumber != null && fLandRegisterNumber.getValue() != null) {
                                        landRegisterNumber = (String) fLandRegisterNumber.getValue();
                                    }

                                    StringBuffer command = new StringBuffer();

                                    if (landRegisterNumber != null) {
                                        // Inputs are filled only when the number has exactly three
                                        // slash-separated parts, for example 'X1/234/5' gives
                                        // 'X1', '234' and '5'; any other shape skips the filling,
                                        // but the rest of the script still runs.
                                        String[] parts = landRegisterNumber.split("/");
                                        if (parts.length == 3) {
                                            // Every element access is guarded by an existence
                                            // check, so the script does nothing on pages that lack
                                            // those elements.
                                            command.append("if (document.getElementById('id1')) {");
                                            command.append("document.getElementById('id1').value = '");
                                            command.append(escapeJs(parts[0]));
                                            command.append("';");
                                            command.append("document.getElementById('id2').value = '");
                                            command.append(escapeJs(parts[1]));
                                            command.append("';");
                                            command.append("document.getElementById('id3').value = '");
                                            command.append(escapeJs(parts[2]));
                                            command.append("';");
                                            command.append("}");
                                        }
                                    }

                                    command.append("if (document.getElementById('koniecPracyBtn')) {");
                                    command
                                            .append("document.getElementById('koniecPracyBtn').style.display = 'none';");
                                    command.append("}");

                                    command.append("if (document.getElementById('kod')) {");
                                    command.append("document.getElementById('kod').focus();");
                                    command.append("}");

                                    d.execute(command.toString());
                                }
                            });

                            d.open();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // The link spans both columns and sits at the bottom right.
                landRegisterLink.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).align(GridData.END, GridData.END)
                        .create());
            }

            EditFieldBase identifyDataNotesField = (EditFieldBase) this.createField(idClient, "identifyDataNotes", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);

            // Only editable forms give the notes box a 100-pixel height hint.
            if (!this.getEditor().isReadOnly()) {
                try {
                    Control layoutControl = identifyDataNotesField.getControl();
                    layoutControl.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 100).create());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The label is created after the fields; fillForm hides every child of the client, this
        // label included, and then shows or excludes it depending on permission.
        lNoPerms = getEditor().getToolkit().createLabel(idClient,
                "Brak uprawnień do odczytu danych identyfikacyjnych oferty!");
        lNoPerms.setVisible(false);

        try {

            // contactClient
            this.createField(contactClient, "contactPerson");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Toolkit adaptation runs after all fields exist, so every section client and its controls
        // get the form look and painted borders.
        for (Control control : parent.getChildren()) {
            if (control instanceof Section) {
                Section section = (Section) control;
                Composite client = (Composite) section.getClient();
                getToolkit().adapt(client);
                getToolkit().paintBordersFor(client);
            }
        }

        // Created after the sections, so it appears below them in parent's one-column layout.
        this.customerDisplayPart = new CustomerDisplayPart(parent, editor);

        parent.setEnabled(true);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        parent.setLayout(new GridLayout(1, false));

        // fillForm uses idClient, lNoPerms and customerDisplayPart, so it must run after all of
        // them are created.
        fillForm();
        layoutForm();
    }

    public void setFocus() {
        layoutForm();
    }

    private void fillForm() {
        // Does nothing when there is no property or before the identification client exists.
        if (this.getProperty() == null)
            return;
        if (this.idClient == null)
            return;

        boolean canReadId = Platform5000UI.can(ActivityList.PROPERTY_READ_ID, this.getProperty());
        boolean canModifyId = Platform5000UI.can(ActivityList.PROPERTY_MODIFY_ID, this.getProperty());

        // Without read permission, every identification control is hidden and excluded from
        // layout, so the section shrinks to the notice label.
        if (!canReadId) {
            for (Control control : idClient.getChildren()) {
                control.setVisible(false);
                control.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
            }
            lNoPerms.setVisible(true);
            lNoPerms.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
        } else {
            try {
                // With read permission the read activity is executed for the property; an
                // AuthorizationException from it is only printed, and the controls stay visible.
                Platform5000UI.exec(ActivityList.PROPERTY_READ_ID, this.getProperty());
            } catch (AuthorizationException e) {
                e.printStackTrace();
            }
            lNoPerms.setVisible(false);
            lNoPerms.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
        }

        for (Control control : idClient.getChildren()) {

            if (control instanceof Text) {
                Text text = (Text) control;
                // Text controls are enabled only when the user may modify identification data and
                // the editor is not read-only; other kinds of control keep their state.
                text.setEnabled(canModifyId ? (getEditor().isReadOnly() ? false : true) : false);
            }
        }

        customerDisplayPart.setCustomer(this.getProperty().getCustomer());
    }

    public boolean isShowTab(IEditorView editor) {
        // The tab is hidden only when the property has a customer and the user can neither read
        // that customer nor read the property's identification data; with no property or no
        // customer it is shown.
        if (this.getProperty() != null && this.getProperty().getCustomer() != null) {
            if (!Platform5000UI.can(ActivityList.CUSTOMER_READ, this.getProperty().getCustomer())
                    && !Platform5000UI.can(ActivityList.PROPERTY_READ_ID, this.getProperty()))
                return false;
        }
        return true;
    }

    public void onPlatformEvent(PlatformEvent event) {
        if (event instanceof CustomerEvent) {
            fireEvent((CustomerEvent) event);
        }
    }

    /**
     * Ignores events for any customer other than the one on the current property, and then does
     * the reload inside syncExec.
     */
    private void fireEvent(final CustomerEvent event) {
        if (this.getProperty() == null)
            return;

        if (this.getProperty().getCustomer() == null)
            return;

        if (this.getProperty().getCustomer().getId() != event.getCustomerId())
            return;

        // syncExec blocks the calling thread until the reload and redraw have finished on the UI
        // thread.
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
                Customer customer;
                try {
                    // The customer is fetched again by id and set on the property so the property
                    // and the display stay in step; a null result leaves both unchanged.
                    customer = Platform5000UI.getDefault().getCustomerDAO().getById(event.getCustomerId());
                    if (customer == null)
                        return;

                    getProperty().setCustomer(customer);

                    customerDisplayPart.setCustomer(customer);
                    layoutForm();

                } catch (PlatformException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void dispose() {
        // The event listener is removed before the base class disposes the tab.
        Platform5000UI.getDefault().removePlatformEventListener(this);
        super.dispose();
    }

}
