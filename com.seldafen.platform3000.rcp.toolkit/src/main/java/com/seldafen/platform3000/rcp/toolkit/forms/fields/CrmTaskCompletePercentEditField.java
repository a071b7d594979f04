/*
 * Offers completion percentages from 0 to 100 in steps of 10 through the ComboEditField combo.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;

import org.eclipse.swt.widgets.Composite;

public class CrmTaskCompletePercentEditField extends ComboEditField {

  public CrmTaskCompletePercentEditField(Composite parent, Field field, int style) {
    super(parent, field, style);
  }
  
  public CrmTaskCompletePercentEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
    super(parent, field, object, style, readOnly);
  }

  public CrmTaskCompletePercentEditField(Composite parent, Field field, Object object, int style) {
    super(parent, field, object, style);
  }

  @Override
  public Object[] getAvailableElements() {
    // The combo text maps back by toString, so choosing "30" makes getValue return Integer 30.
    return new Integer[] {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
  }
}
