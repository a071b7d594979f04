/*
 * Stand-in for the platform5000 server: IUsageStatsDAO (usageStatsService) - counts uses of program
 * functions per agency, by key and by key with value.
 */
package com.seldafen.standin;

import java.util.Map;

class UsageStatsService {

	private final ServerState state;

	UsageStatsService(ServerState state) {
		this.state = state;
	}

	public void put(String key) {
		count(key);
	}

	public void put(String key, String value) {
		count(key + "=" + value);
	}

	private void count(String key) {
		Map<String, Integer> usage = state.data(Session.current().getAgency()).usage;
		Integer n = usage.get(key);
		usage.put(key, n == null ? 1 : n + 1);
	}
}
