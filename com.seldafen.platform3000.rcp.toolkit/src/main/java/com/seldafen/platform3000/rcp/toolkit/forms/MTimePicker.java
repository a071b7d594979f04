/*
 * A time picker made of two read-only combos, hour and minute, with a colon label between them.
 * Hours run 00 to 23. Minutes run either 00 to 59 or in five-minute steps 00 to 55, depending on
 * the fullMinutes flag, which is read when the minute combo is filled. A selection in either combo
 * is fired again as SWT.Modify on the picker itself, so callers listen in one place. The getters
 * return -1 for an empty combo, and the setters clear a combo when given an out-of-range value.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class MTimePicker extends Composite {

	private Combo fHour;
	private Combo fMinute;
	/**
	 * Chooses between 60 minute items and 12 five-minute items; setFullMinutes only changes this
	 * flag, and the combo keeps its old items until resetFields refills it.
	 */
	private boolean fullMinutes = false;

	public MTimePicker(Composite parent, boolean fullMinutes) {
		super(parent, SWT.NONE);
		this.fullMinutes = fullMinutes;
		createControls();
	}

	/**
	 * Leaves fullMinutes false, so the minutes come in five-minute steps.
	 */
	public MTimePicker(Composite parent) {
		super(parent, SWT.NONE);
		createControls();
	}

	public void resetFields() {
		fillHours();
		if (isFullMinutes())
			fillFullMinutes();
		else
			fillMinutes();
	}

	private void createControls() {
		GridLayout gl = new GridLayout(3, false);
		gl.marginRight = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginTop = 1;
		gl.marginLeft = 1;
		gl.marginBottom = 1;
		setLayout(gl);

		fHour = new Combo(this, SWT.READ_ONLY);
		fHour.addFocusListener(new FocusHandler(MFormUtils.getToolkit().getDefaultBackgroundColor(), MFormUtils
				.getToolkit().getDefaultFocusColor()));
		fillHours();
		fHour.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new Event carries no time data; listeners read getHour and getMinute
				// themselves.
				notifyListeners(SWT.Modify, new Event());
			}
		});
		Label l1 = new Label(this, SWT.NONE);
		l1.setText(":");
		fMinute = new Combo(this, SWT.READ_ONLY);
		fMinute.addFocusListener(new FocusHandler(MFormUtils.getToolkit().getDefaultBackgroundColor(), MFormUtils
				.getToolkit().getDefaultFocusColor()));
		if (isFullMinutes())
			fillFullMinutes();
		else
			fillMinutes();
		fMinute.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				notifyListeners(SWT.Modify, new Event());
			}
		});
	}

	public void fillHours() {
		String[] items = new String[24];
		for (int i = 0, j = items.length; i < j; i++)
			if (i < 10)
				items[i] = "0" + i;
			else
				items[i] = "" + i;
		fHour.setItems(items);
	}

	public void fillMinutes() {
		String[] items = new String[12];
		// k grows by 5 for each i, giving the items 00, 05, ... 55.
		for (int i = 0, j = items.length, k = 0; i < j; i++, k += 5)
			if (k < 10)
				items[i] = "0" + k;
			else
				items[i] = "" + k;
		fMinute.setItems(items);
	}

	public void fillFullMinutes() {
		String[] items = new String[60];
		for (int i = 0, j = items.length; i < j; i++)
			if (i < 10)
				items[i] = "0" + i;
			else
				items[i] = "" + i;
		fMinute.setItems(items);
	}

	public int getHour() {
		// -1 stands for no selection; it is not a valid hour.
		if ((fHour == null) || (fHour.getText() == null) || ("".equals(fHour.getText())))
			return -1;
		return Integer.parseInt(fHour.getText());
	}

	public void setHour(int hour) {
		// Any value outside 0..23, such as the -1 from getHour, clears the combo instead of
		// throwing.
		if ((fHour != null) && (hour >= 0) && (hour <= 23))
			if (hour < 10)
				fHour.setText("0" + hour);
			else
				fHour.setText("" + hour);
		else if (fHour != null)
			fHour.setText("");
	}

	public int getMinute() {
		if ((fMinute == null) || (fMinute.getText() == null) || ("".equals(fMinute.getText())))
			return -1;
		return Integer.parseInt(fMinute.getText());
	}

	public void setMinute(int minute) {
		if ((fMinute != null) && (minute >= 0) && (minute <= 59)) {
			if (!isFullMinutes()) {
				int j, k, i, matchMinute;
				
				// Stays 0 when no item is reached; that happens only for 58 and 59, because 58 <
				// 55+3 fails.
				matchMinute = 0;
				
				// round to the nearest 5-minute item
				for (i = 0, j = fMinute.getItems().length, k = 0; i < j; i++, k += 5) {
					if (minute == k) {
						matchMinute = k;
						break;
					}
					// Rounds to the nearest step: 12 < 10+3 picks 10, while 13 fails at k=10 and
					// picks 15 at k=15.
					if (minute < (k + 3)) {
						matchMinute = k;
						break;
					}
				}
				if (matchMinute < 10)
					fMinute.setText("0" + matchMinute);
				else
					fMinute.setText("" + matchMinute);
				// 58 and 59 became 00 above, so the hour is carried: 23 wraps to 0, and an empty
				// hour (-1) becomes 00.
				if (minute > 57) {
					int h = getHour();
					h++;
					if (h > 23)
						h = 0;
					setHour(h);
					
				}

			} else {
				// Full-minute mode shows the exact minute, zero-padded to match the items.
				if (minute < 10)
					fMinute.setText("0" + minute);
				else
					fMinute.setText("" + minute);
			}
		} else if (fMinute != null)
			fMinute.setText("");
	}

	public boolean isFullMinutes() {
		return fullMinutes;
	}

	public void setFullMinutes(boolean fullMinutes) {
		this.fullMinutes = fullMinutes;
	}

	public void setEditable(boolean editable) {
		fHour.setEnabled(editable);
		fMinute.setEnabled(editable);
	}

	/**
	 * True only when both combos are enabled.
	 */
	public boolean getEditable() {
		if (fHour.getEnabled() && fMinute.getEnabled())
			return true;
		return false;
	}

	/**
	 * Enables the combos as well as the composite, so getEditable follows this call.
	 */
	public void setEnabled(boolean enable) {
		fHour.setEnabled(enable);
		fMinute.setEnabled(enable);
		super.setEnabled(enable);
	}

	public boolean getEnabled() {
		return super.getEnabled();
	}

}
