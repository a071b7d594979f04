/*
 * Stand-in for the platform5000 server, started paid - test code only: every agency of the start
 * arguments has the Professional edition recorded, so the program gets past its edition check. The
 * stand-in itself (StandIn) never records an edition.
 *
 *   java -cp stubs/server/target/standin.jar:stubs/server/target/test-classes com.seldafen.standin.PaidStandIn --account ...
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;

import java.io.IOException;

public class PaidStandIn {

	/** The edition name the program checks (Platform5000UI.verifyProgramVersion). */
	static final String PROFESSIONAL = "AgencjaProfessional";

	public static void main(String[] args) throws IOException {
		start(args);
	}

	/**
	 * Builds the stand-in from the start arguments (as StandIn does), makes its agencies paid and
	 * starts it.
	 */
	static StandIn start(String[] args) throws IOException {
		// in a test process: the event threads of clients of earlier stand-ins stop; one that outlives its
		// client polls the events of whichever client is current and would take a test's events
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("revents".equals(t.getName())) {
				t.interrupt();
			}
		}
		StandIn standIn = StandIn.create(args);
		for (Agency agency : standIn.getState().getAgencies()) {
			standIn.getState().setUsedProgram(agency.getId(), PROFESSIONAL);
		}
		standIn.start();
		return standIn;
	}
}
