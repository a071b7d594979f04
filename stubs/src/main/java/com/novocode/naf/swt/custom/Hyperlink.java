/*
 * Stand-in for com.novocode.naf.swt.custom.Hyperlink (NAF, Novocode Application Framework), which no
 * registry serves: a self-drawn, underlined text link that reports clicks as selection. Written from
 * what the callers in this repository use.
 */
package com.novocode.naf.swt.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Plain text (no markup), drawn underlined in the foreground colour, which starts as the system
 * link colour. A click with the first button, or Return/Space while focused, calls widgetSelected
 * of the selection listeners. Any style bits are accepted; the whole area is painted, so
 * SWT.NO_BACKGROUND is fine. The preferred size is the size of the text.
 */
public class Hyperlink extends Canvas {

	private static final int MARGIN = 1;

	private String text = "";

	/** the first button went down inside the link and has not come up yet */
	private boolean armed = false;

	public Hyperlink(Composite parent, int style) {
		super(parent, style);
		setForeground(getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
		setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					paint(event.gc);
					break;
				case SWT.MouseDown:
					armed = event.button == 1;
					break;
				case SWT.MouseUp:
					if (armed && event.button == 1 && getClientArea().contains(event.x, event.y)) {
						armed = false;
						fireSelection(event.stateMask);
					}
					armed = false;
					break;
				case SWT.KeyDown:
					if (event.character == SWT.CR || event.character == ' ') {
						fireSelection(event.stateMask);
					}
					break;
				case SWT.Traverse:
					if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						event.doit = true;
					}
					break;
				case SWT.FocusIn:
				case SWT.FocusOut:
					redraw();
					break;
				}
			}
		};
		addListener(SWT.Paint, listener);
		addListener(SWT.MouseDown, listener);
		addListener(SWT.MouseUp, listener);
		addListener(SWT.KeyDown, listener);
		addListener(SWT.Traverse, listener);
		addListener(SWT.FocusIn, listener);
		addListener(SWT.FocusOut, listener);
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		redraw();
	}

	public String getText() {
		checkWidget();
		return text;
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		GC gc = new GC(this);
		gc.setFont(getFont());
		int lineHeight = gc.getFontMetrics().getHeight();
		String[] lines = lines();
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, gc.textExtent(lines[i]).x);
		}
		gc.dispose();
		width += 2 * MARGIN;
		int height = lines.length * lineHeight + 2 * MARGIN;
		if (wHint != SWT.DEFAULT) {
			width = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			height = hHint;
		}
		Rectangle trim = computeTrim(0, 0, width, height);
		return new Point(trim.width, trim.height);
	}

	private String[] lines() {
		return text.split("\r\n|\r|\n", -1);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(area);
		gc.setFont(getFont());
		gc.setForeground(getForeground());
		FontMetrics fm = gc.getFontMetrics();
		int lineHeight = fm.getHeight();
		int underline = fm.getLeading() + fm.getAscent() + 1;
		String[] lines = lines();
		for (int i = 0; i < lines.length; i++) {
			int y = MARGIN + i * lineHeight;
			gc.drawText(lines[i], MARGIN, y, SWT.DRAW_TAB | SWT.DRAW_TRANSPARENT);
			int w = gc.textExtent(lines[i], SWT.DRAW_TAB).x;
			if (w > 0) {
				gc.drawLine(MARGIN, y + underline, MARGIN + w - 1, y + underline);
			}
		}
		if (isFocusControl()) {
			gc.drawFocus(0, 0, area.width, area.height);
		}
	}

	private void fireSelection(int stateMask) {
		Event event = new Event();
		event.stateMask = stateMask;
		notifyListeners(SWT.Selection, event);
	}

}
