/*
 * Edits one Agent value, either as read-only text from the agent's toString or as an MAgentField
 * picker. createLabel and createControl read the value from the bound object the same way, so a
 * read-only field with no Agent gets neither a label nor a control. In edit mode, picker changes
 * are forwarded through fireModifyEvent, and getValue and isEmpty read back from the picker.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.toolkit.forms.MAgentField;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AgentEditField extends EditFieldBase {
  private MAgentField fAgent;
  /**
   * Stored copy of the broker-only flag; setBrokerOnly hands it to the picker only when fAgent
   * already exists.
   */
  private boolean brokerOnly = false;
  
  public AgentEditField(Composite parent, Field field, int style) {
    super(parent, field, style);
  }
  
  public AgentEditField(Composite parent, Field field, Object object, int style) {
    super(parent, field, object, style);
  }
  
  public AgentEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
    super(parent, field, object, style, readOnly);
  }

  @Override
  protected Control createLabel() {
    Agent value = null;
    if (getValueFromObject() != null && getValueFromObject() instanceof Agent) {
      value = (Agent)getValueFromObject();
    }
    // A value of any type other than Agent counts as absent, so a null or wrongly typed value
    // hides the label in read-only mode, just as createControl returns null.
    if (isReadOnly() && value == null) return null;
    return super.createLabel();
  }

  @Override
  public Control createControl(Composite parent) {
    Agent value = null;
    if (getValueFromObject() != null && getValueFromObject() instanceof Agent) {
      value = (Agent)getValueFromObject();
    }
    if (isReadOnly()) {
      if (value != null)
        return new MReadOnlyValue(parent, value.toString());
      else return null;
    }
    // Reached only in edit mode; in read-only mode fAgent stays null, so getValue returns null and
    // isEmpty returns true.
    fAgent = new MAgentField(parent);
    if (value != null) fAgent.setAgent(value);
    fAgent.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        fireModifyEvent();
      }
    });
    return fAgent;
  }

  @Override
  public Object getValue() {
    return fAgent != null ? fAgent.getAgent() : null;
  }

  @Override
  public boolean isEmpty() {
    return(fAgent == null || fAgent.getAgent() == null);
  }

  public boolean isBrokerOnly() {
    return brokerOnly;
  }

  public void setBrokerOnly(boolean brokerOnly) {
    this.brokerOnly = brokerOnly;
    if (fAgent != null)
      fAgent.setBrokerOnly(brokerOnly);
  }
}
