/*
 * Builds an offer filter from the sale and rent flags, offer types and criteria in a request's
 * first filter. For each configured field name, getFilter copies the request's own criterion. For
 * price and area fields it widens that criterion by valueIncreasePercent through
 * getIncreasedCriteria, which works on a clone, so the request itself is left unchanged.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.views.IAutoFilterConverter;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.FieldException;

public class RequestToFilter implements IAutoFilterConverter {

	private String[] filterFields = null;
	private double valueIncreasePercent = 0.0;
	
	public RequestToFilter(String[] filterFields, double valueIncreasePercent) {
		this.filterFields = filterFields;
		this.valueIncreasePercent = valueIncreasePercent;
	}

	public OfferFilter getFilter(Request request) {
		OfferFilter filter = new OfferFilter();
		OfferFilter requestFirstFilter = request.getFirstFilter();
		filter.setSale(requestFirstFilter.isSale());
		filter.setRent(requestFirstFilter.isRent());
		for(OfferType type: requestFirstFilter.getAllTypes())
			filter.addOfferType(type);
		if(this.filterFields != null) {
			// Field names are resolved against Property fields, since the result filters offers.
			FieldManager manager = FieldManager.getInstance(Property.class);
			Criteria criteria = null;
			Field f = null;
			for(String name: this.filterFields) {
				criteria = requestFirstFilter.getCriteria(name);
				// Names the request has no criterion for are skipped.
				if(criteria != null) {
					try {
						f = manager.getField(name);
						// Widening needs both the field type and the name suffix to match: a PRICE
						// field ending in Price, or a NUMBER field ending in Area. Other criteria
						// are copied as they stand.
						if(( f.getType() == Field.PRICE && name.endsWith("Price")) || (f.getType() == Field.NUMBER && name.endsWith("Area"))) {
							if(this.valueIncreasePercent > 0.0 && this.valueIncreasePercent <= 1.0 && (name.endsWith("Price") || name.endsWith("Area")))
								filter.set(getIncreasedCriteria(criteria, this.valueIncreasePercent));
							else 
								filter.set(criteria);
						} else 
							filter.set(criteria);
					} catch (FieldException e) {
						e.printStackTrace();
					}
				}
			} 
			return filter;
		} else {
			return filter;
		}	
	}
	
	@Override
	public Filter getFilter(Object obj) {
		if(obj instanceof Request)
			return getFilter((Request)obj); 
		return null;
	}	
	
	/**
	 * Lower bounds are lowered and upper bounds are raised, so the range only grows. Example with
	 * 0.1: a GREATER criterion of 100000 becomes 90000, and a range of 50 to 80 becomes 45 to 88.
	 * A criterion with no value and no range, or one that can't be cloned, is returned as is.
	 */
	private Criteria getIncreasedCriteria(Criteria c, double valueIncreasePercent) {
		try {
			if(c.getValue() == null && c.getRangeFrom() == null && c.getRangeTo() == null) return c;
			Criteria c2 = (Criteria) c.clone();
			if(c2.getValue() != null && (c.getRelation() & Criteria.GREATER) > 0)
				c2.setValue(PropertyToFilter.getIncreasedValue(c2.getValue(), -1.0 * valueIncreasePercent));
			if(c2.getValue() != null && (c.getRelation() & Criteria.LESS) > 0)
				c2.setValue(PropertyToFilter.getIncreasedValue(c2.getValue(), valueIncreasePercent));
			if(c2.getRangeFrom() != null)
				c2.setRangeFrom(PropertyToFilter.getIncreasedValue(c2.getRangeFrom(), -1.0 * valueIncreasePercent));
			if(c2.getRangeTo() != null)
				c2.setRangeTo(PropertyToFilter.getIncreasedValue(c2.getRangeTo(), valueIncreasePercent));
			return c2;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return c;
	}
}
