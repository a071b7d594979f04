/*
 * Stand-in for the platform5000 server: one logged-in session (cookie JSESSIONID) of an agent, with the
 * queue of events collected for it since its last poll.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.events.PlatformEvent;

import java.util.ArrayList;
import java.util.List;

class Session {

	/** Session of the call being served; set by RmiHandler around each invocation. */
	static final ThreadLocal<Session> CURRENT = new ThreadLocal<Session>();

	private final String id;
	private final ServerState.Account account;
	private List<PlatformEvent> events = new ArrayList<PlatformEvent>();

	Session(String id, ServerState.Account account) {
		this.id = id;
		this.account = account;
	}

	static Session current() {
		Session s = CURRENT.get();
		if (s == null) {
			throw new IllegalStateException("Wywołanie poza sesją");
		}
		return s;
	}

	String getId() {
		return id;
	}

	Agent getAgent() {
		return account.getAgent();
	}

	Agency getAgency() {
		return account.getAgent().getAgency();
	}

	void addEvent(PlatformEvent event) {
		events.add(event);
	}

	/**
	 * The events queued since the previous call; the queue starts empty again.
	 */
	List<PlatformEvent> takeEvents() {
		List<PlatformEvent> result = events;
		events = new ArrayList<PlatformEvent>();
		return result;
	}
}
