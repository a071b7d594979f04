/*
 * Stand-in for org.eclipse.nebula.widgets.datechooser.DateChooserCombo (Nebula DateChooser), which no
 * registry serves: a text field with a drop-down calendar that may also hold no date. Written from what
 * the callers in this repository use.
 */
package org.eclipse.nebula.widgets.datechooser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Date field: a text and an arrow button that opens a calendar. A new field is empty and
 * getValue() returns null; setValue(null) empties it. Dates are shown as yyyy-MM-dd; typed dates
 * are read as yyyy-MM-dd or dd-MM-yyyy ('.' and '/' also separate). A user change of the value
 * (typing a valid date, emptying the text, picking a day) fires, in this order, SWT.Verify,
 * SWT.Selection and SWT.Modify with the new value already in place. setValue fires nothing.
 */
public class DateChooserCombo extends Composite {

	private static final String DISPLAY_FORMAT = "yyyy-MM-dd";

	private static final Pattern YEAR_FIRST = Pattern.compile("(\\d{4})[-./](\\d{1,2})[-./](\\d{1,2})");

	private static final Pattern DAY_FIRST = Pattern.compile("(\\d{1,2})[-./](\\d{1,2})[-./](\\d{4})");

	private Text text;

	private Button button;

	private Shell popup;

	private DateTime calendar;

	private Date value;

	private boolean editable = true;

	/** true while the text is filled from the value, so that its Modify is not read as typing */
	private boolean settingText = false;

	/** true between MouseDown and MouseUp on the calendar: only a click on a day picks it */
	private boolean calendarMouseDown = false;

	/** the month shown changed during the current click */
	private boolean browsedDuringClick = false;

	/** closes the calendar on a mouse press anywhere outside it */
	private Listener outsideClick;

	/** closes the calendar when the window loses the focus */
	private Listener shellDeactivated;

	/** the press that closed the calendar was on the button, whose release must not reopen it */
	private boolean closedByButton = false;

	private int shownYear;

	private int shownMonth;

	public DateChooserCombo(Composite parent, int style) {
		super(parent, style & SWT.BORDER);

		GridLayout layout = new GridLayout(2, false);
		// FormToolkit.paintBordersFor draws a flat border one pixel around the text.
		layout.marginWidth = layout.marginHeight = (style & SWT.FLAT) != 0 ? 1 : 0;
		layout.horizontalSpacing = 1;
		setLayout(layout);

		text = new Text(this, SWT.SINGLE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		GC gc = new GC(text);
		gd.widthHint = gc.textExtent("00-00-0000").x + 6;
		gc.dispose();
		text.setLayoutData(gd);

		button = new Button(this, SWT.ARROW | SWT.DOWN);
		// As high as the text, so that the field is no taller than a text field.
		int h = text.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		GridData bd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		bd.widthHint = h;
		bd.heightHint = h;
		button.setLayoutData(bd);

		text.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				if (!settingText) {
					textEdited();
				}
			}
		});
		text.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				// Text that is no valid date gives way to the value again.
				showValue();
			}
		});
		// The calendar shell cannot take the keyboard, so the text keeps it and steers the
		// calendar: arrows move the day, Return picks it, Escape closes.
		text.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				if (event.keyCode == SWT.ARROW_DOWN && (event.stateMask & SWT.ALT) != 0) {
					if (isPopupOpen()) {
						closePopup(false);
					} else {
						openPopup();
					}
				} else if (isPopupOpen()) {
					int days = 0;
					switch (event.keyCode) {
					case SWT.ARROW_LEFT:
						days = -1;
						break;
					case SWT.ARROW_RIGHT:
						days = 1;
						break;
					case SWT.ARROW_UP:
						days = -7;
						break;
					case SWT.ARROW_DOWN:
						days = 7;
						break;
					}
					if (days != 0) {
						event.doit = false;
						moveDay(days);
					}
				}
			}
		});
		text.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				// Return and Escape go to an open calendar, not to the dialog; Tab leaves it.
				if (!isPopupOpen()) {
					return;
				}
				if (event.detail == SWT.TRAVERSE_RETURN) {
					event.doit = false;
					pick();
				} else if (event.detail == SWT.TRAVERSE_ESCAPE) {
					event.doit = false;
					closePopup(false);
				} else if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					closePopup(false);
				}
			}
		});
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (closedByButton) {
					closedByButton = false;
				} else {
					openPopup();
				}
			}
		});
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				closePopup(false);
			}
		});
	}

	public Date getValue() {
		return value;
	}

	public void setValue(Date date) {
		value = date;
		showValue();
		if (isPopupOpen()) {
			closePopup(false);
		}
	}

	public void addVerifyListener(VerifyListener listener) {
		checkWidget();
		addTypedListener(listener, SWT.Verify);
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	/**
	 * Focus belongs to the inner text, so focus listeners get the text's events.
	 */
	@Override
	public void addFocusListener(FocusListener listener) {
		checkWidget();
		text.addFocusListener(listener);
	}

	@Override
	public void removeFocusListener(FocusListener listener) {
		checkWidget();
		text.removeFocusListener(listener);
	}

	/**
	 * false: the text cannot be typed in and the calendar does not open.
	 */
	public void setEditable(boolean editable) {
		checkWidget();
		this.editable = editable;
		text.setEditable(editable);
		button.setEnabled(editable && isEnabled());
		if (!editable) {
			closePopup(false);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		button.setEnabled(enabled && editable);
		if (!enabled) {
			closePopup(false);
		}
	}

	/**
	 * Never narrower than a whole date: the callers' width hints (70-90 px) leave too little room
	 * beside the button for the text's own padding.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		if (wHint != SWT.DEFAULT) {
			size.x = Math.max(size.x, super.computeSize(SWT.DEFAULT, hHint, changed).x);
		}
		return size;
	}

	@Override
	public boolean setFocus() {
		checkWidget();
		return text.setFocus();
	}

	private void showValue() {
		if (text.isDisposed()) {
			return;
		}
		String s = value == null ? "" : new SimpleDateFormat(DISPLAY_FORMAT).format(value);
		if (s.equals(text.getText())) {
			return;
		}
		settingText = true;
		try {
			text.setText(s);
		} finally {
			settingText = false;
		}
	}

	private void textEdited() {
		String s = text.getText().trim();
		if (s.length() == 0) {
			changeValue(null, false);
			return;
		}
		Matcher m = YEAR_FIRST.matcher(s);
		Date date = null;
		if (m.matches()) {
			date = toDate(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		} else {
			m = DAY_FIRST.matcher(s);
			if (m.matches()) {
				date = toDate(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
			}
		}
		// Unfinished or wrong text leaves the value as it was.
		if (date != null) {
			changeValue(date, false);
		}
	}

	/**
	 * The day given, at the time of day of the current value (midnight when there is none); null
	 * for a day that does not exist, e.g. 2007-02-30.
	 */
	private Date toDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		if (value != null) {
			c.setTime(value);
		} else {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		c.setLenient(false);
		c.set(year, month - 1, day);
		try {
			return c.getTime();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private void changeValue(Date date, boolean show) {
		if (date == null ? value == null : date.equals(value)) {
			return;
		}
		value = date;
		if (show) {
			showValue();
		}

		Event verify = new Event();
		verify.text = text.getText();
		verify.doit = true;
		notifyListeners(SWT.Verify, verify);
		if (isDisposed()) {
			return;
		}
		notifyListeners(SWT.Selection, new Event());
		if (isDisposed()) {
			return;
		}
		notifyListeners(SWT.Modify, new Event());
	}

	private void openPopup() {
		if (!editable || !isEnabled() || isPopupOpen()) {
			return;
		}
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		calendar = new DateTime(popup, SWT.CALENDAR);

		Calendar c = Calendar.getInstance();
		if (value != null) {
			c.setTime(value);
		}
		calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		shownYear = calendar.getYear();
		shownMonth = calendar.getMonth();
		calendarMouseDown = false;

		calendar.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				calendarMouseDown = event.button == 1;
				browsedDuringClick = false;
			}
		});
		calendar.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				boolean click = calendarMouseDown && !browsedDuringClick;
				calendarMouseDown = false;
				// DateTime reports no selection for a click on the day already selected (e.g.
				// today in an empty field), so a click below the heading that changed nothing picks
				// the selected day.
				if (click && calendar != null && event.y >= calendar.getSize().y * 3 / 10) {
					pick();
				}
			}
		});
		calendar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// A change of month or year is browsing; a click on a day of the shown month
				// picks it.
				if (calendar.getYear() != shownYear || calendar.getMonth() != shownMonth) {
					shownYear = calendar.getYear();
					shownMonth = calendar.getMonth();
					browsedDuringClick = true;
				} else if (calendarMouseDown) {
					pick();
				}
			}
		});
		calendar.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				pick();
			}
		});

		Point size = popup.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point below = toDisplay(0, getSize().y);
		Rectangle area = getMonitor().getClientArea();
		int x = Math.max(area.x, Math.min(below.x, area.x + area.width - size.x));
		int y = below.y;
		if (y + size.y > area.y + area.height) {
			y = toDisplay(0, 0).y - size.y;
		}
		popup.setBounds(x, y, size.x, size.y);
		// The calendar closes on a press outside it and when the window loses the focus.
		outsideClick = new Listener() {
			public void handleEvent(Event event) {
				if (popup == null || popup.isDisposed()) {
					return;
				}
				if (!(event.widget instanceof Control)
						|| ((Control) event.widget).getShell() != popup) {
					closedByButton = event.widget == button;
					closePopup(false);
				}
			}
		};
		getDisplay().addFilter(SWT.MouseDown, outsideClick);
		shellDeactivated = new Listener() {
			public void handleEvent(Event event) {
				closePopup(false);
			}
		};
		getShell().addListener(SWT.Deactivate, shellDeactivated);
		// Shown without activation: the text keeps the keyboard.
		popup.setVisible(true);
		text.setFocus();
	}

	private boolean isPopupOpen() {
		return popup != null && !popup.isDisposed();
	}

	private void moveDay(int days) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		c.add(Calendar.DAY_OF_MONTH, days);
		calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		shownYear = calendar.getYear();
		shownMonth = calendar.getMonth();
	}

	private void pick() {
		if (calendar == null || calendar.isDisposed()) {
			return;
		}
		Date date = toDate(calendar.getYear(), calendar.getMonth() + 1, calendar.getDay());
		closePopup(true);
		if (date != null) {
			changeValue(date, true);
		}
	}

	private void closePopup(boolean focusText) {
		if (outsideClick != null) {
			getDisplay().removeFilter(SWT.MouseDown, outsideClick);
			outsideClick = null;
		}
		if (shellDeactivated != null) {
			if (!getShell().isDisposed()) {
				getShell().removeListener(SWT.Deactivate, shellDeactivated);
			}
			shellDeactivated = null;
		}
		if (popup != null && !popup.isDisposed()) {
			popup.dispose();
		}
		popup = null;
		calendar = null;
		if (focusText && !text.isDisposed()) {
			text.setFocus();
		}
	}

}
