/*
 * Filters by a true/false field through an MCheckBox that also allows a null, undecided state;
 * read-only mode shows a text label instead. createFilter calls fillFilter before adding the
 * selection listener, so loading the current criterion does not trigger update or fireModifyEvent.
 * update writes an equality criterion on the field's name only when the box holds a value. isEmpty
 * reports empty whenever the box is null or was never created.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.toolkit.forms.MCheckBox;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class BooleanSearchField extends FilterFieldBase {
	private MCheckBox fButton;
	private boolean lock = false;
	private MReadOnlyValue fBooleanRO;

	public BooleanSearchField(Composite parent, Field field) {
		super(parent, field);
	}

	public BooleanSearchField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}

	public BooleanSearchField(Composite parent, Field field, int style, boolean readOnly) {
		super(parent, field, style, readOnly);
	}

	@Override
	protected void createFilter(Composite parent) {
		if (isReadOnly()) {
            fBooleanRO = new MReadOnlyValue(parent);
            fillFilter();
		} else {
			fButton = new MCheckBox(parent, SWT.RIGHT);
			fButton.setAllowNull(true);
			fillFilter();
			fButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					update();
					fireModifyEvent();
				};
			});
		}
	}

	public void fillFilter() {
		lock = true;
		if (getCriteria() != null) {
			if (getCriteria().getValue() != null) {
				// The value is parsed from its string form, so only "true", in any letter case,
				// gives true, and every other text gives false.
				Boolean selected = new Boolean(getCriteria().getValue().toString());
				if (isReadOnly()) {
					// A true value shows "TAK" and a false value shows an empty label.
					fBooleanRO.setText(selected == null? "b/d": selected? "TAK": "");
				} else {
					fButton.setValue(selected);
				}
			}
		}
		lock = false;
	}

	public void update() {
		if (isReadOnly() || lock) {
			return;
		}
		if (fButton.getValue() != null) {
            setCriteria(Criteria.eq(getField().getName(), fButton.getValue()));
		}
	}

	@Override
	public boolean isEmpty() {
		return fButton == null || fButton.getValue() == null;
	}

}
