/*
 * Resolves an agent name from imported data to an Agent from a supplied list. It checks a cache of
 * earlier choices, then the list itself, and finally asks the user in a selection dialog run
 * synchronously on the UI thread. Choices are cached by lower-cased name and reused for later
 * lookups.
 */
package com.seldafen.platform3000.importer.core.file;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.xml.IAgentResolver;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;

public class TranslateAgentManager implements IAgentResolver {

	/**
	 * The map is static, so a choice made through one instance is seen by every instance. Keys are
	 * lower-cased names.
	 */
	private static Map<String, Agent> agentMap = new HashMap<String, Agent>();
	private List<Agent> agentList = new ArrayList<Agent>();

	private boolean cancel = false;

	/**
	 * Returns null for a null name or when the dialog is cancelled. A list with exactly one agent
	 * is returned without caching. A case-insensitive surname match is also not cached; for
	 * example, "ABC" matches surname "abc".
	 */
	public Agent get(final String name) {

		if (name == null)
			return null;

		if (!agentMap.containsKey(name.toLowerCase())) {

			if (getAgentList() != null && getAgentList().size() == 1)
				return getAgentList().get(0);
			
			if (getAgentList() != null && getAgentList().size() > 0) {
				for (Agent agent : getAgentList())
					if (agent.getSurname() != null)
						if (name.toLowerCase().equals(
								agent.getSurname().toLowerCase()))
							return agent;
			}

			// syncExec blocks until the dialog closes, so the cache check below sees the user's
			// choice.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ListSelectionDialog lsd = new ListSelectionDialog(Display
							.getDefault().getActiveShell());
					lsd.create();
					lsd.setSource(getAgentList());
					lsd.setTitle("Wybierz agenta do wstawienia");
					lsd.setMessage(name);
					if (lsd.open() == Dialog.OK) {
						if (lsd.getResult() != null)
							agentMap.put(name.toLowerCase(), (Agent) lsd
									.getResult());
					}
				}
			});
		}

		if (agentMap.containsKey(name.toLowerCase()))
			return agentMap.get((name.toLowerCase()));
		else
			return null;
	}

	public List<Agent> getAgentList() {
		return agentList;
	}

	public void setAgentList(List<Agent> agentList) {
		this.agentList = agentList;
	}

}
