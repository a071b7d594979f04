/*
 * Supplies both the cell text and the sort order for one viewer column from a single value that
 * subclasses extract per element with getValue. compare puts null values first, orders strings
 * with a case-insensitive collator for the platform default locale and other mutually comparable
 * values by their natural order; getText falls back to the element's own toString when it cannot
 * be used as E.
 */
package com.seldafen.platform3000.rcp.toolkit.table;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Deze provider toont Strings op basis van een object. Dit object is dat wat
 * getElements teruggeeft bij de contentProvider van de TreeViewer.
 * 
 */
public abstract class ObjectColumnProvider<E> extends ColumnLabelProvider implements Comparator<E>
{

	/**
	 * Returns the value shown and sorted for one row element; null is allowed and displays as
	 * empty text.
	 */
	public abstract Object getValue(E element);

	@Override
	public int compare(E o1, E o2)
	{
		Object object1 = getValue(o1);
		Object object2 = getValue(o2);

		if (object1 == null && object2 == null)
		{
			return 0;
		} else if (object1 == null)
		{
			return -1;
		} else if (object2 == null)
		{
			return 1;
		}

		if (object1 instanceof String && object2 instanceof String)
		{
			return compare(object1.toString(), object2.toString());
		} else if (object1 instanceof Comparable && object2 instanceof Comparable)
		{
			try
			{
				// Comparable values of unlike types, such as an Integer against a String, throw
				// here and count as equal.
				return ((Comparable) object1).compareTo(object2);
			} catch (ClassCastException e)
			{
				return 0;
			}
		}
		return 0;
	}

	protected int compare(String object1, String object2)
	{
		return Collator.getInstance(Platform5000UI.getDefaultLocale()).compare(object1.toLowerCase(), object2.toLowerCase());
	}

	public String getDisplayText(E object)
	{
		return getValue(object) != null ? getValue(object).toString() : "";
	}

	@Override
	public String getText(Object object)
	{
		try
		{
			return getDisplayText((E) object);
		} catch (ClassCastException e)
		{
			return object != null ? object.toString() : "";
		}
	}
}
