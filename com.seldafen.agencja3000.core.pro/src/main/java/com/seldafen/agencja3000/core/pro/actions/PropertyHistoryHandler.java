/*
 * Opens the modification-history dialog for offers taken from either the property edit form or the
 * property list view. The source is chosen by the active part's site id, and offline mode blocks
 * the command with a warning. The edit form contributes its single edited property, and the list
 * contributes its selection. An empty result, or any other part id, returns without opening a
 * dialog.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.agencja3000.core.pro.dialogs.PropertyHistoryDialog;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler obsługujący oglądanie historii modyfikacji w wersji PRO
 * 
 */
public class PropertyHistoryHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
	if (Platform5000UI.getDefault().isOffline()) {
	    MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym",
		    "Wyświetlenie historii zmian nie jest możliwe w trybie awaryjnym.");
	    return null;
	}

	List<Offer> offers = new ArrayList<Offer>();

	IViewPart part = (IViewPart) HandlerUtil.getActivePart(event);
	// The site id, not the Java type, decides which cast follows; the literal comes first, so a
	// null id simply fails to match.
	if ("com.seldafen.agencja3000.property.edit".equals(part.getSite().getId())) {
	    offers.add(((PropertyEditForm) part).getProperty());
	} else if ("com.seldafen.agencja3000.property.list".equals(part.getSite().getId())) {
	    // The list view's selection replaces the empty list; a null result is caught by the check
	    // below.
	    offers = ((PropertyListView) part).getSelected();
	}

	// For example, the edit form yields one offer and the dialog shows its history, while an
	// unmatched part id leaves the list empty and the command returns here.
	if (offers == null || offers.size() == 0)
	    return null;

	PropertyHistoryDialog d = new PropertyHistoryDialog(Display.getDefault().getActiveShell());
	d.setOffers(offers);
	d.open();
	return null;
    }

}
