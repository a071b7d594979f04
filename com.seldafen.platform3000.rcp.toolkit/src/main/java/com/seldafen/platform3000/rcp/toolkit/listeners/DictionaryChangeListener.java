/*
 * Narrows platform events to dictionary changes: onPlatformEvent casts each DictionaryChanged
 * event and passes it to the abstract onDictionaryChange, which subclasses implement, and it
 * ignores every other event type.
 */
package com.seldafen.platform3000.rcp.toolkit.listeners;

import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.events.DictionaryChanged;

public abstract  class DictionaryChangeListener implements IPlatformEventListener {
		
	
	public void onPlatformEvent(PlatformEvent event) {
		if(event instanceof DictionaryChanged){
			onDictionaryChange((DictionaryChanged) event);
		}
	}
	
	abstract public void onDictionaryChange(DictionaryChanged event);

}
