/*
 * Shows a boolean column as an image with no text: the value from getValue picks the accept image
 * when it is Boolean true.
 */
package com.seldafen.platform3000.rcp.toolkit.table;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.swt.graphics.Image;

public abstract class BooleanColumnProvider<E> extends ObjectColumnProvider<E> {
	private Image accept = Platform5000UI.getSharedImage("images/accept.png");
	private Image empty = Platform5000UI.getSharedImage("images/empty.gif");

	public String getDisplayText(E object) {
		return "";
	}
	
	public Image getImage(Object object) {
		Object value = getValue((E)object);
		if(value != null && value instanceof Boolean) {
			Boolean booleanValue = (Boolean)value;
			return (booleanValue.booleanValue())? accept : empty;
		}
		// Null, false and non-Boolean values all get the empty image.
		return empty;
	}
}
