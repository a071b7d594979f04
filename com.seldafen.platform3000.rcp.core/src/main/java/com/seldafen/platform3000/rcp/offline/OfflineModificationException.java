/*
 * Checked data exception for the offline mode, adding no members of its own.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.exceptions.PlatformDataException;

public class OfflineModificationException extends PlatformDataException {

	private static final long serialVersionUID = 100719296261726102L;

}
