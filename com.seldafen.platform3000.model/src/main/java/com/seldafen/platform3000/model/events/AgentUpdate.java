/*
 * Keeps the changed agent in its own field, because the EventObject source it also receives is
 * transient.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.Agent;

/**
 * The data of an agent changed.
 */
public class AgentUpdate extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private Agent agent;

	public AgentUpdate(Agent agent) {
		super(agent);
		this.agent = agent;
	}

	public Agent getAgent() {
		return agent;
	}
}
