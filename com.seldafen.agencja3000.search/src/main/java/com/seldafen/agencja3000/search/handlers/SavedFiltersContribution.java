/*
 * Builds a dynamic menu listing the user's saved search filters that fit the current global offer
 * selection; picking an entry opens a new results view with that filter. Filters are loaded
 * through the filter DAO each time the menu is filled.
 */
package com.seldafen.agencja3000.search.handlers;

import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SavedFiltersContribution extends ContributionItem {

	public SavedFiltersContribution() {
	}

	public SavedFiltersContribution(String id) {
		super(id);
	}

	@Override
	public void fill(Menu menu, int index) {
		try {
			List<UserFilter> filters = Platform5000UI.getDefault().getFilterDAO().getUserFilters();
			OfferTypeSelection selection = Platform5000UI.getDefault().getOfferSelection();
			if (filters.size() > 0) {
				new MenuItem(menu, SWT.SEPARATOR);				
			}
			for (final UserFilter f : filters) {
				// A filter matches when it belongs to the search list view, covers the selected
				// offer type, and shares rent or sale with it; for example, a sale-only filter is
				// skipped while the selection is rent-only.
				if ("com.seldafen.agencja3000.search.list".equals(f.getView()) 
						&& f.isSubtype(selection.getType()) 
						&& ((f.isRent() && selection.isRent()) || (f.isSale() && selection.isSale()))) {
					final MenuItem item = new MenuItem(menu, SWT.PUSH);
					item.setText(f.getName());
					item.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							openGlobalSearch(f);
						}
					});
				}
			}
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Always opens a new instance through the shared counter and hands the saved filter object
	 * itself to the view, marking it active.
	 */
	protected void openGlobalSearch(UserFilter filter) {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewPart activePart = page.showView("com.seldafen.agencja3000.search.list", (++GlobalSearchHandler.id)+"", IWorkbenchPage.VIEW_ACTIVATE);
			if (activePart != null && activePart instanceof OfferListView) {
				OfferListView p = (OfferListView) activePart;
				OfferTypeSelection selection = new OfferTypeSelection(filter.getAllTypes().get(0), filter.isSale(), filter.isRent());
				p.setSelection(selection);
				filter.setActive(true);
				p.setSelectedFilter(null);
				p.setUserFilter(filter);
				p.refresh(true);
			}
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
