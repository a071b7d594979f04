package com.seldafen.platform3000.model.events;

import java.util.EventObject;

/**
 * Base of all platform events: sent by the server (IRemoteEventManager.getRemoteEvents) and
 * published locally. The source is transient (EventObject), so events that come from the server
 * carry their data in their own fields.
 */
public class PlatformEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int INSERT = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;

	/**
	 * EventObject refuses a null source; events built from a missing object (e.g. a lookup that
	 * found nothing) get a placeholder instead and carry their data in their own fields.
	 */
	public PlatformEvent(Object source) {
		super(source != null ? source : PlatformEvent.class);
	}
}
