/*
 * Declares writing server log messages at debug, info, warn and error levels, each tagged with a
 * category string.
 */
package com.seldafen.platform3000.model.interfaces;

/**
 * Zapis komunikatów do dziennika serwera (logManagerService).
 */
public interface ILogManager {

	public void debug(String category, String message);

	public void info(String category, String message);

	public void warn(String category, String message);

	/**
	 * Also passes the exception along with the message.
	 */
	public void warn(String category, String message, Exception e);

	public void error(String category, String message);

	public void error(String category, String message, Exception e);
}
