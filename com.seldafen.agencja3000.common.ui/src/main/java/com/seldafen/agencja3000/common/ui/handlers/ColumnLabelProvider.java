/*
 * Gives labels and images for table columns in a list-select dialog, preferring a column's tooltip
 * over its header text.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.platform3000.rcp.toolkit.interfaces.IListSelectLabelProvider;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;

class ColumnLabelProvider implements IListSelectLabelProvider {

	public String getText(Object element) {
		if (element instanceof TableColumn) {
			TableColumn tc = (TableColumn) element;
			// A tooltip that is null or empty falls back to the header text, e.g. tooltip "" and
			// text "Cena" gives "Cena".
			return tc.getToolTipText()!=null && !"".equals(tc.getToolTipText())?tc.getToolTipText(): tc.getText();
		}

		// Other elements are labelled by toString, so they must not be null.
		return element.toString();
	}

	public Image getImage(Object element) {

		if (element instanceof TableColumn) {
			return ((TableColumn) element).getImage();
		}
		return null;
	}
}
