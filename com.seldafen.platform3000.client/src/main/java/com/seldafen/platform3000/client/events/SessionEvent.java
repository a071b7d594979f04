/*
 * Common parent of the session events, adding no state beyond ClientEvent's source.
 */
package com.seldafen.platform3000.client.events;

public class SessionEvent extends ClientEvent {

	private static final long serialVersionUID = -1846002736530988495L;

	public SessionEvent(Object source) {
		super(source);
	}

}
