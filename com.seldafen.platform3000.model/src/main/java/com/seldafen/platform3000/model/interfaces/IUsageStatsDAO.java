package com.seldafen.platform3000.model.interfaces;

/**
 * Liczniki użycia funkcji programu (usageStatsService).
 */
public interface IUsageStatsDAO {

	public void put(String key);

	public void put(String key, String value);
}
