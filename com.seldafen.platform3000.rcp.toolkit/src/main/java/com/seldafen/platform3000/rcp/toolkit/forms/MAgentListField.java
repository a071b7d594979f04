/*
 * Shows agents in a multi-select list box and converts between the selected item texts and Agent
 * objects by matching toString. Only enabled agents are shown, or all of them when the
 * show_disabled_agents preference is set. The list is filled once, in createControls, and
 * agentList keeps the sorted list that getAgents searches. Labels carry no id, so agents with
 * equal names cannot be told apart.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * Listbox z przytrzymaniem wielu wyborow.
 */
public class MAgentListField extends MEditor {

    private List fList = null;
    private java.util.List<Agent> agentList;

    /**
     * @param parent
     */
    public MAgentListField(Composite parent) {
	super(parent);
	// Only this constructor sets a FillLayout.
	this.setLayout(new FillLayout());
	createControls(this);
    }

    /**
     * @param parent
     * @param style
     */
    public MAgentListField(Composite parent, int style) {
	super(parent, style);
	createControls(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldafen.platform3000.rcp.toolkit.forms.MEditor#createControls(org.
     * eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createControls(Composite parent) {
	fList = new List(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
	// load agents
	agentList = Platform5000UI.getDefault().getAgentList();
	if (agentList != null) {
	    // Sorted in place with a locale-aware Collator on toString.
	    Collections.sort(agentList, new Comparator<Agent>() {
		public int compare(Agent o1, Agent o2) {
		    return Collator.getInstance().compare(o1.toString(),
			    o2.toString());
		}
	    });
	    for (Agent a : agentList) {
		if (a.isEnabled()
			|| Platform5000UI
				.getDefault().getUserPreferenceStore()
				.getBoolean("com.seldafen.rcp.show_disabled_agents")) { //$NON-NLS-1$
		    // Plain names, without the "(id)" prefix that MAgentField adds for duplicates.
		    fList.add(a.toString());
		}
	    }
	}

	fList.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		fireModifyEvent();
	    }
	});
    }

    /**
     * Zaznacza agentow na liscie
     * 
     * @param agents
     */
    public void setAgents(java.util.List<Agent> agents) {
	// Null leaves the current selection untouched; an empty list clears it, because SWT's
	// setSelection clears before selecting.
	if (agents == null)
	    return;

	String[] selection = new String[agents.size()];

	for (int i = 0, j = agents.size(); i < j; i++) {
	    selection[i] = agents.get(i).toString();
	}

	// Selects the items whose text matches; agents that are not shown, such as disabled ones,
	// select nothing.
	fList.setSelection(selection);
    }

    /**
     * Zwraca wybranych agentow
     * 
     * @return
     */
    public java.util.List<Agent> getAgents() {

	// Returns null rather than an empty list when nothing is selected.
	java.util.List<Agent> result = new ArrayList<Agent>();

	String[] selection = fList.getSelection();

	for (int i = 0, j = selection.length; i < j; i++) {
	    // Every agent with the matching name is added, so one selected "Alpha" returns both agents
	    // named Alpha.
	    for (Agent a : agentList) {
		if (selection[i] != null && selection[i].equals(a.toString())) {
		    result.add(a);
		}
	    }
	}

	// sprawdzanie czy cos wybrano
	return result.size() > 0 ? result : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldafen.platform3000.rcp.toolkit.forms.MEditor#isValid()
     */
    @Override
    public boolean isValid() {
	// Any selection, including none, counts as valid.
	return true;
    }

    /**
     * @return the enabled
     */
    @Override
    public boolean getEnabled() {
	return fList.getEnabled();
    }

    /**
     * @return the visible
     */
    public boolean getVisible() {
	return fList.getVisible();
    }

    /**
     * @param enabled
     *                the enabled to set
     */
    @Override
    public void setEnabled(boolean enabled) {
	fList.setEnabled(enabled);
    }

    /**
     * @param visible
     *                the visible to set
     */
    @Override
    public void setVisible(boolean visible) {
	fList.setVisible(visible);
    }

}
