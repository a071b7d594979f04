/*
 * Prepares the CRM module at startup under a progress monitor. Offline, it uninstalls its own
 * bundle and returns. Online, it fetches task alarms, then event alarms, and only then registers
 * the two alarm listeners.
 */
package com.seldafen.platform3000.crm.core;

import com.seldafen.platform3000.crm.core.utils.EventAlarmListener;
import com.seldafen.platform3000.crm.core.utils.TaskAlarmListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CrmCoreStartup implements IRunnableWithProgress {

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		if (Platform5000UI.getDefault().isOffline()) {
			BundleUtils.uninstall("com.seldafen.platform3000.crm.core");
			return;
		}
		// w tym miejscu pobieram nieprzeczytane alarmy zadan i zdarzen,
		// a nastepnie rejestruje listenery
		try {
			monitor.setTaskName("Sprawdzanie alarmów zadań");
			Platform5000UI.getDefault().getCrmTaskDAO().getAlarms();
			monitor.worked(1);
			monitor.setTaskName("Sprawdzanie alarmów zdarzeń");
			Platform5000UI.getDefault().getCrmEventDAO().getAlarms();
			monitor.worked(1);
			Platform5000UI.getDefault().addPlatformEventListener(new TaskAlarmListener());
			Platform5000UI.getDefault().addPlatformEventListener(new EventAlarmListener());
		} catch (Exception e) {
			// A failure in any step is printed and swallowed, so the steps after it are skipped
			// and the caller sees a normal return.
			e.printStackTrace();
		}

	}
}
