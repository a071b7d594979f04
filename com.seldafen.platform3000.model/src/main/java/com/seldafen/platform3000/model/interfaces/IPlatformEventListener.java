package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.events.PlatformEvent;

/**
 * Odbiorca zdarzeń publikowanych w platformie.
 */
public interface IPlatformEventListener {

	public void onPlatformEvent(PlatformEvent event);
}
