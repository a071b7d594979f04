/*
 * Key listener that makes Enter act as Tab: in a control without MULTI or WRAP style, Enter
 * without Ctrl moves focus to the next control and the key is consumed. In multi-line or wrapping
 * controls, and with Ctrl held, Enter keeps its normal behaviour.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;

public class ReturnTraverseHandler extends KeyAdapter {
	@Override
	public void keyPressed(KeyEvent e) {
		if (e.character == SWT.CR) {
			if ((e.widget instanceof Control) && ((e.stateMask & SWT.CTRL) == 0)) {
				Control c = (Control) e.widget;
				if ((c.getStyle() & (SWT.MULTI | SWT.WRAP)) == 0) {
					c.traverse(SWT.TRAVERSE_TAB_NEXT);
					e.doit = false;
				}
			}
		} else
			super.keyPressed(e);
	}
}
