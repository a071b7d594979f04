/*
 * Opens a new search results view preloaded with the search filter of a request, taken either from
 * the open request edit form or from the first selected element of the request list view. The
 * request's first filter is copied into a fresh filter, the three search source criteria are
 * switched on, and the result is pushed into the view, which is then refreshed. Opening always
 * uses a new secondary id from GlobalSearchHandler.id, so an existing results view is never
 * reused.
 */
package com.seldafen.agencja3000.search.handlers;

import com.seldafen.agencja3000.common.ui.editors.RequestEditForm;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.common.ui.views.RequestListView;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenFromRequestHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		Request r = null;
		if (activePart instanceof RequestEditForm) {
			RequestEditForm form = (RequestEditForm) activePart;
			r = form.getRequest();
		} 
		// When neither part type matches, or the selection's first element is not a Request, r
		// stays null and nothing opens.
		if (activePart instanceof RequestListView) {
			RequestListView view = (RequestListView) activePart;
			ISelection selection = view.getViewer().getSelection();
			if (selection instanceof IStructuredSelection 
					&& ((IStructuredSelection)selection).getFirstElement() instanceof Request) {
				r = (Request) ((IStructuredSelection)selection).getFirstElement();
			}
		} 
		if (r != null) {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				activePart = page.showView("com.seldafen.agencja3000.search.list", (++GlobalSearchHandler.id)+"", IWorkbenchPage.VIEW_ACTIVATE);
				if (activePart != null && activePart instanceof OfferListView) {
					UserFilter vFilter = new UserFilter("");
					vFilter.addFrom(r.getFirstFilter());
					// The filter is kept inactive while its criteria are set and only activated
					// just before the view refreshes.
					vFilter.setActive(false);
					vFilter.set(Criteria.eq("searchLocal", true));
					vFilter.set(Criteria.eq("searchOfertyNet", true));
					vFilter.set(Criteria.eq("searchMlsAgencja3000", true));					
					OfferListView p = (OfferListView) activePart;
					// Requires the request's filter to contain at least one offer type, since the
					// first one sets the view's selection.
					OfferTypeSelection selection = new OfferTypeSelection(vFilter.getAllTypes().get(0), vFilter.isSale(), vFilter.isRent());
					p.setSelection(selection);
					p.setSelectedFilter(null);
					p.setUserFilter(vFilter);
					vFilter.setActive(true);
					p.refresh(true);
				}
			} catch (PartInitException e) {
				// A view that fails to open is reported to the user asynchronously, not just
				// logged.
				new ErrorMessage(e.getMessage(), e).showAssync();
				e.printStackTrace();
			}
		}
		return null;
	}

}
