package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.UserFilter;

/**
 * Interface for manipulating common filter elements.
 * The elements are:
 * <ul>
 * <li> Filter for user's offers </li>
 * <li> selected filter </li>
 * </ul>
 */
public interface IUserFilter {
	/**
	 * Returns a plain Filter, unlike getSelectedFilter, which holds a UserFilter.
	 */
	public Filter getUserFilter();
	public UserFilter getSelectedFilter();
	public void setSelectedFilter(UserFilter selectedFilter);
}
