/*
 * Filters search results by one Agent. In edit mode a read-only MAgentField picker turns the
 * chosen agent into an equality criterion on the field's name; in read-only mode a label shows the
 * current criterion's agent. fillFilter copies the criterion into the widgets with lock set, so
 * any modify event it causes does not run update and rewrite the criterion. Each user edit runs
 * update and then fireModifyEvent.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.toolkit.forms.MAgentField;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class AgentSearchField extends FilterFieldBase {
	/**
	 * True only while fillFilter is pushing the criterion into the widgets.
	 */
	private boolean lock = false;
	private MAgentField fAgent;
	private MReadOnlyValue fAgentRO;

	public AgentSearchField(Composite parent, Field field) {
		super(parent, field);
	}

	public AgentSearchField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}

	public AgentSearchField(Composite parent, Field field, int style, boolean readOlny) {
		super(parent, field, style, readOlny);
	}

	@Override
	protected void createFilter(Composite parent) {
		if (isReadOnly()) {
			fAgentRO = new MReadOnlyValue(parent);
		} else {
			fAgent = new MAgentField(parent, SWT.READ_ONLY);
			fAgent.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e) {
					update();
					fireModifyEvent();
				}
			});
		}
	}

	public void fillFilter() {
		lock = true;
		if (getCriteria() != null) {
			if (getCriteria().getValue() != null) {
				if (getCriteria().getValue() instanceof Agent) {
					if (isReadOnly()) {
						fAgentRO.setText(((Agent) getCriteria().getValue()).toString());
					} else {
						fAgent.setAgent((Agent) getCriteria().getValue());
					}
				}
			}
		}
		lock = false;
	}

	public void update() {
		if (isReadOnly() || lock) {
			return;
		}
		// Clearing the agent marks the filter empty and leaves the criterion object as it was.
		if (fAgent.getAgent() != null) {
			setCriteria(Criteria.eq(getField().getName(), fAgent.getAgent()));
			setEmpty(false);
		} else {
			setEmpty(true);
		}
	}

}
