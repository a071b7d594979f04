/*
 * Session event subclass adding no state; its constructor only forwards the source object.
 */
package com.seldafen.platform3000.client.events;

public class AfterSessionStart extends SessionEvent {

	private static final long serialVersionUID = 8314114842606647154L;

	public AfterSessionStart(Object source) {
		super(source);
	}

}
