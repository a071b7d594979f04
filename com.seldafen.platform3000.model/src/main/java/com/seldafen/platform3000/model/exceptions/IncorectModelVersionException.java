package com.seldafen.platform3000.model.exceptions;

/**
 * The server's data model version differs from the client's.
 */
public class IncorectModelVersionException extends PlatformConnectException {

	private static final long serialVersionUID = 1L;

	public IncorectModelVersionException(String message) {
		super(message);
	}
}
