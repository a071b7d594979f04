package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Interface to provide style information for a particular row. 
 */
public interface IRowStyleProvider 
{
	/** @return the font that should be used to display the label of the element */
	public Font getFont(Object element, int columnIndex);
	
	/** @return the foreground color that should be used to display the label of the element */
	public Color getForeground(Object element, int columnIndex);
	
	/** @return the background color that should be used to display the label of the element */
	public Color getBackground(Object element, int columnIndex);
}
