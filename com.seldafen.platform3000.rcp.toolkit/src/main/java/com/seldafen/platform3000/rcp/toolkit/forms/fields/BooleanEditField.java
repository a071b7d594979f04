/*
 * Edits a Boolean value as an MCheckBox, or in read-only mode shows the literal "tak" for true and
 * "nie" for false. A value that is not a Boolean is treated as null, and a read-only null gets
 * neither label nor control. Checkbox selection runs through fireModifyEvent, whose result can
 * veto the click. updateField pushes the object's current value into whichever control
 * createControl built.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.toolkit.forms.MCheckBox;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BooleanEditField extends EditFieldBase {

  private MCheckBox button;
  /**
   * Set only when read-only text was created, so updateField can rewrite that text later.
   */
  private MReadOnlyValue readonly;

  public BooleanEditField(Composite parent, Field field, int style) {
    super(parent, field, style);
  }
  
  public BooleanEditField(Composite parent, Field field, Object object, int style) {
    super(parent, field, object, style);
  }
  
  public BooleanEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
    super(parent, field, object, style, readOnly);
  }

  @Override
  protected Control createLabel() {
    Boolean selected = null;
    if (getValueFromObject() instanceof Boolean) {
      selected = (Boolean)getValueFromObject();
    }
    
    if (isReadOnly() && selected == null)
      return null;
    return super.createLabel();
  }
  
  @Override
  public Control createControl(Composite parent) {
    Boolean selected = null;
    if (getValueFromObject() instanceof Boolean) {
      selected = (Boolean)getValueFromObject();
    }
    
    if (isReadOnly()) {
      if (selected != null && selected) {
        readonly = new MReadOnlyValue(parent, "tak");
        return readonly;
      }
      else if (selected != null && selected == false) {
        readonly = new MReadOnlyValue(parent, "nie");
        return readonly;
      }
      else return null;
    }
    
    button = new MCheckBox(parent, SWT.NONE);
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The boolean from fireModifyEvent is assigned to e.doit, the SWT flag a listener uses to
        // let the event proceed or stop it.
        e.doit = fireModifyEvent();
      }
    });
    // The null-allowed setting from the field definition is applied before setValue, so a null
    // selected value is set on a checkbox that already knows whether null is permitted.
    button.setAllowNull(getField().isAllowNull());
    button.setValue(selected);
      
    return button;
  }
  
  public Object getValue() {
    return button != null ? button.getValue() : null;
  }

  public boolean isEmpty() {
    // Only a non-null checkbox value counts as filled; a read-only field has no checkbox and
    // therefore reports empty.
    if (button != null && button.getValue() != null) {
      return false;
    }
    else return true;
  }
  
  @Override
  public void updateField() {
    // In edit mode the checkbox is refreshed; otherwise only a read-only text that was actually
    // built is updated.
    if (!isReadOnly() && button != null)
      button.setValue((Boolean)getValueFromObject());
    else
    if (readonly != null) {
      readonly.setText(((Boolean)getValueFromObject()) ? "tak" : "nie");
    }
  }
}
