package com.seldafen.platform3000.model.interfaces;

/**
 * Zdalny magazyn ustawień (preferenceStoreService); kategoria to "agent", "agency" albo "user".
 */
public interface IRemotePreferenceStore {

	public String getDefault(String category, String name);

	public String getValue(String category, String name);

	public void setValue(String category, String name, String value);
}
