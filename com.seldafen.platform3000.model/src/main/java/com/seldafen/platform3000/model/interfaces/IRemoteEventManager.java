package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.events.PlatformEvent;

import java.util.List;

/**
 * Zdalna kolejka zdarzeń sesji (remoteEventManagerService), odczytywana cyklicznie przez klienta.
 */
public interface IRemoteEventManager {

	/**
	 * Zdarzenia zebrane dla bieżącej sesji od poprzedniego odczytu.
	 */
	public List<PlatformEvent> getRemoteEvents();
}
