/*
 * Implements a tri-state yes/no/unknown toggle from an image label and a Hyperlink text, and
 * clicking either one advances the state. The state lives in the int value (-1 unknown, 0 no, 1
 * yes). setValue maps a Boolean onto it and updates the image and text, getValue maps it back, and
 * click advances the cycle and notifies the listeners kept in selectionListeners. The images and
 * hand cursor are created here and released in dispose, which also runs when the parent is
 * disposed. Each add/remove listener override registers on both the hyperlink and the composite.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.novocode.naf.swt.custom.Hyperlink;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class MCheckBox extends Composite {

    private static final String IMG_YES = "/slk_yes.png"; //$NON-NLS-1$
    private static final String IMG_NO = "/slk_no.png"; //$NON-NLS-1$
    private static final String IMG_NULL = "/slk_null.png"; //$NON-NLS-1$
    /**
     * Default texts, replaced by setText.
     */
    private String yes = "tak"; //$NON-NLS-1$
    private String no = "nie"; //$NON-NLS-1$
    private String nullValue = "b.d."; //$NON-NLS-1$
    private Label image;
    private Hyperlink label;
    /**
     * -1 means unknown, 0 false, 1 true; initialize sets it again through setValue(null).
     */
    private int value = -1;
    private boolean allowNull = true;
    private boolean textVisible = true;
    private Image imageNull;
    private Image imageYes;
    private Image imageNo;
    private Cursor hand;
    private ArrayList<SelectionListener> selectionListeners;

    public MCheckBox(Composite parent, int style) {
	// The composite itself always gets SWT.NONE; the caller's style is passed to the two child
	// widgets in initialize.
	super(parent, SWT.NONE);

	initialize(style);

	// Ties disposal to the parent, so the images and cursor are freed with it.
	parent.addDisposeListener(new DisposeListener() {
	    public void widgetDisposed(DisposeEvent e) {
		dispose();
	    }
	});
    }

    public void setValue(Boolean value) {
	// With nulls disallowed, a null falls through to the last branch and is stored as false.
	if (value == null && isAllowNull()) {
	    this.value = -1;
	    image.setImage(imageNull);
	    label.setText(nullValue);
	} else if (value != null && value) {
	    this.value = 1;
	    image.setImage(imageYes);
	    label.setText(yes);
	} else {
	    this.value = 0;
	    image.setImage(imageNo);
	    label.setText(no);
	}
    }

    public Boolean getValue() {
	// -1 reads as false when nulls are not allowed, for example after setAllowNull(false) on a box
	// showing unknown.
	switch (value) {
	case 0:
	    return false;
	case 1:
	    return true;
	default:
	    return isAllowNull() ? null : false;
	}
    }

    protected void click() {
	// Cycle: unknown to yes to no to unknown; without nulls, no goes back to yes, so a box at no
	// gives yes, then no, on two clicks.
	if (value == -1) {
	    setValue(true);
	} else if (value == 1) {
	    setValue(false);
	} else {
	    setValue(isAllowNull() ? null : true);
	}
	// The only place listeners are notified; setValue alone never fires them.
	fireSelection();
    }

    private void initialize(int style) {
	// GridLayout
	GridLayout layout = new GridLayout();
	layout.horizontalSpacing = 4;
	layout.verticalSpacing = 0;
	layout.marginHeight = 2;
	layout.marginWidth = 4;
	layout.numColumns = 2;

	// Label
	image = new Label(this, style);
	// Hyperlink
	label = new Hyperlink(this, style);

	// GridData
	int gridDataStyle = GridData.FILL_BOTH;
	// TOP maps to beginning and BOTTOM to end alignment; CENTER counts only together with
	// HORIZONTAL or VERTICAL.
	if ((style & SWT.TOP) != 0) {
	    gridDataStyle |= GridData.VERTICAL_ALIGN_BEGINNING;
	}
	if ((style & SWT.BOTTOM) != 0) {
	    gridDataStyle |= GridData.VERTICAL_ALIGN_END;
	}
	if ((style & SWT.CENTER) != 0 && (style & SWT.HORIZONTAL) != 0) {
	    gridDataStyle |= GridData.HORIZONTAL_ALIGN_CENTER;
	}
	if ((style & SWT.CENTER) != 0 && (style & SWT.VERTICAL) != 0) {
	    gridDataStyle |= GridData.VERTICAL_ALIGN_CENTER;
	}

	setLayout(layout);

	// textLayout
	GridData gd = new GridData(gridDataStyle);
	// Only the hyperlink gets GridData, which setTextVisible depends on to exclude it from layout.
	label.setLayoutData(gd);

	// cursor
	hand = new Cursor(null, SWT.CURSOR_HAND);
	image.setCursor(hand);

	// images cache
	imageNull = loadImage(IMG_NULL);
	imageYes = loadImage(IMG_YES);
	imageNo = loadImage(IMG_NO);

	// nasluchiwanie klikniecia
	image.addMouseListener(new MouseAdapter() {
	    public void mouseUp(MouseEvent e) {
		click();
	    }
	});
	label.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		click();
	    }
	});

	// selection listeners
	selectionListeners = new ArrayList<SelectionListener>();

	// default
	setValue(null);
    }

    public void setText(String yes, String no, String nullValue) {
	// The texts are only stored; the visible text changes on the next setValue.
	this.yes = yes;
	this.no = no;
	this.nullValue = nullValue;
	layout();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    @Override
    public void dispose() {
	// The isDisposed checks let dispose be called more than once, as when a caller and the
	// parent's dispose listener both invoke it.
	if (hand != null && !hand.isDisposed()) {
	    hand.dispose();
	}
	if (imageYes != null && !imageYes.isDisposed()) {
	    imageYes.dispose();
	}
	if (imageNo != null && !imageNo.isDisposed()) {
	    imageNo.dispose();
	}
	if (imageNull != null && !imageNull.isDisposed()) {
	    imageNull.dispose();
	}
	// Nulled so that any later call finds no image to free.
	imageYes = null;
	imageNo = null;
	imageNull = null;
	super.dispose();
    }

    /**
     * Returns the style unchanged.
     */
    public static int checkStyle(int style) {
	return style;
    }

    private Image loadImage(String name) {
	// A leading slash resolves from the classpath root. A missing resource gives a null stream,
	// which the SWT Image constructor rejects with an exception; the stream is closed in either
	// case.
	InputStream in = this.getClass().getResourceAsStream(name);
	try {
	    return new Image(null, in);
	} finally {
	    if (in != null) {
		try {
		    in.close();
		} catch (IOException e) {
		    // nothing more to do
		}
	    }
	}
    }

    @Override
    public void setBackground(Color color) {
	// Colours the hyperlink and the composite; the image label is not set here.
	label.setBackground(color);
	super.setBackground(color);
    }

    @Override
    public void setForeground(Color color) {
	label.setForeground(color);
	super.setForeground(color);
    }

    @Override
    public Point computeSize(int wHint, int hHint) {
	// Size comes from font metrics, not from the children: the width of "33" plus 8 and two
	// borders, and the height of "Q" plus two borders. If "33" is 14 px wide and the border is 1,
	// the width is max(wHint, 24); hints of SWT.DEFAULT (-1) always lose to these values.
	int borderWidth = getBorderWidth();

	GC gc = new GC(label);
	int wSpacer = gc.stringExtent("33").x; //$NON-NLS-1$
	int hSpacer = gc.stringExtent("Q").y; //$NON-NLS-1$
	gc.dispose();

	int width = Math.max(wHint, wSpacer + borderWidth * 2 + 8);
	int height = Math.max(hHint, hSpacer + borderWidth * 2);

	return new Point(width, height);
    }

    public void addSelectionListener(SelectionListener listener) {
	selectionListeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
	selectionListeners.remove(listener);
    }

    private void fireSelection() {
	Event e = new Event();
	// The event names the hyperlink, not this composite, as its widget. Each listener gets a fresh
	// SelectionEvent, in registration order.
	e.widget = label;
	e.doit = true;
	for (SelectionListener listener : selectionListeners) {
	    listener.widgetSelected(new SelectionEvent(e));
	}
    }

    // SWT Capabilities:

    @Override
    public void addControlListener(ControlListener listener) {
	// Listeners go on both the hyperlink and the composite, so they hear events from either one;
	// the image label gets none of them.
	label.addControlListener(listener);
	super.addControlListener(listener);
    }

    @Override
    public void addFocusListener(FocusListener listener) {
	label.addFocusListener(listener);
	super.addFocusListener(listener);
    }

    @Override
    public void addHelpListener(HelpListener listener) {
	label.addHelpListener(listener);
	super.addHelpListener(listener);
    }

    @Override
    public void addKeyListener(KeyListener listener) {
	label.addKeyListener(listener);
	super.addKeyListener(listener);
    }

    @Override
    public void addMouseListener(MouseListener listener) {
	label.addMouseListener(listener);
	super.addMouseListener(listener);
    }

    @Override
    public void addMouseMoveListener(MouseMoveListener listener) {
	label.addMouseMoveListener(listener);
	super.addMouseMoveListener(listener);
    }

    @Override
    public void addMouseTrackListener(MouseTrackListener listener) {
	label.addMouseTrackListener(listener);
	super.addMouseTrackListener(listener);
    }

    @Override
    public void addPaintListener(PaintListener listener) {
	label.addPaintListener(listener);
	super.addPaintListener(listener);
    }

    @Override
    public void addTraverseListener(TraverseListener listener) {
	label.addTraverseListener(listener);
	super.addTraverseListener(listener);
    }

    @Override
    public void removeControlListener(ControlListener listener) {
	label.removeControlListener(listener);
	super.removeControlListener(listener);
    }

    @Override
    public void removeFocusListener(FocusListener listener) {
	label.removeFocusListener(listener);
	super.removeFocusListener(listener);
    }

    @Override
    public void removeHelpListener(HelpListener listener) {
	label.removeHelpListener(listener);
	super.removeHelpListener(listener);
    }

    @Override
    public void removeKeyListener(KeyListener listener) {
	label.removeKeyListener(listener);
	super.removeKeyListener(listener);
    }

    @Override
    public void removeMouseListener(MouseListener listener) {
	label.removeMouseListener(listener);
	super.removeMouseListener(listener);
    }

    @Override
    public void removeMouseMoveListener(MouseMoveListener listener) {
	label.removeMouseMoveListener(listener);
	super.removeMouseMoveListener(listener);
    }

    @Override
    public void removeMouseTrackListener(MouseTrackListener listener) {
	label.removeMouseTrackListener(listener);
	super.removeMouseTrackListener(listener);
    }

    @Override
    public void removePaintListener(PaintListener listener) {
	label.removePaintListener(listener);
	super.removePaintListener(listener);
    }

    @Override
    public void removeTraverseListener(TraverseListener listener) {
	label.removeTraverseListener(listener);
	super.removeTraverseListener(listener);
    }

    /**
     * @return the allowNull
     */
    public boolean isAllowNull() {
	return allowNull;
    }

    /**
     * @param allowNull
     *                the allowNull to set
     */
    public void setAllowNull(boolean allowNull) {
	// Changes neither the stored state nor the image; getValue applies the flag when it reads -1.
	this.allowNull = allowNull;
    }

    /**
     * @return the textVisible
     */
    public boolean isTextVisible() {
	return textVisible;
    }

    /**
     * @param textVisible
     *                the textVisible to set
     */
    public void setTextVisible(boolean textVisible) {
	this.textVisible = textVisible;
	// Guards calls made before initialize creates the label, or after it is disposed.
	if (label != null && !label.isDisposed()) {
	    label.setVisible(textVisible);
	    // Setting exclude lets the hidden label give up its space when the parent, which is this
	    // composite, lays out again.
	    if (label.getLayoutData() instanceof GridData) {
		((GridData) label.getLayoutData()).exclude = !textVisible;
		label.getParent().layout(true);
	    }
	}
    }

}
