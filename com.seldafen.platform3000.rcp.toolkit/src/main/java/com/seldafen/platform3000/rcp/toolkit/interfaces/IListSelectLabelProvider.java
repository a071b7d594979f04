/*
 * Typed label source giving the text and image for each list element.
 */
package com.seldafen.platform3000.rcp.toolkit.interfaces;

import org.eclipse.swt.graphics.Image;

public interface IListSelectLabelProvider<E> {
	
	public String getText(E element);
	
	public Image getImage(E element);
	
}
