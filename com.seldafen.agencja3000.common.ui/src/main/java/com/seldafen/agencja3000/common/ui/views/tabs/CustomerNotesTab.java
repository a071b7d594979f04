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

/**
 * Tab holding a single multi-line "notes" field that fills the whole tab.
 */
public class CustomerNotesTab extends CustomerEditPart {
	@Override
	public void createTabControl(IEditorView editor, Composite parent) {
		super.createTabControl(editor, parent);
		
		// The parent itself is laid out; no child composite is created.
		Composite client = parent;
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(1, false));
		
		IEditField editField;
		try {
			// The field is cast to EditFieldBase. Its label is excluded from the grid, and its
			// height hint is 128 px when editable and SWT.DEFAULT when read-only. Any exception
			// ends in a catch and is only printed.
			editField = createField(client, "notes", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			
			((EditFieldBase) editField).getLabel().setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
			((EditFieldBase) editField).
			getLayoutControl().setLayoutData(GridDataFactory.
			fillDefaults().grab(true, true).
			hint(SWT.DEFAULT, editor.isReadOnly() ? SWT.DEFAULT : 128).create());
			
			editor.getToolkit().adapt(client);
		} catch (FieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Taking focus only lays out the form again.
	 */
	public void setFocus() {
		layoutForm();
	}
	
	/**
	 * Always shown.
	 */
	public boolean isShowTab(IEditorView editor) {
		return true;
	}
}
