/*
 * Contract for a list view that can follow an automatic filter: a flag switches it on or off, a
 * UserFilter supplies the criteria, refresh reloads the list, and a selection listener can be
 * attached to and removed from the part site.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.UserFilter;

import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPartSite;

public interface IAutoFilterList {
	public boolean isAutoFilter();
	public void setAutoFilter(boolean value);
	public UserFilter getAutoFilter();
	abstract public void refresh(boolean interactive);
	public IWorkbenchPartSite getSite();
	public void setAutofilterSelectionListener(ISelectionListener autofilterListener);
	public void removeAutofilterSelectionListener();
}
