/*
 * Minimal widget contract for setting background and foreground colours and attaching a focus
 * listener, with the same signatures as the SWT Control methods.
 */
package com.seldafen.platform3000.rcp.toolkit.interfaces;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;

public interface IControlAdaptable {
	
	public void setBackground(Color background);
	
	public void setForeground(Color foreground);
	
	public void addFocusListener(FocusListener focusListener);
}
