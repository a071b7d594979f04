/*
 * Runs as a startup step that uninstalls the offer bank UI bundle. It returns early and leaves the
 * bundle installed only when the client is online and either the standard or the pro program is
 * detected.
 */
package com.seldafen.platform3000.offerbank.ui;

import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class OfferBankUIStartup implements IRunnableWithProgress {
	
	@Override
	public void run(IProgressMonitor monitor) 
			throws InvocationTargetException, InterruptedException {
		if (!Platform5000UI.getDefault().isOffline() && (ProgramVerificator.standardInstalled() || ProgramVerificator.proInstalled())) { return; }
		BundleUtils.uninstall("com.seldafen.platform3000.offerbank.ui");
	}

}
