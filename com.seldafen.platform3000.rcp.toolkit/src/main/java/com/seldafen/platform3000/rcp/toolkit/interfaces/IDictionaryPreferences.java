/*
 * Receives the current Dictionary, and ID holds a fixed identifier string kept alongside that
 * setter.
 */
package com.seldafen.platform3000.rcp.toolkit.interfaces;

import com.seldafen.platform3000.model.Dictionary;

public interface IDictionaryPreferences {
	
	String ID = "com.seldafen.agencja3000.preferences.DictionaryPreferences"; //$NON-NLS-1$
	
	void setCurrentDictionary(Dictionary dictionary);
}
