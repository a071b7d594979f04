/*
 * Runs at startup and uninstalls the map bundle when neither the standard nor the pro program is
 * installed.
 */
package com.seldafen.agencja3000.map;

import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class MapStartup implements IRunnableWithProgress {

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Both checks must fail before removal happens, so either installed program is enough to
		// keep the map bundle.
		if (!ProgramVerificator.standardInstalled() && !ProgramVerificator.proInstalled()) {
			BundleUtils.uninstall("com.seldafen.agencja3000.map");
			return;
		}
	}

}
