/*
 * Runs as a startup task and removes its own bundle when the client is offline or neither the
 * standard nor the pro edition is installed; otherwise it does nothing.
 */
package com.seldafen.platform3000.offerbank.core;

import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class OfferBankCoreStartup implements IRunnableWithProgress {
	
	public OfferBankCoreStartup() {	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Either condition alone is enough to trigger removal.
		if (Platform5000UI.getDefault().isOffline() || (!ProgramVerificator.standardInstalled() && !ProgramVerificator.proInstalled())) {
			String id = "com.seldafen.platform3000.offerbank.core";
			BundleUtils.uninstall(id);
		} 
	}	
}
