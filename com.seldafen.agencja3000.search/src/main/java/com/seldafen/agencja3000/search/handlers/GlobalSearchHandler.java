/*
 * Opens the offer search dialog and applies the chosen filter to a search results view: the one
 * the command ran from, an existing one that is reused, or a new instance. The filter starts as a
 * copy of the active results view's filter and falls back to the global offer type selection when
 * it holds no types. The static counter id is shared with the other handlers here and is bumped to
 * give each new view a distinct secondary id, so showView opens a separate instance instead of
 * activating an existing one.
 */
package com.seldafen.agencja3000.search.handlers;

import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.search.dialogs.GlobalSearchFilterDialog;
import com.seldafen.agencja3000.search.views.GlobalSearchListView;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class GlobalSearchHandler extends AbstractHandler {

	/**
	 * Incremented before each use, so the first view opened this way gets secondary id 1.
	 */
	static int id = 0;
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IWorkbenchPart activePart = null;
		activePart = page.getActivePartReference().getPart(true);
		UserFilter viewFilter = new UserFilter("com.seldafen.agencja3000.search.list");
		if (activePart instanceof GlobalSearchListView) {
			viewFilter.addFrom(((GlobalSearchListView) activePart).getUserFilter());
		} else {
			// A null activePart marks that the command did not come from a results view; later
			// steps use it to preset the new window option and to pick where results go.
			activePart = null;
			viewFilter = new UserFilter("com.seldafen.agencja3000.search.list");
		}
		// Later code reads getAllTypes().get(0), so the filter needs at least one type before the
		// dialog opens.
		if (viewFilter.getAllTypes() == null || viewFilter.getAllTypes().size() == 0) {
			OfferTypeSelection sel = Platform5000UI.getDefault().getOfferSelection();
			viewFilter.addOfferType(sel.getType());
			viewFilter.setSale(sel.isSale());
			viewFilter.setRent(sel.isRent());
		}
		
		GlobalSearchFilterDialog dialog = new GlobalSearchFilterDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), viewFilter);
		
		// The dialog's controls must exist before open so the new window button can be preset
		// below.
		dialog.create();
		IViewReference viewToReuse = null;
		for (IViewReference r : page.getViewReferences()) {
			if ("com.seldafen.agencja3000.search.list".equals(r.getId())) {
				viewToReuse = r;
				break;
			}
		}
		if (activePart == null) {
			// Outside a results view the new window option starts checked and can only be
			// unchecked when an open results view exists to reuse.
			dialog.getNewWindowButton().setSelection(true);
			dialog.getNewWindowButton().setEnabled(viewToReuse != null);
		}	
		if (dialog.open() == IDialogConstants.OK_ID) {
			try {
				if (activePart == null || dialog.isInNewWindow()) {
					if (!dialog.isInNewWindow() && viewToReuse != null) {
						try {
							// If this fails, activePart stays null and the filter is not applied
							// to any view.
							activePart = viewToReuse.getView(true);
							page.showView(viewToReuse.getId(), viewToReuse.getSecondaryId(), IWorkbenchPage.VIEW_ACTIVATE);
						} catch (Exception e) {
							// nie moglem ponownie otworzyc ekranu z wynikami
							// przejdz wiec do standardowej procedury
							e.printStackTrace();
						}
					} else {
						activePart = page.showView("com.seldafen.agencja3000.search.list", (++id) + "", IWorkbenchPage.VIEW_ACTIVATE);	
					}
				}
				if (activePart != null && activePart instanceof OfferListView) {
					OfferListView p = (OfferListView) activePart;
					
					OfferTypeSelection selection = new OfferTypeSelection(viewFilter.getAllTypes().get(0), viewFilter.isSale(), viewFilter.isRent());
					p.setSelection(selection);
					viewFilter.setActive(true);
					p.setSelectedFilter(null);
					p.setUserFilter(viewFilter);
					p.refresh(true);
				}
			} catch (PartInitException e) {
				e.printStackTrace();
			}	
		}
		return null;
	}

}
