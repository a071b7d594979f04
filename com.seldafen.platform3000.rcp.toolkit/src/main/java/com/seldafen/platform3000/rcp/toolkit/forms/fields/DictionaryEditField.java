/*
 * Edits a DictionaryValue using a toolkit combo built from the field's dictionary. getValue turns
 * the combo text back into a DictionaryValue through MFormUtils.getDictionaryValue. An optional
 * boolean from the field definition affects read-only display: a false boolean replaces a present
 * dictionary value with "nie", and with no dictionary value the boolean alone gives "tak" or
 * "nie". Label and control are both omitted when read-only with neither value.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DictionaryEditField extends EditFieldBase {

  private Combo combo;
  
  public DictionaryEditField(Composite parent, Field field, int style) {
    super(parent, field, style);
  }

  public DictionaryEditField(Composite parent, Field field, Object object, int style) {
    super(parent, field, object, style);
  }
  
  public DictionaryEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
    super(parent, field, object, style, readOnly);
  }

  @Override
  protected Control createLabel() {
    Boolean boolValue = null;
    DictionaryValue value = null;
    if (getValueFromObject() != null && getValueFromObject() instanceof DictionaryValue) {
      value = (DictionaryValue)getValueFromObject();
    }
    
    // A FieldException is printed and leaves boolValue null, which is handled as if there were no
    // boolean.
    if (getField().hasBoolField() && getObject() != null) {
      try {
        boolValue = getField().getBoolValue(getObject());
      } catch (FieldException e) {
        e.printStackTrace();
      }
    }
    
    // Mirrors the case where createControl returns null, so no label is left without a control.
    if (isReadOnly() && value == null && boolValue == null) return null;
    return super.createLabel();
  }

  @Override
  public Control createControl(Composite parent) {
    Boolean boolValue = null;
    DictionaryValue value = null;
    if (getValueFromObject() != null && getValueFromObject() instanceof DictionaryValue) {
      value = (DictionaryValue)getValueFromObject();
    }
    
    if (getField().hasBoolField() && getObject() != null) {
      try {
        boolValue = getField().getBoolValue(getObject());
      } catch (FieldException e) {
        e.printStackTrace();
      }
    }
    
    if (isReadOnly()) {
      if (value != null) {
        // Read-only cases: value present and boolean false gives "nie"; value present and boolean
        // true or null gives value.getValue(); value absent and boolean true gives "tak"; value
        // absent and boolean false gives "nie"; both absent gives null.
        if (getField().hasBoolField() && boolValue != null && boolValue == false) {
          return new MReadOnlyValue(parent, "nie");
        }
        else return new MReadOnlyValue(parent, value.getValue());
      }
      else {
        if (getField().hasBoolField() && boolValue != null) {
          return boolValue ? new MReadOnlyValue(parent, "tak") : new MReadOnlyValue(parent, "nie");
        }
        else return null;
      }
    }
    
    combo = MFormUtils.getToolkit().createDictionaryCombo(parent, getField().getDictionary());
    combo.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        fireModifyEvent();
      }
    });
    
    // The initial selection uses the value's toString text, while the read-only path shows
    // value.getValue().
    if (value != null)
      combo.setText(value.toString());
    return combo;
  }

  @Override
  public Object getValue() {
    // Resolves the combo text against the same dictionary used to fill the combo; a read-only
    // field has no combo and yields null.
    return combo != null ? MFormUtils.getDictionaryValue(combo, getField().getDictionary()) : null;
  }

  @Override
  public boolean isEmpty() {
    // A combo whose text resolves to no dictionary entry counts as empty, because getValue then
    // returns null.
    return(combo == null || combo.getText() == null || getValue() == null);
  }
}
