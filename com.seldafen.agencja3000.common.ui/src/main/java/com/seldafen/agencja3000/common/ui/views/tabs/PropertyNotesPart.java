/*
 * Builds a notes tab that holds a single multi-line notes field, with no label, filling the whole
 * tab; isShowTab always offers the tab.
 */
package com.seldafen.agencja3000.common.ui.views.tabs;

import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.EditFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PropertyNotesPart extends PropertyEditPart {

    @Override public void createTabControl(IEditorView editor, Composite parent) {
        super.createTabControl(editor, parent);

        Composite client = parent;
        client.setLayoutData(new GridData(GridData.FILL_BOTH));
        client.setLayout(new GridLayout(1, false));

        try {
            // The label is excluded from layout so the text area takes the full width; editable
            // forms get a 128-pixel height hint, and read-only forms use the default height.
            IEditField editField = this.createField(client, "notes", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
            ((EditFieldBase) editField).getLabel().setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
            ((EditFieldBase) editField).getLayoutControl()
                    .setLayoutData(
                            GridDataFactory
                                    .fillDefaults()
                                    .grab(true, true)
                                    .hint(SWT.DEFAULT, editor.isReadOnly() ? SWT.DEFAULT : 128)
                                    .create());
            editor.getToolkit().adapt(client);
        } catch (FieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFocus() {
        // Taking focus only lays out the form again.
        layoutForm();
    }

    public boolean isShowTab(IEditorView editor) {
        return true;
    }

}
