/*
 * Runs with a progress monitor that it does not use. When the client reports offline mode it
 * uninstalls the bundle named in the call; otherwise it does nothing.
 */
package com.seldafen.platform3000.offerbank.importer;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class OfferBankImporterStartup implements IRunnableWithProgress {

	public void run(IProgressMonitor monitor)
	throws InvocationTargetException, InterruptedException {
		if(Platform5000UI.getDefault().isOffline()){
			BundleUtils.uninstall("com.seldafen.platform3000.offerbank.importer");
			return;
		}
	}
}
