/*
 * Stand-in for the platform5000 server: IAdminMessageManager (adminMessageService) - messages of the
 * server's administrator (start argument --message). Each agent gets every message as an
 * AdminMessageEvent with its event polls until the program marks it shown (touch).
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.events.AdminMessageEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AdminMessageService {

	private final Map<Integer, String> messages = new LinkedHashMap<Integer, String>();
	/** Agent id and message id ("agent/message") of the messages shown. */
	private final Set<String> shown = new HashSet<String>();

	synchronized void add(String text) {
		messages.put(messages.size() + 1, text);
	}

	public synchronized void touch(int messageId) {
		shown.add(Session.current().getAgent().getId() + "/" + messageId);
	}

	/**
	 * The messages the agent has not been shown yet.
	 */
	synchronized List<AdminMessageEvent> unshown(Agent agent) {
		List<AdminMessageEvent> result = new ArrayList<AdminMessageEvent>();
		for (Map.Entry<Integer, String> m : messages.entrySet()) {
			if (!shown.contains(agent.getId() + "/" + m.getKey())) {
				result.add(new AdminMessageEvent(m.getKey(), m.getValue()));
			}
		}
		return result;
	}
}
