/*
 * Stand-in for the platform5000 server: IRemoteEventManager (remoteEventManagerService) - hands the
 * calling session the events queued for it since its last poll, and the administrator's messages its
 * agent has not been shown yet.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.events.PlatformEvent;

import java.util.List;

class RemoteEventService {

	private final AdminMessageService adminMessages;

	RemoteEventService(AdminMessageService adminMessages) {
		this.adminMessages = adminMessages;
	}

	public List<PlatformEvent> getRemoteEvents() {
		List<PlatformEvent> events = Session.current().takeEvents();
		events.addAll(adminMessages.unshown(Session.current().getAgent()));
		return events;
	}
}
