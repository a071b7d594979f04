/*
 * An IRowStyleProvider base whose background, foreground and font methods all return null, so
 * subclasses override only the parts they style.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public abstract class RowStyleAdapter implements IRowStyleProvider {

	@Override
	public Color getBackground(Object element, int index) {
		return null;
	}

	@Override
	public Color getForeground(Object element, int index) {
		return null;
	}

	@Override
	public Font getFont(Object element, int index) {
		return null;
	}

}
