/*
 * Describes one displayed attribute of an item: its title, style, tooltip and optional field name,
 * with getValue supplied by subclasses. getText renders that value, and compare orders items by
 * it.
 */
package com.seldafen.platform3000.rcp.toolkit.binding;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.swt.graphics.Image;

public abstract class ObjectDataBinding<E> implements Comparator<E> {

	private int style;
	private String title;
	private String toolTip = "";
	private String fieldName;

	public ObjectDataBinding(String title, int style) {
		this.title = title;
		this.style = style;
	}
	
	public ObjectDataBinding(String title, String fieldName, int style) {
		this.title = title;
		this.style = style;
		this.fieldName = fieldName;
	}
	
	/**
	 * Null values sort before non-null ones. Strings compare ignoring case with a collator for the
	 * application's default locale. Other values must be mutually Comparable, or compareTo may
	 * throw ClassCastException. Values that are not Comparable compare as equal.
	 */
	public int compare(E first, E second) {
		Object f = getValue(first);
		Object s = getValue(second);
		// both null
		if (f == null && s == null) return 0;
		// first null
		if (f == null) return -1;
		if (s == null) return 1;
		// if String
		if (f instanceof String && s instanceof String) {				
			f = f.toString().toLowerCase();
			s = s.toString().toLowerCase();
			return Collator.getInstance(Platform5000UI.getDefaultLocale()).compare(f,s);
		}		
		
		if (f instanceof Comparable && s instanceof Comparable) {			
			return ((Comparable)f).compareTo(s);
		} else {
			return 0;
		}
		
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public abstract Object getValue(E item);

	public String getText(E item) {
		// getValue runs twice here, so subclasses with costly lookups pay for it twice.
		return getValue(item) != null ? getValue(item).toString() : "";
	}
	public int getStyle() {
		return style;
	}
	public Image getImage(E item) {
		return null;
	}

	public String getToolTip() {
		return toolTip;
	}
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}
	
	/**
	 * Set only by the three-argument constructor or the setter; otherwise null.
	 */
	public String getFieldName() {
		return fieldName;
	}
	
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
}
