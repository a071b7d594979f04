/*
 * Checked exception whose message is the text shown for a failed form check.
 */
package com.seldafen.platform3000.rcp.toolkit.binding;

public class ValidationException  extends Exception {

	private static final long serialVersionUID = -990580020682992928L;
	
	public ValidationException(String msg) {
		super(msg);
	}

}
