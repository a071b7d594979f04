package com.seldafen.platform3000.model.exceptions;

/**
 * The agent went over the limit of an activity.
 */
public class LimitExceedException extends AuthorizationException {

	private static final long serialVersionUID = 1L;

	public LimitExceedException(String message) {
		super(message);
	}
}
