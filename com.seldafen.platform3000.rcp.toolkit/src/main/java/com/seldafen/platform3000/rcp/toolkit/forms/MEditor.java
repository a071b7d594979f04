/*
 * Base composite for single-value form editors that report edits to their own modify listeners.
 * Constructors set a two-column TableWrapLayout and keep the requested style in cstyle for the
 * inner control. The subclasses here call createControls after super returns and call
 * fireModifyEvent on user changes.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.toolkit.interfaces.ICompositeAdaptable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public abstract class MEditor extends Composite implements ICompositeAdaptable {

	protected int cstyle = 0;
	private List<ModifyListener> modifyListenerList = new ArrayList<ModifyListener>();
	
	public MEditor(Composite parent) {
		super(parent, SWT.NONE);
		initialize();
	}
	
	public MEditor(Composite parent, int style) {
		// The composite always uses SWT.NONE; the style reaches only controls created with cstyle.
		super(parent, SWT.NONE);
		cstyle = style;
		initialize();
	}
	
	private void initialize(){
		TableWrapLayout layout = new TableWrapLayout();
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		layout.topMargin = 2;
		layout.leftMargin = 2;
		layout.rightMargin = 2;
		layout.bottomMargin = 2;
		layout.numColumns = 2;
		setLayout(layout);
	}
	
	protected abstract void createControls(Composite parent) ;
	public abstract boolean isValid();
	
	public void addModifyListener(ModifyListener m){
		// Duplicates are kept, so a listener added twice is notified twice; removal drops one
		// occurrence.
		modifyListenerList.add(m);
	}
	
	public void removeModifyListener(ModifyListener m){
		modifyListenerList.remove(m);
	}
	
	protected void fireModifyEvent(){
		// The event names this editor as its widget, so listeners see the editor rather than the
		// inner combo.
		Event e = new Event();
		e.widget = this;
		ModifyEvent me = new ModifyEvent(e);
		fireModifyEvent(me);
	}
	
	protected void fireModifyEvent(ModifyEvent m){
		for(ModifyListener ml:modifyListenerList){
			ml.modifyText(m);
		}
	}
	
}
