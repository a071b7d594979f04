/*
 * Finds the imported property list view on the active workbench page by its view ID without
 * restoring it. The result is null when the view is not open or is not a ListViewPart. A
 * ListViewPart is cast to ImportedPropertyListView.
 */
package com.seldafen.platform3000.offerbank.ui.utils;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.offerbank.ui.views.ImportedPropertyListView;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class FormUtils {

	public static ImportedPropertyListView getImportedPropertyListView() {

		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();

		IViewReference ivr = page
				.findViewReference("com.seldafen.offerbank.property.list");
		if (ivr != null && (ivr.getView(false) instanceof ListViewPart))
			return (ImportedPropertyListView) ivr.getView(false);
		else
			return null;

	}

}
