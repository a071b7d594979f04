/*
 * Saves the checked rows of the active list view as a named basket. After reading the checked
 * elements it asks for a name on the UI thread. It fills the basket with the view's basket type,
 * the offer filter data for offer lists and the ids of the checked rows. It then looks for an
 * existing basket with that name and, if one is found, asks whether to overwrite it before
 * storing.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.platform3000.model.Basket;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IHasId;
import com.seldafen.platform3000.rcp.client.BasketDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

public class BasketSaveHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		if ((HandlerUtil.getActivePart(event) == null)
				|| (!(HandlerUtil.getActivePart(event) instanceof ListViewPart)))
			return null;
		final BasketDAO dao = (BasketDAO) Platform5000UI.getDefault()
				.getBasketDAO();
		final ListViewPart part = (ListViewPart) HandlerUtil
				.getActivePart(event);

		Object[] elements = part.getViewer().getCheckedElements();
		
		// When nothing is checked, the warning is queued on the UI thread and the handler returns
		// at once.
		if (elements == null|| elements.length == 0) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					MessageDialog
							.openWarning(Display.getDefault().getActiveShell(),
									"Zapisywanie zaznaczenia",
									"Nie zaznaczyłeś żadnych danych na liście!");
				}
			});
			return null;
		}

		// Only the first element's type is tested; the loop below still filters each element.
		if (!(elements[0] instanceof IHasId))
			return null;

		final InputDialog dialog = new InputDialog(Display.getDefault()
				.getActiveShell(),
				"Zapisz zaznaczone dane na liście jako...",
				"Podaj nazwę zaznaczenia:", "", new IInputValidator() {

					@Override
					public String isValid(String newText) {
						// The trimmed name must have at least three characters, so e.g. " ab " is
						// rejected; the value stored is the untrimmed text.
						return newText.trim().length() >= 3 ? null
								: "Musisz podać nazwę zaznaczenia!";
					}
				});

		final Basket basket = new Basket();
		// A null name marks that the dialog was not confirmed, so cancelling ends the handler
		// below.
		basket.setName(null);

		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				if (dialog.open() == Window.OK) {
					basket.setName(dialog.getValue());
				}
			}
		});
		if (basket.getName() == null) return null;

		basket.setBasketType(dao.getBasketType(part.getSite().getId()));

		if (part instanceof OfferListView) {
			OfferListView offerList = (OfferListView) part;
			// For offer lists the basket also records the list's offer subtype and its sale and
			// rent flags.
			basket.setOfferType(offerList.getSelection().getType().getSubType());
			basket.setSale(offerList.getSelection().isSale());
			basket.setRent(offerList.getSelection().isRent());
		}

		for (Object object : elements) {
			if (object instanceof IHasId) {
				basket.addValue(((IHasId) object).getId());
			}
		}

		try {
			int id = dao.checkAvailableBasket(basket);
			// A nonzero result is treated as the id of an existing basket with the same name.
			if (id != 0) {
				MessageDialog dialogOverwriteAsk = new MessageDialog(Display
						.getDefault().getActiveShell(),
						"Koszyk już istnieje",
						null,
						"Koszyk o nazwie \""
								+ basket.getName()
								+ "\" już istnieje."
								+ "\nCzy chcesz go nadpisać?",
						MessageDialog.QUESTION, new String[] { "&Tak", "&Nie",
								"&Cancel" }, 1);
				int result = dialogOverwriteAsk.open();
				// Tak (0) takes over the existing id, so put writes over that basket. Cancel (2)
				// aborts. Nie, the default, and any other result store the basket without that id.
				if (result == 0) {
					basket.setId(id);
				} else if (result == 2) {
					return null;
				}
			}
		} catch (Exception e) {
			// A failing check is printed, and the save proceeds as if no basket existed.
			e.printStackTrace();
		}
		
		try {
			dao.put(basket);
			// The confirmation is queued asynchronously, while save errors are shown through
			// ErrorMessage.showAssync.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					MessageDialog
							.openInformation(Display.getDefault().getActiveShell(),
									"Zapisywanie zaznaczenia",
									"Zaznaczone dane na liście zostały zapisane pod nazwą \""
											+ basket.getName()
											+ "\".");
				}
			});
		} catch (PlatformDataException e) {
			e.printStackTrace();
			new ErrorMessage("Błąd zapisywania zaznaczenia", e).showAssync();
		}

		
		return null;
	}

}
