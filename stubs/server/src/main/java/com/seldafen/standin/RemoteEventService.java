/*
 * Stand-in for the platform5000 server: IRemoteEventManager (remoteEventManagerService) - hands the
 * calling session the events queued for it since its last poll.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.events.PlatformEvent;

import java.util.List;

class RemoteEventService {

	public List<PlatformEvent> getRemoteEvents() {
		return Session.current().takeEvents();
	}
}
