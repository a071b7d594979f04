/*
 * Lets the user pick a replacement street from a supplied list while a street is being removed, so
 * that offers and contractors can be moved to it. The chosen street is captured in okPressed,
 * which is reached through the OK button or a double-click on a row. The result is read afterwards
 * with getSelectedStreet. The cancel button, labelled as a skip, closes the dialog without a
 * choice.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Dialog zmiany ulicy dla kontrahentów i ofert
 */
public class StreetTransferDialog extends TitleAreaDialog {

    /**
     * Read only in createDialogArea, so setStreets changes the table only if it is called before
     * the dialog is created.
     */
    private List<Street> streets;
    private MTableViewer streetList;
    /**
     * Stays null unless the dialog closed through OK with a street selected, so a null result
     * after open means the user skipped.
     */
    private Street selectedStreet;

    public StreetTransferDialog(Shell parent, List<Street> streets) {
        super(parent);
        this.streets = streets;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Zmiana ulicy w ofertach i kontrahentach");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite body = (Composite) super.createDialogArea(parent);
        Composite client = new Composite(body, SWT.NONE);
        client.setLayoutData(new GridData(GridData.FILL_BOTH));
        client.setLayout(new GridLayout(1, false));

        Label lDesc = new Label(client, SWT.NONE);
        lDesc.setText("Wybierz ulicę, aby wstawić ją do ofert i kontrahentów w miejsce usuwanej ulicy\n"
                + "lub kliknij \"Pomiń\". Wymagane uprawnienia do modyfikacji ofert i kontrahentów.");

        streetList = new MTableViewer(client, SWT.BORDER);
        streetList.bindColumn(new ObjectDataBinding<Street>("Ulica", SWT.NONE) {
            @Override
            public Object getValue(Street item) {
                return item.getName();
            }
        });
        // A double-click goes through the same validation as the OK button, so double-clicking a
        // row selects it and closes the dialog.
        streetList.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                okPressed();
            }
        });

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        gd.heightHint = 150;
        streetList.getTable().setLayoutData(gd);

        // Keeps the single column as wide as the table's client area after every resize, so the
        // street names use the full width.
        streetList.getTable().addControlListener(new ControlAdapter() {

            public void controlResized(ControlEvent e) {
                if (e.widget instanceof Table) {
                    Table t = (Table) e.widget;
                    t.getColumn(0).setWidth(t.getClientArea().width);
                }
            }
        });

        streetList.setInput(streets);
        client.layout(true);

        return client;
    }

    @Override
    public void create() {
        super.create();
        setTitle("Zmiana ulicy w ofertach i kontrahentach");
        setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
        getShell().pack(true);
    }

    @Override
    protected void okPressed() {
        // Reset on each attempt; only a Street found as the first selected element is accepted.
        selectedStreet = null;
        IStructuredSelection selection = (IStructuredSelection) streetList.getSelection();
        if (selection.getFirstElement() instanceof Street) {
            selectedStreet = (Street) selection.getFirstElement();
        }
        // With nothing selected, a warning is shown and the method returns before super.okPressed,
        // so the dialog stays open.
        if (selectedStreet == null) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak ulicy",
                    "Musisz wybrać ulicę z listy!");
            return;
        }
        super.okPressed();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // The button keeps CANCEL_ID, so the dialog closes with a cancel return code and
        // getSelectedStreet stays null.
        createButton(parent, IDialogConstants.CANCEL_ID, "Pomiń", false);
    }

    /**
     * @return the streets
     */
    public List<Street> getStreets() {
        return streets;
    }

    /**
     * @param streets
     *            the streets to set
     */
    public void setStreets(List<Street> streets) {
        this.streets = streets;
    }

    public Street getSelectedStreet() {
        return selectedStreet;
    }
}
