/*
 * Client-side base event extending PlatformEvent and adding no fields; SessionEvent and its
 * subclasses build on it.
 */
package com.seldafen.platform3000.client.events;

import com.seldafen.platform3000.model.events.PlatformEvent;

public class ClientEvent extends PlatformEvent {

	private static final long serialVersionUID = 3761841034604199602L;

	public ClientEvent(Object source) {
		super(source);
	}

}
