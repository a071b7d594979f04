/*
 * Stand-in for the platform5000 server: evaluates a Filter the program sends against the values of one
 * object given by field name (CRM events and tasks). Criteria of names the object has no value entry
 * for are skipped; an empty value (null, blank text, empty list) passes only with acceptNull. The
 * program's date ranges are whole days (its search dialogs pick days, the range "to" is that day's
 * midnight), so dates are compared by their day.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Filter;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

class FieldFilter {

	private FieldFilter() {
	}

	static boolean accept(Filter filter, Map<String, Object> values) {
		if (filter == null || !filter.isActive()) {
			return true;
		}
		for (Criteria c : filter.getCriteria()) {
			if (!values.containsKey(c.getName())) {
				continue;
			}
			Object value = values.get(c.getName());
			if (value instanceof Date) {
				value = day((Date) value);
			}
			boolean empty = value == null || (value instanceof String && ((String) value).trim().length() == 0)
					|| (value instanceof Collection && ((Collection) value).isEmpty());
			if (empty ? !filter.isAcceptNull() : !c.accept(value)) {
				return false;
			}
		}
		return true;
	}

	private static Date day(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
