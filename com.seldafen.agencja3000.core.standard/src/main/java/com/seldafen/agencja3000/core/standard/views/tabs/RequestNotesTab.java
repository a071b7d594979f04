/*
 * A request editor tab holding one multi-line, wrapping, vertically scrolling edit field that
 * createField makes under the name "notes". The field's label is taken out of the layout, and the
 * text area grabs all the space in the tab. The tab is always shown.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.EditFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RequestNotesTab extends RequestEditPart
{

	public void createTabControl(IEditorView editor, Composite parent)
	{
		super.createTabControl(editor, parent);
		Composite client = parent;
		client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		client.setLayout(new GridLayout(1, false));
		try
		{
			IEditField editField = createField(client, "notes", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			((EditFieldBase) editField).getLabel().setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
			((EditFieldBase) editField).getLayoutControl().setLayoutData(
					GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, editor.isReadOnly() ? SWT.DEFAULT : 128).create());
			// adapt applies the editor toolkit's look to the client composite.
			editor.getToolkit().adapt(client);
		} catch (FieldException e)
		{
			// If field creation fails, the stack trace is printed and the tab is left without the
			// notes field.
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setFocus()
	{
		layoutForm();
	}
	public boolean isShowTab(IEditorView editor)
	{
		return true;
	}

}
