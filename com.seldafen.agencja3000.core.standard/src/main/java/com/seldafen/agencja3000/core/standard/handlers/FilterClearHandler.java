/*
 * Turns off user filtering on the active list view. The selected saved filter is unset, the user
 * filter is marked inactive, and the list is refreshed by its site id with a progress label. Only
 * parts that are both ListViewPart and IUserFilter are affected.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.IUserFilter;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.model.Filter;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/** 
 * Handler ten zerujący aktywne kryteria filtrowania z filtra użytkownika.
 * Może być wykorzystany dynamicznie do każdej listy, która implementuje
 * interfejs <code>IUserFilter</code>
 * 
 * @see IUserFilter
 * @see Filter
 */
public class FilterClearHandler extends AbstractHandler {

	/**
	 * Command id string that identifies the clear-filter command.
	 */
	public static String COMMAND = "agencja3000.search.clear";
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		// A part must satisfy both checks. An IUserFilter that is not a ListViewPart is left
		// unchanged.
		if ((activePart instanceof IUserFilter) &&
			(activePart instanceof ListViewPart)) {
			((IUserFilter)activePart).setSelectedFilter(null);
			Filter filter = ((IUserFilter)activePart).getUserFilter();

			// The filter is only deactivated, so its criteria stay in the object.
			// FilterLikeSelectedHandler empties an inactive filter before adding a new criterion.
			filter.setActive(false);
			RefreshListHandler.refresh(activePart.getSite().getId(),
					"Filtrowanie danych");
		}
		return null;
	}

}
