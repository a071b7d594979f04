package com.seldafen.platform3000.model.exceptions;

/**
 * The agent may not perform the activity, or the login failed.
 */
public class AuthorizationException extends PlatformException {

	private static final long serialVersionUID = 1L;

	public AuthorizationException(String message) {
		super(message);
	}
}
