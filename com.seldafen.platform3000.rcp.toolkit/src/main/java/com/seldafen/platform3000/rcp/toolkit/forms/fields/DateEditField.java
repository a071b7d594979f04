/*
 * Edits a Date value with a toolkit date combo, or in read-only mode shows the date formatted by
 * DatePreference. The field definition may carry an extra boolean (hasBoolField/getBoolValue).
 * When there is no date, that boolean decides whether "tak" or "nie" is shown instead. createLabel
 * repeats the same lookups so that label and control disappear together when there is neither a
 * date nor a boolean. Edit mode adds no modify listener, so changes are read only through
 * getValue.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DateEditField extends EditFieldBase {
  private DateChooserCombo fDate;

  public DateEditField(Composite parent, Field field, int style) {
    super(parent, field, style);
  }

  public DateEditField(Composite parent, Field field, Object object, int style) {
    super(parent, field, object, style);
  }
  
  public DateEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
    super(parent, field, object, style, readOnly);
  }

  @Override
  protected Control createLabel() {
    Date value = null;
    Boolean boolValue = null;
    
    if (getValueFromObject() != null && getValueFromObject() instanceof Date) {
      value = (Date)getValueFromObject();
    }
    
    // If reading the boolean throws FieldException, the stack trace is printed and boolValue stays
    // null, so the field behaves as if it had no boolean.
    if (getField().hasBoolField() && getObject() != null) {
      try {
        boolValue = getField().getBoolValue(getObject());
      } catch (FieldException e) {
        e.printStackTrace();
      }
    }
        
    if (isReadOnly() && value == null && boolValue == null) return null;
    return super.createLabel();
  }

  @Override
  public Control createControl(Composite parent) {
    Boolean boolValue = null;
    Date value = null;
    
    if (getValueFromObject() != null && getValueFromObject() instanceof Date) {
      value = (Date)getValueFromObject();
    }
    
    if (getField().hasBoolField() && getObject() != null) {
      try {
        boolValue = getField().getBoolValue(getObject());
      } catch (FieldException e) {
        e.printStackTrace();
      }
    }
    
    if (isReadOnly()) { 
      // A date takes precedence; the boolean is consulted only when the date is null.
      if (value != null) {
        return new MReadOnlyValue(parent, DatePreference.getDefault().getDate(value));
      }
      else {
        if (getField().hasBoolField() && boolValue != null) {
          return new MReadOnlyValue(parent, boolValue ? "tak" : "nie");
        }
        else return null;
      }
    }
    
    // fDate exists only in edit mode, so in read-only mode getValue is null and isEmpty is true.
    fDate = MFormUtils.getToolkit().createDateCombo(parent);
    if (value != null) fDate.setValue(value);
    return fDate;
  }

  @Override
  public Object getValue() {
    return fDate != null ? fDate.getValue() : null;
  }

  @Override
  public boolean isEmpty() {
    return(fDate == null || fDate.getValue() == null);
  }

}
