/*
 * Edits a value as plain text, turning the bound object's value into a string with toString. In
 * read-only mode that string is shown as a label, and both the label and the control are left out
 * when the string is null or empty. Otherwise the string goes into a toolkit Text control whose
 * every change triggers fireModifyEvent. getValue and isEmpty read that Text control, so they
 * report null and empty when no control was made.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextEditField extends EditFieldBase {
	/**
	 * Protected, and null until createControl runs in edit mode; subclasses reach the widget
	 * through it.
	 */
	protected Text text;


	public TextEditField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}

	public TextEditField(Composite parent, Field field, Object object, int style) {
		super(parent, field, object, style);
	}

	public TextEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
		super(parent, field, object, style, readOnly);
	}

	@Override
	protected Control createLabel() {
		String value = getValueFromObject() != null ? getValueFromObject().toString(): null;
		if (isReadOnly() && (value == null || value.equals(""))) {
			return null;
		}
		return super.createLabel();
	}

	@Override
	public Control createControl(Composite parent) {
		String value = getValueFromObject() != null ? getValueFromObject().toString(): null;
		if (isReadOnly()) {
			if (value != null && !value.equals("")) {
				return new MReadOnlyValue(parent, value);
			}
			return null;
		}
		text = MFormUtils.getToolkit().createText(parent, value, getStyle());
		text.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				fireModifyEvent();
			}});
		return text;
	}

	@Override
	public Object getValue() {
		return text != null ? MFormUtils.getValue(text): null;
	}

	@Override
	public boolean isEmpty() {
		// Whitespace alone counts as empty: for example, "   " trims to length 0.
		return text == null || text.getText().trim().length() <= 0;
	}

}
