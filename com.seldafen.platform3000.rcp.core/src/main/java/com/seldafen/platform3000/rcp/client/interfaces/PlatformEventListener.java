/*
 * Listener callbacks for inserts, updates and deletes; deletions report only an int id.
 */
package com.seldafen.platform3000.rcp.client.interfaces;

import java.util.EventListener;

public interface PlatformEventListener extends EventListener {

	public void onInsert(Object source);
	public void onUpdate(Object source);
	public void onDelete(int id);
}
