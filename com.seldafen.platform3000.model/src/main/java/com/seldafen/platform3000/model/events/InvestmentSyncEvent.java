package com.seldafen.platform3000.model.events;

/**
 * The investments were synchronized; the client reloads them.
 */
public class InvestmentSyncEvent extends PlatformEvent {

	private static final long serialVersionUID = 1L;

	public InvestmentSyncEvent(Object source) {
		super(source);
	}
}
