/*
 * Contract for filter fields: criteria go in through setCriteria then fillFilter, and come out
 * through update then getCriteria, with isEmpty and modify listeners reporting changes.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;

public interface IFilterField {
	Field getField();
	void setCriteria(Criteria criteria);
	void fillFilter();
	Criteria getCriteria();
	void update();
	boolean isEmpty();
	void addModifyListener(FilterFieldChangedListener listener);
	void removeModifyListener(FilterFieldChangedListener listener);
	void setReadOnly(boolean readOnly);
	boolean isReadOnly();
	String isValid();
}
