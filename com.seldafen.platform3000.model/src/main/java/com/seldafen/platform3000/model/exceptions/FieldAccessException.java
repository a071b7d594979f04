package com.seldafen.platform3000.model.exceptions;

/**
 * Nie udało się odczytać albo ustawić wartości pola na obiekcie.
 */
public class FieldAccessException extends FieldException {

	private static final long serialVersionUID = 1L;

	public FieldAccessException(String message) {
		super(message);
	}

	public FieldAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
