/*
 * Provides a wizard page with three labelled checkboxes, laid out in two columns, followed by a
 * wrapping description of the agency preferences. ImportOfertyNetWizard reads the checkbox states
 * directly from the public fields when the wizard finishes. A listener ties the overwrite-photos
 * box to the import-photos box.
 */
package com.seldafen.platform3000.importer.oferty.net;

import com.seldafen.platform3000.importer.core.PreferenceDescription;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ImportOfertyNetSettingsPage extends WizardPage {

    /**
     * Passed to WizardPage as the page name.
     */
    public static String ID = "importOfertyNetSettings";
    
    public Button overwritePropertiesBtn, importPhotosBtn, overwritePhotosBtn;

    public ImportOfertyNetSettingsPage() {
        super(ID);
        setTitle("Importuj dane z serwisu Oferty.net");
    }

    @Override
    public void createControl(Composite parent) {
        Composite client = new Composite(parent, SWT.NONE);
        
        client.setLayout(new GridLayout(2, false));
        
        new Label(client, SWT.NONE).setText("Nadpisz istniejące oferty:");
        overwritePropertiesBtn = new Button(client, SWT.CHECK);
        overwritePropertiesBtn.setSelection(true);
        
        new Label(client, SWT.NONE).setText("Importuj zdjęcia:");
        importPhotosBtn = new Button(client, SWT.CHECK);
        importPhotosBtn.setSelection(true);
        // The listener refers to overwritePhotosBtn, which is created below; this works because
        // the listener runs only on user clicks after createControl has returned. Re-checking the
        // import box enables overwrite again but leaves it unchecked.
        importPhotosBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (importPhotosBtn.getSelection()) {
                    overwritePhotosBtn.setEnabled(true);
                }
                else {
                    overwritePhotosBtn.setEnabled(false);
                    overwritePhotosBtn.setSelection(false);
                }
            }
        });
        
        new Label(client, SWT.NONE).setText("Nadpisz istniejące zdjęcia:");
        overwritePhotosBtn = new Button(client, SWT.CHECK);
        // All three boxes start checked, so by default the import overwrites existing offers and
        // photos.
        overwritePhotosBtn.setSelection(true);

        Label label = new Label(client, SWT.WRAP);
        label.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
        // The label spans both grid columns and grabs horizontal space so that the long text wraps
        // to the page width.
        label.setText(PreferenceDescription.getPreferenceDescription());

        setControl(client);
    }
}
