/*
 * Lays out the hidden editor area as three stacked bands: the property folder on top, the request
 * and customer folder beneath it, and the preview view along the bottom.
 */
package com.seldafen.agencja3000.core.standard;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class HorizontalPerspective implements IPerspectiveFactory {

	public static final String ID = "com.seldafen.agencja3000.horizontalPerspective";

	/**
	 * Creates the initial layout for a page.
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		layout.setEditorAreaVisible(false);

		// BOTTOM with 0.8f leaves 80% of the height to the editor area and gives the preview the
		// lower 20%.
		layout.addStandaloneView("com.seldafen.agencja3000.views.preview", true,
				IPageLayout.BOTTOM, 0.8f, editorArea);

		IFolderLayout folder = null;
		
		folder = layout.createFolder("request",
				IPageLayout.TOP, 0.5f, editorArea);
		folder.addView("com.seldafen.agencja3000.request.list");
		// The :* placeholders let edit views with any secondary id open in this folder.
		folder.addPlaceholder("com.seldafen.agencja3000.request.edit:*");
		folder.addPlaceholder("com.seldafen.agencja3000.customer.list");
		folder.addPlaceholder("com.seldafen.agencja3000.customer.edit:*");
		
		// This folder is placed relative to "request", so it must be created after it; it takes
		// the upper half.
		folder = layout.createFolder("property",
				IPageLayout.TOP, 0.5f, "request");
		folder.addView("com.seldafen.agencja3000.property.list");
		folder.addPlaceholder("com.seldafen.agencja3000.property.edit:*");
	}

}
