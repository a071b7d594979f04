/*
 * Opens a FilterEditDialog on the active list view's user filter. The dialog is given the same
 * filter object the view holds. After OK, the filter is marked active exactly when it has
 * criteria, and the list is refreshed when that matters. updateElement does nothing, so the
 * command's UI element gets no state from this handler.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.IUserFilter;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.agencja3000.core.standard.dialogs.FilterEditDialog;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Obsluga komendy odpowiedzialnej za filtrowanie. Wywolywane jest okno
 * dialogowe odpowiedzialne za edycje zawartosci filtra bezposredniego.
 * 
 * @see FilterEditDialog
 * @see FilterInType
 * @see ListViewPart
 */
public class OfferFilterHandler extends AbstractHandler implements IElementUpdater {

	public static final String COMMAND_ID = "agencja3000.search";

	public void updateElement(UIElement element, Map parameters) {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part instanceof IUserFilter && part instanceof ListViewPart) {
			// The view's user filter must be a FilterInType for this cast to succeed.
			FilterInType filter = (FilterInType) ((IUserFilter) part).getUserFilter();
			// The flag is saved before the dialog opens so that a filter switched off by this edit
			// still causes a refresh.
			boolean oldActive = filter.isActive();
			// A filter with no offer types yet is seeded from the current global offer type and
			// its sale and rent flags before editing.
			if (filter.getAllTypes() == null || filter.getAllTypes().size() == 0) {
				OfferTypeSelection selection = Platform5000UI.getDefault().getOfferSelection();
				filter.addOfferType(selection.getType());
				filter.setSale(selection.isSale());
				filter.setRent(selection.isRent());
			}
			FilterEditDialog dialog = new FilterEditDialog(Display.getDefault().getActiveShell(), filter);
			dialog.setViewID(part.getSite().getId());
			dialog.setView((ListViewPart) part);

			// Cancel leaves the active flag as it was and skips the refresh.
			if (dialog.open() == Window.OK) {
				if (filter.getCriteria().size() > 0) {
					filter.setActive(true);
				} else {
					filter.setActive(false);
				}
				// The list refreshes whenever the filter is active, since its criteria may have
				// changed, or when the flag flipped. For example, a filter that was active and now
				// has no criteria becomes inactive, which differs from oldActive, so it refreshes.
				if (filter.isActive() || oldActive != filter.isActive()) {
					RefreshListHandler.refresh(part.getSite().getId(), "Filtrowanie danych");
				}
			}
		}

		return null;
	}

}
