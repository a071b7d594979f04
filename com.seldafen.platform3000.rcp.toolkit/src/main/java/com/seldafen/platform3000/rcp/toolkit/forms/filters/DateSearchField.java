/*
 * Filters by a date range using two DateChooserCombo pickers labelled "od" and "do", plus an
 * MCheckBox for a linked boolean field when the field has one; read-only mode shows a single text
 * label instead. fillFilter reads the current criterion into the widgets under lock, choosing the
 * range, lower-bound or upper-bound form from the relation bits, or the flag form when the
 * criterion names the boolean field. Date selections reach update through this class acting as
 * SelectionListener. update then writes back either an equality criterion on the boolean field or
 * a between criterion on the date field, and recomputes the empty flag.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.forms.MCheckBox;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The class is itself the SelectionListener, so both pickers share one handler, which ignores
 * events raised while lock is set.
 */
public class DateSearchField extends FilterFieldBase implements SelectionListener {
	private DateChooserCombo from;
	private DateChooserCombo to;
	private boolean lock = false;
	private MReadOnlyValue fDateRO;
	private MCheckBox fButton;

	public DateSearchField(Composite parent, Field field) {
		super(parent, field);
	}

	public DateSearchField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}

	public DateSearchField(Composite parent, Field field, int style, boolean readOnly) {
		super(parent, field, style, readOnly);
	}

	@Override
	protected void createFilter(Composite parent) {
		if (isReadOnly()) {
			fDateRO = new MReadOnlyValue(parent);
			fillFilter();
		} else {
			// Five columns hold, in one row, the optional checkbox, the two labels and the two
			// pickers.
			parent.setLayout(new GridLayout(5, false));
			Label label;
			
			if (getField().hasBoolField()) {
				fButton = new MCheckBox(parent, SWT.CHECK);
				fButton.setAllowNull(true);
				fButton.addMouseListener(new MouseAdapter(){
					// Unchecking or clearing the box (value false or null) wipes both dates.
					// update then writes a flag criterion when the box is false, or a between
					// criterion with two null bounds when it is null. Checking the box leaves the
					// dates alone and fires nothing.
					public void mouseUp(MouseEvent e) {
						MCheckBox b = (MCheckBox) e.widget;
						if (b.getValue() == null || b.getValue() == false) {
							Date nullDate = null;
							from.setValue(nullDate);
							to.setValue(nullDate);
							update();
							fireModifyEvent();
						}
					}
				});
			}
			label = new Label(parent, SWT.NONE);
			label.setText("od ");
			from = new DateChooserCombo(parent, getStyle());
			from.setLayoutData(GridDataFactory.fillDefaults().hint(70, -1).grab(true, false).create());
			label = new Label(parent, SWT.NONE);
			label.setText(" do ");
			to = new DateChooserCombo(parent, getStyle());
			to.setLayoutData(GridDataFactory.fillDefaults().hint(70, -1).grab(true, false).create());
			// fillFilter runs under lock and before the selection listeners are added, so loading
			// the criterion does not rewrite it.
			fillFilter();
			from.addSelectionListener(this);
			to.addSelectionListener(this);
		}
	}

	public void fillFilter() {
		lock = true;
		Date nullDate;
		if (getCriteria() == null) {
			if (isReadOnly()) {
				fDateRO.setText("");
			} else {
				nullDate = null;
				from.setValue(nullDate);
				to.setValue(nullDate);
			}
			lock = false;
			return;
		}
		// The criterion's name decides where its value goes: the date field's own name carries
		// range data, and the boolean field's name carries the flag.
		if (getCriteria().getName().equals(getField().getName())) {
			// Relation bits are tested in the order BETWEEN, GREATER, LESS, and the first match
			// wins; for example, GREATER alone fills only the from picker.
			if ((getCriteria().getRelation() & Criteria.BETWEEN) > 0) {
				if (isReadOnly()) {
					String sFrom = "";
					// A failed date format leaves that bound as an empty string instead of
					// stopping the label; for example, a failed lower bound gives "od  do "
					// followed by the upper date.
					try {
						sFrom = DatePreference.getDefault().getDate(((Date)getCriteria().getRangeFrom()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					String sTo = "";
					try {
						sTo = DatePreference.getDefault().getDate(((Date)getCriteria().getRangeTo()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					fDateRO.setText("od "+sFrom+" do "+sTo);
				} else {
					if (fButton != null) {
						fButton.setValue(true);
					}
					from.setValue((Date) getCriteria().getRangeFrom());
					to.setValue((Date) getCriteria().getRangeTo());
				}
			} else if ((getCriteria().getRelation() & Criteria.GREATER) > 0) {
				if (isReadOnly()) {
					String sFrom = "";
					try {
						sFrom = DatePreference.getDefault().getDate(((Date)getCriteria().getValue()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					fDateRO.setText("od "+sFrom);
				} else {
					if (fButton != null) {
						fButton.setValue(true);
					}
					from.setValue((Date) getCriteria().getValue());
				}
			} else if ((getCriteria().getRelation() & Criteria.LESS) > 0) {
				if (isReadOnly()) {
					String sTo = "";
					try {
						sTo = DatePreference.getDefault().getDate(((Date)getCriteria().getValue()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					fDateRO.setText("do "+sTo);
				} else {
					// Unlike the range and lower-bound forms, this form does not tick the
					// checkbox.
					to.setValue((Date) getCriteria().getValue());
				}
			}
		} else if (getField().hasBoolField() && getCriteria().getName().equals(getField().getBoolField().getName())) {
			if (isReadOnly()) {
				fDateRO.setText(getCriteria().getValue() == null ?
						"b/d" :
						((Boolean) getCriteria().getValue()).booleanValue() ? "tak" : "nie");
			} else {
				fButton.setValue((Boolean) getCriteria().getValue());
			}
		}
		lock = false;
	}

	public void update() {
		if (isReadOnly() || lock) return;
		Criteria newCriteria;
		// If the control is already disposed, the pickers are not read and no criterion is
		// written.
		if (getControl().isDisposed()) return;
		// With a boolean field, cleared dates and a set checkbox give an equality criterion, for
		// example the flag equal to true. Any date set, or a checkbox holding null, gives a
		// between criterion whose missing bound stays null.
		if (getField().hasBoolField() &&
				from.getValue() == null &&	to.getValue() == null && fButton.getValue() != null) {
			newCriteria = Criteria.eq(getField().getBoolField().getName(), fButton.getValue());
			setCriteria(newCriteria);
		} else {
			newCriteria = Criteria.between(getField().getName(), from.getValue(), to.getValue());
			setCriteria(newCriteria);
		}
		// The filter is empty only when both dates are null and the checkbox, if present, also
		// holds null; a checkbox set to false alone still counts as a filter.
		setEmpty(from.getValue() == null &&
				to.getValue() == null && (!getField().hasBoolField() || fButton.getValue() == null));
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (isReadOnly() || lock) return;
		update();
		fireModifyEvent();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
