/*
 * Stand-in for the platform5000 server: the data of one agency - offers with their detail objects,
 * requests, customers, CRM tasks and events, investments, print templates, saved filters and baskets of
 * its agents, the numbers it hands out, its server log and usage counters, the activity log of its agents
 * and its offline keys.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Basket;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class AgencyData {

	final Store<Property> properties = new Store<Property>();
	final Store<Request> requests = new Store<Request>();
	final Store<Customer> customers = new Store<Customer>();
	final Store<CrmTask> tasks = new Store<CrmTask>();
	final Store<CrmEvent> events = new Store<CrmEvent>();
	final Store<Investment> investments = new Store<Investment>();
	final Store<ExportAccount> exportAccounts = new Store<ExportAccount>();

	/** Files of the agency's WebDAV tree, their register and the offers' photo and document records. */
	final DocumentStore documents = new DocumentStore();

	/** Detail objects of offers by "class name/offer id/locale". */
	final Map<String, OfferParametrs> parameters = new LinkedHashMap<String, OfferParametrs>();

	/** Saved filters and baskets by agent id, then by their id. */
	final Map<Integer, Map<Integer, UserFilter>> filters = new HashMap<Integer, Map<Integer, UserFilter>>();
	final Map<Integer, Map<Integer, Basket>> baskets = new HashMap<Integer, Map<Integer, Basket>>();

	/** Executions of limited activities: "agent id/activity id/day" to count. */
	final Map<String, Integer> activityCounts = new HashMap<String, Integer>();

	/** Program version, JRE and OS last reported by each agent. */
	final Map<Integer, String[]> lastUsed = new HashMap<Integer, String[]>();

	/** What the agents did (LoginManagerService.doActivity) and their logins, oldest first. */
	final List<LogEntry> activityLog = new ArrayList<LogEntry>();

	/** Keys of the offline (emergency) mode by day (yyyy-MM-dd), made when first asked for. */
	final Map<String, String> offlineKeys = new HashMap<String, String>();

	/** Server log lines and usage counters sent by the program. */
	final List<String> log = new ArrayList<String>();
	final Map<String, Integer> usage = new LinkedHashMap<String, Integer>();

	private final Map<String, Integer> numbers = new HashMap<String, Integer>();

	/**
	 * The next number of a kind ("property", "request", "customer"): 1, 2, 3, ...
	 */
	String nextNumber(String kind) {
		Integer n = numbers.get(kind);
		n = n == null ? 1 : n + 1;
		numbers.put(kind, n);
		return String.valueOf(n);
	}

	/**
	 * The offline key of a day (yyyy-MM-dd): 16 random hex digits, the same on every later call.
	 */
	String offlineKey(String day) {
		String key = offlineKeys.get(day);
		if (key == null) {
			key = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
			offlineKeys.put(day, key);
		}
		return key;
	}

	static <V> Map<Integer, V> ofAgent(Map<Integer, Map<Integer, V>> map, int agentId) {
		Map<Integer, V> m = map.get(agentId);
		if (m == null) {
			m = new LinkedHashMap<Integer, V>();
			map.put(agentId, m);
		}
		return m;
	}
}
