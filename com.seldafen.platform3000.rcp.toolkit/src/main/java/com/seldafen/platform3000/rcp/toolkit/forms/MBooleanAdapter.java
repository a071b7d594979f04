/*
 * Pairs an MCheckBox with one other control in a two-column grid, where the checkbox gates that
 * control. A Text becomes editable, and any other control becomes enabled, only while the checkbox
 * holds true; null and false both lock it. The gate is applied on user clicks, in setControl and
 * in setSelection, so callers set the state through this class rather than directly on the
 * control.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class MBooleanAdapter extends Composite {

    private Control control = null;
    private MCheckBox button = null;

    /**
     * @param parent
     */
    public MBooleanAdapter(Composite parent) {
	super(parent, SWT.NONE);

	GridLayout gl = new GridLayout(2, false);
	gl.marginWidth = 0;
	gl.marginLeft = 0;
	gl.marginHeight = 0;
	gl.marginTop = 1;
	gl.marginRight = 1;
	gl.marginBottom = 1;
	setLayout(gl);

	// checkbox
	button = new MCheckBox(this, SWT.NONE);
	button.setTextVisible(false);
	// Starts as a non-null false, so the attached control begins locked.
	button.setAllowNull(false);
	button.setValue(false);
	// Registered first, so it runs before any listener added through addSelectionListener.
	// MCheckBox fires it only on user clicks.
	button.addSelectionListener(new SelectionListener() {
	    
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		if( control!=null )
		{
		    if( control instanceof Text )
		    {
			Text text = (Text)control;
			text.setEditable(button.getValue()==null?false:button.getValue());
		    }
		    else
		    {
			control.setEnabled(button.getValue()==null?false:button.getValue());
		    }
		}
	    }

	    @Override
	    public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	    }
	    
	});
    }

    /**
     * @param c
     *                the control to set
     */
    public void setControl(Control c) {
	// c must not be null. The GridData takes effect only when c is a child of this composite,
	// where it fills the second column.
	control = c;
	// przesuniecie
	control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	// zablokowanie
	if( control instanceof Text )
	{
	    Text text = (Text)control;
	    text.setEditable(button.getValue()==null?false:button.getValue());
	}
	else
	{
	    control.setEnabled(button.getValue()==null?false:button.getValue());
	}
	
    }

    /**
     * @return the selection
     */
    public Boolean getSelection() {
	return button.getValue();
    }

    /**
     * @param selection
     *                the selection to set
     */
    public void setSelection(Boolean selection) {
	button.setValue(selection);
	// instanceof is false for null, so a missing control falls through to the null check and is
	// skipped. Setting the value this way fires no selection listeners.
	if( control instanceof Text )
	{
	    Text text = (Text)control;
	    text.setEditable(button.getValue()==null?false:button.getValue());
	}
	else if( control!=null) 
	{
	    control.setEnabled(button.getValue()==null?false:button.getValue());
	}
    }

    public void addSelectionListener(SelectionListener listener)
    {
	// Forwarded to the checkbox, so listeners hear user clicks but not setSelection calls.
	button.addSelectionListener(listener);
    }

    /**
     * @return the allowNull
     */
    public boolean isAllowNull() {
        return button.isAllowNull();
    }

    /**
     * @param allowNull the allowNull to set
     */
    public void setAllowNull(boolean allowNull) {
        button.setAllowNull(allowNull);
    }
    
    @Override
    public void dispose() {
	// Disposes the checkbox, which frees its images and cursor, before the composite itself.
	if (button != null && !button.isDisposed()) {
	    button.dispose();
	}
	super.dispose();
    }
}
