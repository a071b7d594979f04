/*
 * Event announcing a changed Dictionary, which it stores as the event source.
 */
package com.seldafen.platform3000.rcp.client.events;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.events.PlatformEvent;

public class DictionaryChanged extends PlatformEvent {

	private static final long serialVersionUID = -9133012142038774681L;
	
	public DictionaryChanged(Dictionary dictionary) {
		super(dictionary);
	}

	public Dictionary getDictionary() {
		// The cast holds because the only constructor accepts a Dictionary.
		return (Dictionary) source;
	}
}
