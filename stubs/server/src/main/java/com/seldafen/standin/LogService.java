/*
 * Stand-in for the platform5000 server: ILogManager (logManagerService) - the program's messages go to
 * the agency's server log and to the stand-in's output.
 */
package com.seldafen.standin;

import java.text.SimpleDateFormat;
import java.util.Date;

class LogService {

	private final ServerState state;

	LogService(ServerState state) {
		this.state = state;
	}

	public void debug(String category, String message) {
		add("DEBUG", category, message, null);
	}

	public void info(String category, String message) {
		add("INFO", category, message, null);
	}

	public void warn(String category, String message) {
		add("WARN", category, message, null);
	}

	public void warn(String category, String message, Exception e) {
		add("WARN", category, message, e);
	}

	public void error(String category, String message) {
		add("ERROR", category, message, null);
	}

	public void error(String category, String message, Exception e) {
		add("ERROR", category, message, e);
	}

	private void add(String level, String category, String message, Exception e) {
		Session s = Session.current();
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + level + " [" + category + "] "
				+ s.getAgent().getEmail() + ": " + message + (e != null ? " (" + e + ")" : "");
		state.data(s.getAgency()).log.add(line);
		System.out.println("Dziennik agencji " + s.getAgency().getId() + ": " + line);
	}
}
