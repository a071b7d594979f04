/*
 * Keeps the agent and the exceeded activity in its own fields; the agent is also the EventObject
 * source, which is transient and does not survive serialization.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.Agent;

/**
 * An agent went over the limit of an activity.
 */
public class AgentLimitEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	private Agent agent;
	private Activity activity;

	public AgentLimitEvent(Agent agent, Activity activity) {
		super(agent);
		this.agent = agent;
		this.activity = activity;
	}

	public Agent getAgent() {
		return agent;
	}

	public Activity getActivity() {
		return activity;
	}
}
