/*
 * Edits a list of agents, either as read-only text with one agent per line or as an
 * MAgentListField picker. Both createLabel and createControl treat a value that is not a List as
 * absent. In edit mode, picker changes go through fireModifyEvent, and getValue and isEmpty read
 * the picker's current list.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.utils.ListConvertUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MAgentListField;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import java.util.List;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AgentListEditField extends EditFieldBase {
  private MAgentListField fAgents;
  
  public AgentListEditField(Composite parent, Field field, int style) {
    super(parent, field, style);
  }
  
  public AgentListEditField(Composite parent, Field field, Object object, int style) {
    super(parent, field, object, style);
  }
  
  public AgentListEditField(Composite parent, Field field, Object object, int style, boolean readOnly) {
    super(parent, field, object, style, readOnly);
  }

  @Override
  protected Control createLabel() {
    List<Agent> value = null;
    if (getValueFromObject() != null && getValueFromObject() instanceof List<?>) {
      value = (List<Agent>)getValueFromObject();
    }
    // In read-only mode the label is dropped for both null and an empty list, e.g. a value of []
    // gives no label.
    if (isReadOnly() && (value == null || (value != null && value.size() == 0))) return null;
    return super.createLabel();
  }

  @Override
  public Control createControl(Composite parent) {
    List<Agent> value = null;
    if (getValueFromObject() != null && getValueFromObject() instanceof List<?>) {
      value = (List<Agent>)getValueFromObject();
    }
    if (isReadOnly()) {
      // ListConvertUtils.toString joins the agents with "\n" as the separator, so two agents show
      // on two lines.
      if (value != null)
        return new MReadOnlyValue(parent, ListConvertUtils.toString(value, "\n"));
      else return null;
    }
    // fAgents is created only on this edit-mode path, so it stays null for read-only fields.
    fAgents = new MAgentListField(parent);
    if (value != null) fAgents.setAgents(value);
    fAgents.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        fireModifyEvent();
      }
    });
    return fAgents;
  }

  @Override
  public Object getValue() {
    return fAgents != null ? fAgents.getAgents() : null;
  }

  @Override
  public boolean isEmpty() {
    // Counts as empty when there is no picker (read-only mode), when getAgents returns null, or
    // when the list has size zero.
    return(fAgents == null || fAgents.getAgents() == null || (fAgents.getAgents() != null && fAgents.getAgents().size() <= 0));
  }
}
