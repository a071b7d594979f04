/*
 * Stand-in for com.novocode.naf.swt.custom.BalloonWindow (NAF, Novocode Application Framework), which no
 * registry serves: a top-level balloon tip with a title, a close button and a content composite.
 * Written from what the callers in this repository use.
 */
package com.novocode.naf.swt.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A shaped shell: a rounded body with a tip whose point is the location. The anchor says where the
 * tip sits: SWT.RIGHT|SWT.BOTTOM puts it at the bottom right, so the balloon extends up and to the
 * left of the location (the default is SWT.LEFT|SWT.TOP). SWT.TITLE shows the text as a bold title,
 * SWT.CLOSE a close button; SWT.ON_TOP and SWT.TOOL go to the shell. The contents keep the size
 * set on them before open(), or else take their preferred size.
 */
public class BalloonWindow {

	private static final int TIP_HEIGHT = 14;

	private static final int TIP_WIDTH = 14;

	private static final int RADIUS = 8;

	private static final int MARGIN = 6;

	private static final int SPACING = 4;

	private Shell shell;

	private Composite titleBar;

	private Label titleLabel;

	private Composite contents;

	private boolean titled;

	private Font boldFont;

	private Region region;

	private int[] outline;

	private int anchor = SWT.LEFT | SWT.TOP;

	private Point location;

	public BalloonWindow(Shell parent, int style) {
		int shellStyle = SWT.NO_TRIM | (style & (SWT.ON_TOP | SWT.TOOL));
		shell = parent != null ? new Shell(parent, shellStyle) : new Shell(Display.getDefault(), shellStyle);
		Display display = shell.getDisplay();
		shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		shell.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		if ((style & (SWT.TITLE | SWT.CLOSE)) != 0) {
			titleBar = new Composite(shell, SWT.NONE);
			GridLayout gl = new GridLayout(2, false);
			gl.marginWidth = gl.marginHeight = 0;
			titleBar.setLayout(gl);
			titleLabel = new Label(titleBar, SWT.NONE);
			titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			titled = (style & SWT.TITLE) != 0;
			if (titled) {
				FontData[] fd = titleLabel.getFont().getFontData();
				for (int i = 0; i < fd.length; i++) {
					fd[i].setStyle(fd[i].getStyle() | SWT.BOLD);
				}
				boldFont = new Font(display, fd);
				titleLabel.setFont(boldFont);
			}
			if ((style & SWT.CLOSE) != 0) {
				Label closeLabel = new Label(titleBar, SWT.NONE);
				closeLabel.setText("\u00d7");
				closeLabel.setToolTipText("Zamknij");
				closeLabel.setCursor(display.getSystemCursor(SWT.CURSOR_HAND));
				closeLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
				closeLabel.addListener(SWT.MouseUp, new Listener() {
					public void handleEvent(Event event) {
						close();
					}
				});
			}
		}
		contents = new Composite(shell, SWT.NONE);

		shell.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				if (outline != null) {
					event.gc.setForeground(shell.getForeground());
					event.gc.drawPolygon(outline);
				}
			}
		});
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if (boldFont != null) {
					boldFont.dispose();
				}
				if (region != null) {
					region.dispose();
				}
			}
		});
	}

	public void setText(String title) {
		if (shell.isDisposed()) {
			return;
		}
		shell.setText(title == null ? "" : title);
		if (titled) {
			titleLabel.setText(title == null ? "" : title);
		}
	}

	public void setAnchor(int anchor) {
		this.anchor = anchor;
		if (!shell.isDisposed() && shell.isVisible()) {
			place();
		}
	}

	public Composite getContents() {
		return contents;
	}

	/**
	 * The screen point the tip points at.
	 */
	public void setLocation(int x, int y) {
		location = new Point(x, y);
		if (!shell.isDisposed() && shell.isVisible()) {
			place();
		}
	}

	/**
	 * Shows the balloon and returns at once.
	 */
	public void open() {
		if (shell.isDisposed()) {
			return;
		}
		place();
		shell.setVisible(true);
	}

	/**
	 * Disposes the balloon; does nothing if it is already closed.
	 */
	public void close() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}

	private void place() {
		Point cs = contents.getSize();
		if (cs.x <= 0 || cs.y <= 0) {
			cs = contents.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		}
		Point ts = titleBar != null ? titleBar.computeSize(SWT.DEFAULT, SWT.DEFAULT) : new Point(0, 0);
		int width = Math.max(cs.x, ts.x) + 2 * MARGIN;
		width = Math.max(width, 2 * RADIUS + TIP_WIDTH + 2);
		int bodyHeight = MARGIN + (titleBar != null ? ts.y + SPACING : 0) + cs.y + MARGIN;
		int height = bodyHeight + TIP_HEIGHT;

		boolean top = (anchor & SWT.BOTTOM) == 0;
		boolean left = (anchor & SWT.RIGHT) == 0;
		int bodyY = top ? TIP_HEIGHT : 0;

		int y = bodyY + MARGIN;
		if (titleBar != null) {
			titleBar.setBounds(MARGIN, y, width - 2 * MARGIN, ts.y);
			y += ts.y + SPACING;
		}
		contents.setBounds(MARGIN, y, width - 2 * MARGIN, cs.y);

		outline = outline(width, bodyY, bodyHeight, top, left);
		Region r = new Region(shell.getDisplay());
		r.add(outline);
		// The outline itself is drawn in paint, so its right and bottom pixels must belong to the
		// shell as well.
		r.add(outline(width, bodyY, bodyHeight, top, left, 1));
		shell.setRegion(r);
		if (region != null) {
			region.dispose();
		}
		region = r;

		Point p = location != null ? location : shell.getDisplay().getCursorLocation();
		int x = left ? p.x : p.x - (width - 1);
		int sy = top ? p.y : p.y - (height - 1);
		shell.setBounds(x, sy, width, height);
		shell.redraw();
	}

	private int[] outline(int width, int bodyY, int bodyHeight, boolean top, boolean left) {
		return outline(width, bodyY, bodyHeight, top, left, 0);
	}

	/**
	 * The balloon's outline as a polygon: the rounded body and the tip, whose point is at the
	 * anchored corner of the shell. shift moves every point right and down.
	 */
	private int[] outline(int width, int bodyY, int bodyHeight, boolean top, boolean left, int shift) {
		int x0 = 0, x1 = width - 1;
		int y0 = bodyY, y1 = bodyY + bodyHeight - 1;
		int steps = 4;
		int[] p = new int[2 * (4 * (steps + 1) + 3)];
		int n = 0;
		// corners clockwise from the top left; the tip is inserted on the top or bottom edge
		int[][] centres = { { x0 + RADIUS, y0 + RADIUS }, { x1 - RADIUS, y0 + RADIUS }, { x1 - RADIUS, y1 - RADIUS },
				{ x0 + RADIUS, y1 - RADIUS } };
		for (int corner = 0; corner < 4; corner++) {
			if (corner == 1 && top) {
				n = tip(p, n, left ? x0 + RADIUS : x1 - RADIUS - TIP_WIDTH, y0, left ? x0 : x1, 0, left ? x0 + RADIUS + TIP_WIDTH : x1 - RADIUS, shift);
			}
			if (corner == 3 && !top) {
				int bottom = y1 + TIP_HEIGHT;
				n = tip(p, n, left ? x0 + RADIUS + TIP_WIDTH : x1 - RADIUS, y1, left ? x0 : x1, bottom, left ? x0 + RADIUS : x1 - RADIUS - TIP_WIDTH, shift);
			}
			double start = Math.PI + corner * Math.PI / 2;
			for (int i = 0; i <= steps; i++) {
				double a = start + i * (Math.PI / 2) / steps;
				p[n++] = (int) Math.round(centres[corner][0] + RADIUS * Math.cos(a)) + shift;
				p[n++] = (int) Math.round(centres[corner][1] + RADIUS * Math.sin(a)) + shift;
			}
		}
		int[] result = new int[n];
		System.arraycopy(p, 0, result, 0, n);
		return result;
	}

	private int tip(int[] p, int n, int fromX, int edgeY, int pointX, int pointY, int toX, int shift) {
		p[n++] = fromX + shift;
		p[n++] = edgeY + shift;
		p[n++] = pointX + shift;
		p[n++] = pointY + shift;
		p[n++] = toX + shift;
		p[n++] = edgeY + shift;
		return n;
	}

}
