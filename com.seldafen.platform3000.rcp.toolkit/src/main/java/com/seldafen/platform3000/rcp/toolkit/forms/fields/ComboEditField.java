/*
 * Abstract base for fields whose value is picked from the fixed set returned by
 * getAvailableElements. In edit mode it shows an SWT combo listing each element's toString text
 * and maps the chosen text back to an element. In read-only mode it shows the value's toString,
 * and both label and control are omitted when the value is null.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class ComboEditField extends EditFieldBase {
  private Combo combo;
  
  public ComboEditField(Composite parent, Field field, int style) {
    super(parent, field, style);
  }
  
  public ComboEditField(Composite parent, Field field, Object object, int style) {
    super(parent, field, object, style);
  }
  
  public ComboEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
    super(parent, field, object, style, readOnly);
  }

  @Override
  protected Control createLabel() {
    if (isReadOnly() && getValueFromObject() == null) return null;
    return super.createLabel();
  }

  @Override
  public Control createControl(Composite parent) {
    if (isReadOnly()) {
      if (getValueFromObject() != null)
        return new MReadOnlyValue(parent, getValueFromObject().toString());
      else return null;
    }
    
    // READ_ONLY style restricts the combo text to the listed items.
    combo = MFormUtils.getToolkit().createCombo(parent, SWT.FLAT | SWT.READ_ONLY);
    combo.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        fireModifyEvent();
      }
    });
    
    if (getAvailableElements() != null) {
      for (Object ob : getAvailableElements()) {
        combo.add(ob.toString());
      }
      // The current value is preselected by its toString text, and only when the element list is
      // non-null.
      if (getValueFromObject() != null)
        combo.setText(getValueFromObject().toString());
    }
    return combo;
  }
  
  public Object getValue() {
    // Returns null when there are no elements, no combo, or empty combo text.
    if (getAvailableElements() != null && combo != null && combo.getText() != null && !"".equals(combo.getText())) {
      // The first element is the fallback when no element's toString equals the combo text. For
      // example, with elements {0, 10, 20} the text "20" returns Integer 20.
      Object value = getAvailableElements()[0];
      for (Object ob : getAvailableElements()) {
        if (ob.toString().equals(combo.getText())) {
          value = ob;
          break;
        }
      }
      return value;
    }
    else return null;
  }

  public boolean isEmpty() {
    // Because getValue returns null for empty text, a combo with nothing chosen counts as empty.
    return(combo == null || combo.getText() == null || getValue() == null);
  }
  
  public Combo getCombo() {
    return combo;
  }
  
  public abstract Object[] getAvailableElements();
}
