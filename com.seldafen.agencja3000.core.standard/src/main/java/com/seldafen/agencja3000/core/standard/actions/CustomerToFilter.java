/*
 * Builds a list filter matching records whose customer equals the given object; any object that is
 * not a Customer yields null, so no filter is applied.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.views.IAutoFilterConverter;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;

public class CustomerToFilter implements IAutoFilterConverter {

	public Filter getFilter(Customer customer) {
		Filter filter = new Filter();
		filter.set(Criteria.eq("customer", customer));
		return filter;
	}
	
	public Filter getFilter(Object object) {
		if(object instanceof Customer) {
			return getFilter((Customer)object);
		}
		return null;
	}
}
