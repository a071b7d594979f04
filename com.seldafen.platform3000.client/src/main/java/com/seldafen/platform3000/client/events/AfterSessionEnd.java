/*
 * Session event subclass that adds no state; the source goes unchanged to SessionEvent.
 */
package com.seldafen.platform3000.client.events;

public class AfterSessionEnd extends SessionEvent {

	private static final long serialVersionUID = 7754632345421881798L;

	public AfterSessionEnd(Object source) {
		super(source);
	}

}
