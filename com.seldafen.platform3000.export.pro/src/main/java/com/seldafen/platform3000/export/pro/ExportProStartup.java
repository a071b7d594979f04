/*
 * Uninstalls this export bundle at startup when the client is offline or the pro edition is not
 * installed; otherwise it does nothing and the bundle stays loaded.
 */
package com.seldafen.platform3000.export.pro;

import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ExportProStartup implements IRunnableWithProgress {
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Either condition alone is enough to trigger removal.
		if(Platform5000UI.getDefault().isOffline() || !ProgramVerificator.proInstalled())
			BundleUtils.uninstall("com.seldafen.platform3000.export.pro");
	}
}
