package com.seldafen.platform3000.rcp.toolkit.interfaces;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface for text preview on the view
 * 
 * @param <T>
 *            key of the previewed object
 */
public interface IPreview<T> {

	String getTitle(T key);

	/**
	 * Takes the same key as getTitle and createPreview; cleanUp takes no key.
	 */
	void preloadData(T key);

	void cleanUp();

	void createPreview(T key, Composite composite);

}
