/*
 * Edits a Date with both date and time using an MDateTimePicker. In read-only mode it shows the
 * date and time formatted by DatePreference with the TIME_HHMM pattern. As with the date-only
 * field, an optional boolean from the field definition stands in when there is no date, shown as
 * "tak" or "nie". Label and control are both omitted when read-only with neither value. The
 * picker's SWT.Modify events are forwarded through fireModifyEvent.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.forms.MDateTimePicker;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class DateTimeEditField extends EditFieldBase {
  private MDateTimePicker fDateTime;
  
  public DateTimeEditField(Composite parent, Field field, int style) {
    super(parent, field, style);
  }
  
  public DateTimeEditField(Composite parent, Field field, Object object, int style) {
    super(parent, field, object, style);
  }
  
  public DateTimeEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
    super(parent, field, object, style, readOnly);
  }

  @Override
  protected Control createLabel() {
    Date value = null;
    Boolean boolValue = null;
    
    // A value of any type other than Date is treated as no date.
    if (getValueFromObject() != null && getValueFromObject() instanceof Date) {
      value = (Date)getValueFromObject();
    }
    
    if (getField().hasBoolField() && getObject() != null) {
      try {
        // A FieldException only prints its stack trace, leaving boolValue null, which counts the
        // same as having no boolean.
        boolValue = getField().getBoolValue(getObject());
      } catch (FieldException e) {
        e.printStackTrace();
      }
    }
        
    // The label is suppressed under the same condition that makes createControl return null in
    // read-only mode.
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
      // A date wins over the boolean; "tak"/"nie" appears only when the date is null.
      if (value != null) {
        return new MReadOnlyValue(parent, DatePreference.getDefault().getDateAndTime(value, DatePreference.TIME_HHMM));
      }
      else {
        if (getField().hasBoolField() && boolValue != null) {
          return new MReadOnlyValue(parent, boolValue ? "tak" : "nie");
        }
        else return null;
      }
    }
    
    // The picker constructor's boolean comes from a user preference read at creation time, so
    // changing the preference later does not affect an already built picker.
    fDateTime = new MDateTimePicker(parent, Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.time.select.full_minutes"));
    if (value != null) fDateTime.setDate(value);
    
    // Every Modify event from the picker is forwarded, so form listeners hear about date and time
    // edits.
    fDateTime.addListener(SWT.Modify, new Listener() {
      public void handleEvent(Event event) {
        fireModifyEvent();
      }
    });
    
    return fDateTime;
  }
  
  /**
   * Returns null until createControl has run in edit mode, and stays null for read-only fields.
   */
  public MDateTimePicker getFDateTime() {
    return fDateTime;
  }

  @Override
  public Object getValue() {
    return fDateTime != null ? fDateTime.getDate() : null;
  }

  @Override
  public boolean isEmpty() {
    // Empty when there is no picker or the picker holds no date.
    return(fDateTime == null || fDateTime.getDate() == null);
  }

}
