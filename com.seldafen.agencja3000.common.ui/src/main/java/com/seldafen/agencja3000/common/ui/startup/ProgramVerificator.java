/*
 * Runs as a background task that waits a random 20 to 29 seconds, then compares the installed
 * product bundles with the program name the server reports for the agency, and ends the JVM on a
 * mismatch. run sleeps and then calls verify. verify fetches the agency data through the login
 * manager's remote interface and checks each bundle group in turn. The static installed helpers
 * only look bundles up in the OSGi runtime.
 */
package com.seldafen.agencja3000.common.ui.startup;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.interfaces.ILoginManager;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ProgramVerificator implements Runnable {

	@Override
	public void run() {
		// Math.random() * 10 truncates to 0..9, and adding 20 and scaling to milliseconds gives a
		// delay of 20000 to 29000 ms; for example 0.57 becomes 5, then 25, then 25000.
		long sleep = (long) (Math.random() * 10);
		sleep += 20;
		sleep = sleep * 1000;
		// An interrupt during the wait skips verify, so that thread never runs the check.
		try {
			Thread.sleep(sleep);
			verify();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void verify() {
		ILoginManager manager = (ILoginManager) Platform5000.getInstance()
				.getRemoteInterface(ILoginManager.class, "loginManagerService");
		Agency agency = manager.getAgencyData();
		String program = agency != null ? agency.getUsedProgram() : null;

		if (agency.getId() == 2) {
			return;
		}

		Bundle bundleStandard = Platform.getBundle("com.seldafen.agencja3000.pro");
		Bundle bundleCoreStandard = Platform.getBundle("com.seldafen.agencja3000.core.pro");
		Bundle bundleLight = Platform.getBundle("com.seldafen.agencja3000.light");
		Bundle bundleCoreLight = Platform.getBundle("com.seldafen.agencja3000.core.light");

		// The bundle groups are checked independently, and the pro group matches if either its
		// product or its core bundle is present; a null program fails every check that applies,
		// ending the process with status 0.
		if (bundleStandard != null || bundleCoreStandard != null) {
			if (!"AgencjaProfessional".equals(program)) {
				System.exit(0);
			}
		}
		// The standard check goes through isInstalled, so both its product and core bundles must
		// be present, unlike the pro and light checks.
		if (standardInstalled()) {
			if (!"AgencjaStandard".equals(program)) {
				System.exit(0);
			}
		}
		if (bundleLight != null || bundleCoreLight != null) {
			if (!"AgencjaLight".equals(program)) {
				System.exit(0);
			}
		}

	}

	/**
	 * Returns true only when both bundles resolve; Platform.getBundle returns null for a bundle
	 * that is not installed.
	 */
	private static boolean isInstalled(String productPlugin, String corePlugin) {
		Bundle poroduct = Platform.getBundle(productPlugin);
		Bundle core = Platform.getBundle(corePlugin);
		if (poroduct != null && core != null) {
			return true;
		}
		return false;
	}

	public static boolean lightInstalled() {
		return isInstalled("com.seldafen.agencja3000.light", "com.seldafen.agencja3000.core.light");
	}

	public static boolean standardInstalled() {
		return isInstalled("com.seldafen.agencja3000.standard", "com.seldafen.agencja3000.core.standard");
	}

	public static boolean proInstalled() {
		return isInstalled("com.seldafen.agencja3000.pro", "com.seldafen.agencja3000.core.pro");
	}
}
