/*
 * A string preference field with a multi-line, scrollable text box. getTextControl(Composite)
 * creates the Text the first time it is called, with MULTI, border and both scroll styles.
 * doFillIntoGrid lets the box grow both ways and pins the label to the top left.
 */
package com.seldafen.platform3000.rcp.toolkit.pref.fields;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class MultipleStringFieldEditor extends StringFieldEditor {

	private Text textField;

	public MultipleStringFieldEditor(String name, String labelText,
			Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {		
		super.doFillIntoGrid(parent, numColumns);
		// The 128 by 128 pixel hint gives the box its starting size; grab lets it take any spare
		// space in the grid.
		getTextControl().setLayoutData(GridDataFactory.fillDefaults().hint(128, 128).grab(true, true).create());
		getLabelControl().setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
	}

	public Text getTextControl(Composite parent) {
		if (textField == null) {
			textField =  new Text(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			textField.setFont(parent.getFont());
		}
		textField.addDisposeListener(new DisposeListener() {
		
			@Override
			public void widgetDisposed(DisposeEvent event) {
				// Clearing the field on dispose lets a later call build a new widget instead of
				// returning a disposed one.
				textField = null;
				
			}
		});
		return textField;
	}
}
