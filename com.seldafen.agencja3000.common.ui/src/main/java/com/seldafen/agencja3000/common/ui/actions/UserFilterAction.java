/*
 * Menu action that applies one saved user filter to a view. run replaces the view's live filter
 * criteria with the saved ones, marks the filter active and selected, and then refreshes the list.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.IUserFilter;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.UserFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;

public class UserFilterAction extends Action {

	private UserFilter userFilter = null;
	private IViewPart view = null;
	
	public UserFilterAction(UserFilter filter, IViewPart view) {
		super(filter.getName(), 16);
		this.userFilter=filter;
		this.view=view;
	}
	
	@Override
	public void run() {
		// Views that do not implement IUserFilter are left untouched.
		if (view instanceof IUserFilter) {
			Filter f = ((IUserFilter)view).getUserFilter();
			// Clearing first keeps criteria from a previously applied filter from mixing with the
			// new one.
			f.clear();
			f.addFrom(userFilter);
			f.setActive(true);
			setChecked(true);
			((IUserFilter)view).setSelectedFilter(userFilter);
			RefreshListHandler.refresh(view, "Filtrowanie danych");
		}
	}
}
