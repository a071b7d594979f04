/*
 * A date and time editor made of a date combo, read-only hour and minute combos and a clear
 * button. A change in any of them makes updateDate rebuild the date field from the three controls
 * and fire SWT.Modify on this composite. setDate works the other way and writes a date into the
 * controls. Minutes are listed in steps of five unless the picker is built with fullMinutes, which
 * lists all sixty.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MDateTimePicker extends Composite {

	private Date date;

	private DateChooserCombo fDate;

	private Combo fHour, fMinute;

	/**
	 * Chooses the minute list in createControls and resetFields; a later setFullMinutes has an
	 * effect only when resetFields runs.
	 */
	private boolean fullMinutes = false;

	public MDateTimePicker(Composite parent, boolean fullMinutes) {
		super(parent, SWT.NONE);
		this.fullMinutes = fullMinutes;
		createControls();
	}

	public MDateTimePicker(Composite parent) {
		super(parent, SWT.NONE);
		createControls();
	}

	private void createControls() {

		GridLayout gl = new GridLayout(4, false);
		gl.marginRight = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginTop = 1;
		gl.marginLeft = 1;
		gl.marginBottom = 1;

		GridData gd;

		setLayout(gl);

		fDate = MFormUtils.getToolkit().createDateCombo(this);

		// szerokość ogranicza

		gd = new GridData();
		gd.widthHint = 90;
		fDate.setLayoutData(gd);

		fHour = MFormUtils.getToolkit().createCombo(this, SWT.READ_ONLY);
		fMinute = MFormUtils.getToolkit().createCombo(this, SWT.READ_ONLY);

		Button b = new Button(this, SWT.PUSH);
		b.setText("Usuń");

		b.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Clearing goes through setDate so the controls are emptied too; listeners are
				// then told of the change.
				setDate(null);
				notifyListeners(SWT.Modify, new Event());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		fillHours();

		if (isFullMinutes()) {
			fillFullMinutes();
		} else {
			fillMinutes();
		}

		fDate.addListener(SWT.Modify, new Listener() {

			public void handleEvent(Event event) {
				updateDate();
			}
		});

		SelectionListener listener = new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				updateDate();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		fHour.addSelectionListener(listener);
		fMinute.addSelectionListener(listener);

	}

	/**
	 * Getter.
	 * 
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Setter.
	 * 
	 * @param date
	 *            the date to set
	 */
	public void setDate(Date date) {
		this.date = date;

		updateControl();
	}

	private void updateControl() {

		if (date != null) {

			Calendar c = Calendar.getInstance();
			c.setTime(date);

			int h = c.get(Calendar.HOUR_OF_DAY);
			int m = c.get(Calendar.MINUTE);

			// Two-digit text so it matches the list items, e.g. 7 becomes "07". A read-only combo
			// takes only text that matches an item, so a minute missing from the list is rounded
			// down to the 5-minute step.
			if (fMinute.indexOf(m < 10 ? "0" + m : m + "") < 0) {
				// e.g. 37 is not listed, 37 % 5 = 2, so 35 is shown.
				m -= m % 5;
			}
			if (h < 10) {

				fHour.setText("0" + h);

			} else {

				fHour.setText((h) + "");

			}

			if (m < 10) {

				fMinute.setText("0" + m);

			} else {

				fMinute.setText((m) + "");

			}

		} else {

			// With no date the hour and minute are cleared, so a day picked next gets midnight in
			// updateDate.
			fHour.deselectAll();
			fMinute.deselectAll();

		}

		fDate.setValue(date);
	}

	/**
	 * Starts from the chosen day at 00:00:00.000 and sets the hour, then the minute, from the
	 * combos; e.g. hour 09 and minute 30 give 09:30:00.000. An empty date combo gives null, and
	 * Modify fires in every case.
	 */
	protected void updateDate() {

		date = null;

		if (fDate.getValue() != null) {

			Calendar c = Calendar.getInstance();
			c.setTime(fDate.getValue());

			// domyslnie wyzeruj

			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);

			// po godzinie

			if (fHour.getText() != null && !"".equals(fHour.getText())) {

				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fHour.getText()));

				// A minute without an hour is ignored, leaving the time at midnight.
				if (fMinute.getText() != null && !"".equals(fMinute.getText())) {
					c.set(Calendar.MINUTE, Integer.parseInt(fMinute.getText()));
				}

			}

			date = c.getTime();

		}

		notifyListeners(SWT.Modify, new Event());

	}

	/**
	 * Items "00" to "23", two digits each so that updateControl's padded text matches an item.
	 */
	public void fillHours() {

		String[] items = new String[24];

		for (int i = 0, j = items.length; i < j; i++) {
			if (i < 10) {
				items[i] = "0" + i;
			} else {
				items[i] = i + "";
			}

		}

		fHour.setItems(items);

	}

	/**
	 * Twelve items "00" to "55" in steps of 5: k holds the minute value and i the array position.
	 */
	public void fillMinutes() {

		String[] items = new String[12];

		int k = 0;

		for (int i = 0, j = items.length; i < j; i++) {

			if (k < 10) {
				items[i] = "0" + k;
			} else {
				items[i] = k + "";
			}

			k += 5;

		}

		fMinute.setItems(items);

	}

	public void fillFullMinutes() {

		String[] items = new String[60];

		for (int i = 0, j = items.length; i < j; i++) {
			if (i < 10) {
				items[i] = "0" + i;
			} else {
				items[i] = i + "";
			}

		}

		fMinute.setItems(items);

	}

	public boolean isFullMinutes() {
		return fullMinutes;
	}

	public void setFullMinutes(boolean fullMinutes) {
		this.fullMinutes = fullMinutes;
	}

	/**
	 * Rebuilds both lists and picks the minute list from the current fullMinutes flag; this is how
	 * a setFullMinutes change reaches the minute combo.
	 */
	public void resetFields() {

		fillHours();
		if (isFullMinutes()) {
			fillFullMinutes();
		} else {
			fillMinutes();
		}
	}

}
