/*
 * Contract an editor exposes to its tabs. It gives the form and toolkit for building controls,
 * reports and sets dirty and read-only state, and looks up the edited object, or a part of it by
 * class, for a locale.
 */
package com.seldafen.platform3000.rcp.toolkit.interfaces;

import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;

import java.util.Locale;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Form;

public interface IEditorView {
	
	/**
	 * @return Form
	 */
	public Form getForm();
	
	public void setDirtyListener(Control control);
		
	public void setDirty(boolean state);
	
	public boolean isDirty();
	
	public boolean isReadOnly();
	
	public MFormToolkit getToolkit();
	
	public Object getObject(Locale locale);
	
	public Object getObjectPart(Class clazz, Locale locale);
}
