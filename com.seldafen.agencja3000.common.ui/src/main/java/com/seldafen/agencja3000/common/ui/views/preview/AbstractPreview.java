/*
 * Builds the shared base for read-only preview panes: it owns a form toolkit and the parent
 * composite that subclasses fill with widgets. cleanUp empties that composite so a subclass can
 * rebuild into it, reflow lays it out again and resizes an enclosing ScrolledComposite, and
 * basicLabel adds a caption and value pair. Subclasses call setParent before building widgets and
 * call reflow once they have finished.
 */
package com.seldafen.agencja3000.common.ui.views.preview;

import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public abstract class AbstractPreview {
	/**
	 * Form toolkit
	 */
	private MFormToolkit toolkit = new MFormToolkit(Display.getDefault());

	
	protected MFormToolkit getToolkit() {
		return toolkit;
	}

	/**
	 * Parent composite
	 */
	private Composite parent;
	
	protected Composite getParent() {
		return parent;
	}
	
	protected void setParent(Composite parent) {
		this.parent =parent;
	}

	/**
	 * Disposes all children of the parent composite
	 */
	public void cleanUp() {
		// Called before any preview was built, parent is still null and nothing happens.
		if (parent==null || parent.isDisposed()) return;
		// Only the children are disposed; the parent stays alive so the next createPreview can
		// reuse it.
		for (Widget w:parent.getChildren()) {
			w.dispose();
		}
	}
	
	/**
	 * Reflow
	 */
	protected void reflow() {
		// Precondition: setParent must already have been called, because parent is dereferenced
		// here without a null check.
		if (!parent.isDisposed()) {
			parent.update();
			// The two true flags flush cached sizes and lay out every descendant, so freshly
			// created labels get measured.
			parent.layout(true, true);
		
			// A ScrolledComposite does not track content size itself, so its minimum size is
			// recomputed from the fresh layout; true flushes cached sizes.
			if (parent.getParent() != null && parent.getParent() instanceof ScrolledComposite) {
				((ScrolledComposite) parent.getParent()).setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
				((ScrolledComposite) parent.getParent()).update();
			}
		}
	}
	
	protected StyledText basicLabel(Composite parent, String label, String value, int style) {
		if (parent==null || parent.isDisposed()) return null; 
		// A null or empty value creates no widgets, not even the caption, so fields without data
		// vanish from the preview.
		if (value==null || "".equals(value)) return null;
		
		if (label!=null) {
			// The caption gets a trailing colon, for example "Email" becomes "Email:".
			Label l = getToolkit().createLabel(parent, label+":", style);
			l.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		}		
		StyledText st = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
		st.setText(value);
		// The widget background colour makes the read-only text look like a plain label rather
		// than an input box.
		st.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		return st;
	}

}
