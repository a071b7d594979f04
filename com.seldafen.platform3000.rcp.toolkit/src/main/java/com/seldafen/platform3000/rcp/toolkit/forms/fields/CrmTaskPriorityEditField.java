/*
 * Combo field whose choices are the entries of CrmTaskPriorityTypeList.PRIORITY_LIST, listed by
 * toString and mapped back to the matching entry.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.CrmTaskPriorityTypeList;
import com.seldafen.platform3000.model.Field;

import org.eclipse.swt.widgets.Composite;

public class CrmTaskPriorityEditField extends ComboEditField {

  public CrmTaskPriorityEditField(Composite parent, Field field, int style) {
    super(parent, field, style);
  }


  public CrmTaskPriorityEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
    super(parent, field, object, style, readOnly);
  }


  public CrmTaskPriorityEditField(Composite parent, Field field, Object object, int style) {
    super(parent, field, object, style);
  }


  @Override
  public Object[] getAvailableElements() {
    // Returns the constant array itself, so every call yields the same instance.
    return CrmTaskPriorityTypeList.PRIORITY_LIST;
  }

}
