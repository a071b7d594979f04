/*
 * Unchecked exception that signals an offer must be imported first.
 */
package com.seldafen.agencja3000.search.handlers;

public class ImportRequiredException extends RuntimeException {

	private static final long serialVersionUID = -8849203634434540985L;

}
