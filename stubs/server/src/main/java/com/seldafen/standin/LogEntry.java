/*
 * Stand-in for the platform5000 server: one line of an agency's activity log - when, which agent,
 * which activity (null for a login) under what name, and on what object.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;

import java.util.Date;

class LogEntry {

	final Date time = new Date();
	final Agent agent;
	final Activity activity;
	final String name;
	final String object;

	LogEntry(Agent agent, Activity activity, String name, String object) {
		this.agent = agent;
		this.activity = activity;
		this.name = name;
		this.object = object != null ? object : "";
	}

	/**
	 * The object of an activity as the log shows it, e.g. "oferta nr 12".
	 */
	static String describe(Object object) {
		if (object == null) {
			return "";
		} else if (object instanceof Property) {
			return "oferta nr " + object;
		} else if (object instanceof Request) {
			return "poszukujący nr " + object;
		} else if (object instanceof Customer) {
			return "kontrahent " + object;
		} else if (object instanceof CrmTask) {
			return "zadanie " + ((CrmTask) object).getTitle();
		} else if (object instanceof CrmEvent) {
			return "zdarzenie " + (((CrmEvent) object).getType() != null ? ((CrmEvent) object).getType().getName() : "");
		} else if (object instanceof Agent) {
			return "agent " + object;
		}
		return object.toString();
	}
}
