/*
 * Abstraction for a widget whose only needed operation is setting its background colour.
 */
package com.seldafen.platform3000.rcp.toolkit.interfaces;

import org.eclipse.swt.graphics.Color;

public interface ICompositeAdaptable {
	public void setBackground(Color background);
}
