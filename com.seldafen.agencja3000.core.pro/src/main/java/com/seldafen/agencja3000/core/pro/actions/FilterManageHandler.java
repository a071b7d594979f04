/*
 * Opens the filter management dialog for the active part and lists only the saved user filters
 * that fit its offer list. getUserFilterList reads all user filters from the platform's filter
 * DAO. It removes each one whose offer type, sale/rent kind or view does not match the view's
 * current selection and site id. A part that is not an OfferListView, or a failed DAO read, gives
 * an empty list, and the dialog still opens with it.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.core.pro.dialogs.ManageFilterDialog;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class FilterManageHandler extends AbstractHandler {

    public final String COMMAND_ID = "agencja3000.search.manage";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        if (part != null) {
            List<UserFilter> filters = getUserFilterList(part);
            // The dialog is parented to the display's active shell, and setSource and setFilters
            // both receive the same filtered list.
            ManageFilterDialog dialog = new ManageFilterDialog(Display.getDefault().getActiveShell());
            dialog.setSource(filters);
            dialog.setFilters(filters);
            dialog.open();
        }
        return null;
    }
    
    public static List<UserFilter> getUserFilterList(IWorkbenchPart part) {
		OfferListView view = null; 
        if (part instanceof OfferListView) {
            view = (OfferListView) part;
            try {
                List<UserFilter> filters = Platform5000UI.getDefault().getFilterDAO().getUserFilters();
                // The loop walks backwards so that remove(i) only shifts entries already visited,
                // and no remaining filter is skipped.
                for (int i = filters.size()-1; i >= 0; i--) {
                    UserFilter filter = filters.get(i);
                    // The tests run in order and the first failure drops the filter. For example,
                    // a sale-only filter is dropped for a rent-only selection even when its type
                    // matches.
                    if (!filter.isSubtype(view.getSelection().getType())) {
                        filters.remove(i);
                    } else
                        if (!((filter.isRent() && view.getSelection().isRent()) || (filter.isSale() && view.getSelection()
                                .isSale()))) {
                            filters.remove(i);
                        } else
                            if ((view.getSite().getId() == null) || view.getSite().getId().equals(filter.getView())) {
                            } else {
                                filters.remove(i);
                            }
                }
                return filters;
            } catch (PlatformDataException e) {
                e.printStackTrace();
                return new ArrayList<UserFilter>();
            }
        }
        return new ArrayList<UserFilter>();
	}

}
