/*
 * Builds an offer search filter from a property so that similar offers can be listed. getFilter
 * copies the sale and rent flags and the offer types. Then, for each configured field name, it
 * reads the property's value through FieldManager and adds a criterion. That criterion is an exact
 * match, or for price and area fields a range widened by valueIncreasePercent. getIncreasedValue
 * shifts Price, Float or Integer values by a fraction and is reused by RequestToFilter.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.views.IAutoFilterConverter;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.OfferFilter;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

public class PropertyToFilter implements IAutoFilterConverter {

	/**
	 * Field names known to the Property FieldManager. Null means only sale, rent and type are
	 * copied.
	 */
	private String[] filterFields = null;
	/**
	 * A fraction, not a percent. Widening applies only when it is above 0.0 and at most 1.0, so
	 * 0.1 means plus or minus ten percent.
	 */
	private double valueIncreasePercent = 0.0;
	
	public PropertyToFilter(String[] filterFields, double valueIncreasePercent) {
		this.filterFields = filterFields;
		this.valueIncreasePercent = valueIncreasePercent;
	}

	public OfferFilter getFilter(Property property) {
		OfferFilter filter = new OfferFilter();
		filter.setSale(property.isSale());
		filter.setRent(property.isRent());
		for(OfferType type: property.getAllTypes())
			filter.addOfferType(type);
		if(this.filterFields != null) {
			FieldManager manager = FieldManager.getInstance(Property.class);
			Field f = null;
			Object o = null, value = null;
			for(String name: this.filterFields) {
				try {
					f = manager.getField(name);
					// Fields declared on another class are read from an object loaded by the
					// property's id, which costs one DAO call per such field.
					if(Property.class.equals(f.getClazz()))
						o = property;
					else
						o = Platform5000UI.getDefault().getPropertyDAO().getById(f.getClazz(), property.getId()); 
					if(o != null) {
						value = f.getValue(o);
						// Fields with no value or no text add no criterion. Of the remaining
						// fields, only PRICE, NUMBER, BOOLEAN, DICTIONARY and LOCATION types
						// produce one.
						if(value != null && f.getText(o) != null) {
							// numeric field types may be widened into a range
							if(f.getType() == Field.PRICE || f.getType() == Field.NUMBER) {
								// Example: a Price of 200000 with 0.1 gives between 180000 and
								// 220000. PRICE or NUMBER fields whose names don't end in Price or
								// Area get an exact match instead.
								if(this.valueIncreasePercent > 0.0 && this.valueIncreasePercent <= 1.0 && (name.endsWith("Price") || name.endsWith("Area")))
									filter.set(Criteria.between(f.getName(),
											getIncreasedValue(value, -1.0*this.valueIncreasePercent), 
											getIncreasedValue(value, this.valueIncreasePercent)));
								else
									filter.set(Criteria.eq(f.getName(),	(Comparable)value));
							} else if(f.getType() == Field.BOOLEAN || f.getType() == Field.DICTIONARY || f.getType() == Field.LOCATION) 
								filter.set(Criteria.eq(f.getName(), (Comparable)value));
						}
					}
				} catch (FieldException e) {
					// A field that can't be resolved is skipped, and the rest of the filter is
					// still built.
					e.printStackTrace();
				}
			}
			return filter;
		} else {
			return filter;
		}	
	}
	
	@Override
	public Filter getFilter(Object object) {
		if(object instanceof Property)
			return getFilter((Property)object); 
		// Any object that is not a Property gives null rather than an empty filter.
		return null;
	}	
	
	private static Price getIncreasedPrice(Price value, double valueIncreasePercent) {
		if(valueIncreasePercent == 0.0)
			return value;
		else 
			return new Price((float)(value.getValue() + value.getValue() * valueIncreasePercent), value.getCurrency());
	}
	
	private static Float getIncreasedFloat(Float value, double valueIncreasePercent) {
		if(valueIncreasePercent == 0.0)
			return value;
		else 
			return Float.valueOf((float)(value.floatValue() + (value.floatValue() * valueIncreasePercent)));
	}
	
	/**
	 * The cast truncates toward zero. For example, 95 lowered by 0.1 is 85.5 and becomes 85, while
	 * 95 raised by 0.1 becomes 104.
	 */
	private static Integer getIncreasedInteger(Integer value, double valueIncreasePercent) {
		if(valueIncreasePercent == 0.0)
			return value;
		else 
			return Integer.valueOf((int)(value.intValue() + (value.intValue() * valueIncreasePercent)));
	}
	
	/**
	 * Unknown Comparable values pass through unchanged, and non-comparable ones give null. A
	 * percent of 0.0 returns the same instance.
	 */
	public static Comparable getIncreasedValue(Object value, double valueIncreasePercent) {
		if(value instanceof Price)
			return getIncreasedPrice((Price)value, valueIncreasePercent);
		if(value instanceof Float)
			return getIncreasedFloat((Float)value, valueIncreasePercent);
		if(value instanceof Integer)
			return getIncreasedInteger((Integer)value, valueIncreasePercent);
		else if(value instanceof Comparable)
			return (Comparable)value;
		else
			return null;
	}
	
}
