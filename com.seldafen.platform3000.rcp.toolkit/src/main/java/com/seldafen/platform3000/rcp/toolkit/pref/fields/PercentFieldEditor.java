/*
 * A 0–100 scale whose value is stored as a fraction. doLoad multiplies the stored double by 100
 * and rounds it, doStore divides the selection by 100, and the label shows the current percentage
 * after the label text.
 */
package com.seldafen.platform3000.rcp.toolkit.pref.fields;

import org.eclipse.jface.preference.ScaleFieldEditor;
import org.eclipse.swt.widgets.Composite;

public class PercentFieldEditor extends ScaleFieldEditor {

	public PercentFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent, 0, 100, 1, 1);
	}

	@Override
	protected void doLoad() {
		double d = getPreferenceStore().getDouble(getPreferenceName());
		// For example, a stored 0.375 becomes 37.5, which rounds to a selection of 38.
		getScaleControl().setSelection((int)Math.round(d*100));
		updateScaleLabel();
	}

	@Override
	protected void doLoadDefault() {
		 getScaleControl().setSelection(0);			
		 valueChanged();
	}

	@Override
	protected void doStore() {
		 double d  = getScaleControl().getSelection() / (double)100 ;
		 getPreferenceStore().setValue(getPreferenceName(), d);
	}

	@Override
	protected void valueChanged() {
		 super.valueChanged();
		 updateScaleLabel();
	}
	
	 private void updateScaleLabel() {
		 // Skips the update while either control is missing or disposed.
		 if(getLabelControl() == null || getLabelControl().isDisposed() || getScaleControl() == null || getScaleControl().isDisposed())return;
		 getLabelControl().setText(getLabelText() + " " +  getScaleControl().getSelection() + "%");
		 getLabelControl().pack(true);
		  }

}
