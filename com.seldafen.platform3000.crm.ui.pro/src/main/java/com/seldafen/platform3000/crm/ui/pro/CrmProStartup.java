/*
 * Removes the CRM pro bundle at startup when the client runs offline or the pro program is not
 * installed, and leaves the bundle in place otherwise.
 */
package com.seldafen.platform3000.crm.ui.pro;

import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CrmProStartup implements IRunnableWithProgress {

	public CrmProStartup() {
		super();
	}

	/**
	 * The uninstall runs synchronously inside run, and nothing here reports progress to the
	 * monitor.
	 */
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		// the pro bundle is only kept when online and the pro version is installed
		if (Platform5000UI.getDefault().isOffline() ||
				!ProgramVerificator.proInstalled())
			BundleUtils.uninstall("com.seldafen.platform3000.crm.ui.pro");
	}

}
