/*
 * Handles saved selections ("baskets") of list views. The command opens a management dialog filled
 * with the baskets stored for the active list view. The static applyBasket checks exactly those
 * rows of a list view whose id the basket holds. Both give up quietly when the part is not a
 * ListViewPart.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.agencja3000.core.pro.dialogs.ManageBasketDialog;
import com.seldafen.platform3000.model.Basket;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IHasId;
import com.seldafen.platform3000.rcp.client.BasketDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class BasketDefaultHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// In offline mode the user is warned, and no baskets are loaded or shown.
		if (Platform5000UI.getDefault().isOffline()){
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Zapisywanie zaznaczeń nie jest możliwe w trybie awaryjnym.");
			return null;
		}
		if ((HandlerUtil.getActivePart(event) == null)
				|| (!(HandlerUtil.getActivePart(event) instanceof ListViewPart)))
			return null;
		
		ListViewPart part = (ListViewPart) HandlerUtil.getActivePart(event);
		BasketDAO dao = (BasketDAO) Platform5000UI.getDefault().getBasketDAO();
		try {
			List<Basket> baskets = dao.getBasketByView(part);
			ManageBasketDialog dialog = new ManageBasketDialog(Display
					.getDefault().getActiveShell(), part);
			// The same loaded list is passed both as the source and as the working basket list.
			dialog.setSource(baskets);
			dialog.setBaskets(baskets);
			dialog.open();
		} catch (PlatformDataException e) {
			// Load errors are printed and reported to the user; other errors are only printed.
			e.printStackTrace();
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Nie udało się wczytać zaznaczeń.");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void applyBasket(IWorkbenchPart part, final Basket basket) {
		if (part != null && part instanceof ListViewPart) {
			// A null basket leaves the checks unchanged.
			if (basket == null) return;
			final ListViewPart lvp = (ListViewPart) part;
			// Two separate syncExec calls are made: the first marks the form busy and returns, and
			// the second updates the checks and clears the busy state. The caller's thread waits
			// for both.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					lvp.getForm().setBusy(true);
				}
			});
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					Object input = lvp.getViewer().getInput();
					if (input instanceof List<?>) {
						// Iterates over a copy of the input list. Every IHasId row is checked when
						// the basket contains its id and unchecked otherwise; rows without IHasId
						// keep their state.
						for (Object data : ((List<?>) input).toArray()) {
							if (data instanceof IHasId) {
								boolean contains = basket.contains(((IHasId) data).getId());
								lvp.getViewer().setChecked(data, contains);
							}
						}
					}
					lvp.getForm().setBusy(false);
				}
			});
		}
	}

}
