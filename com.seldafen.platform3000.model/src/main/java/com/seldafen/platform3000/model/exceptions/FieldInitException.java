package com.seldafen.platform3000.model.exceptions;

/**
 * Nieprawidłowa definicja pola (brak klasy, nazwy albo nieznany typ).
 */
public class FieldInitException extends FieldException {

	private static final long serialVersionUID = 1L;

	public FieldInitException(String message) {
		super(message);
	}
}
