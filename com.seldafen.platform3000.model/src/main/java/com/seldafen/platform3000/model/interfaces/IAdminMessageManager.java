package com.seldafen.platform3000.model.interfaces;

/**
 * Komunikaty administratora wysyłane do agentów (adminMessageService).
 */
public interface IAdminMessageManager {

	/**
	 * Oznacza komunikat jako wyświetlony.
	 */
	public void touch(int messageId);
}
