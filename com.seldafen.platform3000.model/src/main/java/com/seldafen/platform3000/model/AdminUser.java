package com.seldafen.platform3000.model;

/**
 * Opiekun agencji po stronie dostawcy programu.
 */
public class AdminUser extends Person {
	private static final long serialVersionUID = 1L;
}
