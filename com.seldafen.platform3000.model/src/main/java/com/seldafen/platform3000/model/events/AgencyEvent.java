package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.Agency;

/**
 * The agency data changed; the client reads them again.
 */
public class AgencyEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	public AgencyEvent(Agency agency) {
		super(agency);
	}
}
