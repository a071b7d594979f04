/*
 * Fills a combo with agent labels taken from Platform5000UI and maps the combo's text back to an
 * Agent. loadAgentList fills the combo and keeps the loaded list in agentList. setAgent and
 * getAgent rebuild labels the same way, so all three must agree on the "(id) name" form, which
 * occursManyTimes switches on when two agents share a display name. Selection changes are passed
 * on through fireModifyEvent, and so is the DEL key when empty input is allowed. Changing the
 * broker-only filter reloads the list.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MAgentField extends MEditor {

    private Combo fCombo = null;
    private java.util.List<Agent> agentList;
    /**
     * Read only in createControls and setBrokerOnly, so calling setAllowEmpty after construction
     * neither adds nor removes the blank entry.
     */
    private boolean allowEmpty = true;
    private boolean brokerOnly = false;

    /**
     * @param parent
     */
    public MAgentField(Composite parent) {
	super(parent);
	// Only this constructor sets a FillLayout; the other two set no layout here.
	this.setLayout(new FillLayout());
	createControls(this);
    }

    /**
     * @param parent
     * @param style
     */
    public MAgentField(Composite parent, int style) {
	super(parent, style);
	createControls(this);
    }

    /**
     * @param parent
     * @param style
     * @param allowEmpty
     */
    public MAgentField(Composite parent, int style, boolean allowEmpty) {
	super(parent, style);
	// Assigned before createControls, which reads it to decide whether to add the blank entry and
	// the DEL handler.
	this.allowEmpty = allowEmpty;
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

	fCombo = new Combo(parent, cstyle);

	FocusHandler handler = new FocusHandler(MFormUtils.getToolkit()
		.getDefaultBackgroundColor(), MFormUtils.getToolkit()
		.getDefaultFocusColor());
	fCombo.addFocusListener(handler);

	// load agents
	loadAgentList();

	// The blank entry is added after loadAgentList, so it sits at the end, below the sorted
	// agents.
	if (isAllowEmpty()) {
	    fCombo.add(""); //$NON-NLS-1$
	    fCombo.addListener(SWT.KeyDown, new Listener() {

		public void handleEvent(Event event) {
		    if (event.widget instanceof Combo) {
			// DEL clears the selection
			if (event.character == SWT.DEL) {
			    ((Combo) event.widget).setText(""); //$NON-NLS-1$
			    fireModifyEvent();
			}
		    }
		}
	    });
	}

	fCombo.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent e) {
		fireModifyEvent();
	    }
	});
    }

    /**
     * Wymusza zaladowanie listy agentow
     */
    private void loadAgentList() {

	// Guards against being called before the combo exists or after it has been disposed.
	if (fCombo == null || fCombo.isDisposed()) {
	    return;
	}

	// Saved so the shown text survives removeAll and the repopulation below.
	String sel = fCombo.getText();

	// agenci
	agentList = Platform5000UI.getDefault().getAgentList();
	// Decided over the whole loaded list, including agents filtered out below, so a duplicate name
	// among hidden agents still switches every label to the id form.
	boolean addId = occursManyTimes(agentList);

	if (agentList != null) {
	    // removeAll also drops the blank entry, which is why setBrokerOnly adds it back.
	    fCombo.removeAll();

	    // posortowanie listy agentow
	    Collections.sort(agentList, new Comparator<Agent>() {
		public int compare(Agent a1, Agent a2) {
		    return Collator.getInstance().compare(a1.toString(),
			    a2.toString());
		}
	    });

	    for (Agent a : agentList) {
		// Broker-only mode shows brokers whether or not they are enabled; otherwise only enabled
		// agents are shown, or every agent when the show_disabled_agents preference is true.
		if (isBrokerOnly()) {
		    if (a.isBroker()) {
			// Example: two agents named Alpha with ids 3 and 7 are listed as "(3) Alpha" and "(7)
			// Alpha".
			fCombo.add(addId ? "(" + a.getId() + ") " + a.toString()
				: a.toString());
		    }
		} else if (a.isEnabled()
			|| Platform5000UI
				.getDefault().getUserPreferenceStore()
				.getBoolean("com.seldafen.rcp.show_disabled_agents")) { //$NON-NLS-1$
		    fCombo.add(addId ? "(" + a.getId() + ") " + a.toString()
			    : a.toString());
		}
	    }
	}

	fCombo.setText(sel);

	pack();
    }

    /**
     * Sprawdza czy na liscie sa agenci o tej samej nazwie
     * 
     * @param agents
     * @return
     */
    public boolean occursManyTimes(java.util.List<Agent> agents) {
	// A null or empty list has no duplicates.
	if (agents == null || agents.size() <= 0)
	    return false;
	java.util.List<String> check = new ArrayList<String>();
	for (Agent agent : agents) {
	    // Returns at the first repeated name; for names A, B, A it returns true on the third.
	    // Collections.frequency scans the list each time, so the cost grows quadratically.
	    if (Collections.frequency(check, agent.toString()) > 0) {
		return true;
	    }
	    check.add(agent.toString());
	}
	return false;
    }

    /**
     * Ustawia agenta
     * 
     * @param agent
     */
    public void setAgent(Agent agent) {
	if (agent != null) {
	    // Built in the same format as loadAgentList, so the text equals an existing item when the
	    // agent was loaded.
	    boolean addId = occursManyTimes(agentList);
	    fCombo.setText(addId ? "(" + agent.getId() + ") "
		    + agent.toString() : agent.toString());
	} else
	    fCombo.setText(""); //$NON-NLS-1$
    }

    /**
     * Zwraca wybrownego agenta lub null, jesli nie mozna zidentyfikowac;
     * 
     * @return
     */
    public Agent getAgent() {

	// sprawdzanie czy cos wybrano
	if (fCombo.isDisposed()) {
	    return null;
	}
	// Blank or whitespace-only text counts as no selection.
	if (agentList != null && fCombo.getText() != null && !fCombo.getText().trim().equals("")) { //$NON-NLS-1$
	    boolean addId = occursManyTimes(agentList);
	    for (Agent a : agentList) {
		// Returns the first agent whose label equals the text. The search covers the whole loaded
		// list, not only the agents shown.
		if (addId ? ("(" + a.getId() + ") " + a.toString())
			.equals(fCombo.getText()) : a.toString().equals(
			fCombo.getText())) {
		    return a;
		}

	    }
	}
	return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldafen.platform3000.rcp.toolkit.forms.MEditor#isValid()
     */
    @Override
    public boolean isValid() {
	// Any text, including one that matches no agent, counts as valid.
	return true;
    }

    /**
     * @return the enabled
     */
    @Override
    public boolean getEnabled() {
	return fCombo.getEnabled();
    }

    /**
     * @return the visible
     */
    public boolean getVisible() {
	return fCombo.getVisible();
    }

    /**
     * @param enabled
     *                the enabled to set
     */
    @Override
    public void setEnabled(boolean enabled) {
	fCombo.setEnabled(enabled);
    }

    /**
     * @param visible
     *                the visible to set
     */
    @Override
    public void setVisible(boolean visible) {
	fCombo.setVisible(visible);
    }

    /**
     * @return the allowEmpty
     */
    public boolean isAllowEmpty() {
	return allowEmpty;
    }

    /**
     * @param allowEmpty
     *                the allowEmpty to set
     */
    public void setAllowEmpty(boolean allowEmpty) {
	this.allowEmpty = allowEmpty;
    }

    /**
     * @return the brokerOnly
     */
    public boolean isBrokerOnly() {
	return brokerOnly;
    }

    /**
     * @param brokerOnly
     *                the brokerOnly to set
     */
    public void setBrokerOnly(boolean brokerOnly) {
	// Reloads only on a real change. The indexOf check keeps the blank entry from being added
	// twice when the agent list was null and removeAll was skipped.
	if (this.brokerOnly != brokerOnly) {
	    this.brokerOnly = brokerOnly;
	    loadAgentList();
	    if (isAllowEmpty() && !fCombo.isDisposed() && fCombo.indexOf("") < 0) { //$NON-NLS-1$
		fCombo.add(""); //$NON-NLS-1$
	    }
	}
    }

}
