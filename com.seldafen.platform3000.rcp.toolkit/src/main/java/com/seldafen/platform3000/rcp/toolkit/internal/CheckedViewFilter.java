/*
 * Viewer filter that keeps only the elements an MTableViewer reports as checked through
 * getChecked, and hides every element in any other viewer.
 */
package com.seldafen.platform3000.rcp.toolkit.internal;

import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class CheckedViewFilter extends ViewerFilter {
	
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (viewer instanceof MTableViewer) {
			MTableViewer mviewer = (MTableViewer) viewer;
			return mviewer.getChecked(element);
		}
		return false;
	}
}
