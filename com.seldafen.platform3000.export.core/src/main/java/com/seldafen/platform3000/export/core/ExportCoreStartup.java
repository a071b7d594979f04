/*
 * Runs at startup with a progress monitor. When the client is offline it uninstalls the export
 * bundle and stops. Otherwise it loads all print templates and then migrates print preferences,
 * advancing the monitor by one unit per step. Each step catches and prints its own exceptions, so
 * a failure in the first step does not stop the second.
 */
package com.seldafen.platform3000.export.core;

import com.seldafen.platform3000.export.core.utils.PreferenceMigrate;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ExportCoreStartup implements IRunnableWithProgress {
	public ExportCoreStartup () {
		super();
		
	}
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
			
		if(Platform5000UI.getDefault().isOffline()){
			BundleUtils.uninstall("com.seldafen.platform3000.export.core");
			return;
		}
		
		try {
			monitor.setTaskName("Synchronizacja szablonów wydruków");
			Platform5000UI.getDefault().getPrintManager().getAll();
		    monitor.worked(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		try {
			monitor.setTaskName("Synchronizacja ustawień wydruków");
			PreferenceMigrate.migrate();
		    monitor.worked(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
