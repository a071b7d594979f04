/*
 * Listener contract with two no-argument callbacks, so implementations receive no event object.
 */
package com.seldafen.platform3000.client.events;

import java.util.EventListener;

public interface SessionEventListener extends EventListener {

	public void onSessionStart();
	public void onSessionEnd();
	
}
