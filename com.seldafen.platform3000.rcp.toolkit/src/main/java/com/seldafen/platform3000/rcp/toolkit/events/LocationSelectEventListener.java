package com.seldafen.platform3000.rcp.toolkit.events;

/**
 * Callback notified when a LocationSelectEvent reports a chosen location.
 */
public interface LocationSelectEventListener {
	/**
	 * Invoked when a location was selected
	 *
	 * @param event select event
	 */
	public void locationSelected(final LocationSelectEvent event);
}
