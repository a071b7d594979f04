/*
 * Runs as a two-step progress operation. It asks the property DAO, then the request DAO, for
 * archived and expired records with the argument true, and advances the monitor one unit after
 * each. Only after both calls does it register an ArchiveAlarmListener for platform events.
 */
package com.seldafen.agencja3000.core.pro;

import com.seldafen.agencja3000.core.pro.utils.ArchiveAlarmListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ArchiveAlarmUpdate implements IRunnableWithProgress {
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		monitor.setTaskName("Sprawdzanie archiwalnych ofert");
		Platform5000UI.getDefault().getPropertyDAO().getArchivedAndExpired(true);
		monitor.worked(1);
		monitor.setTaskName("Sprawdzanie archiwalnych poszukujących");
		Platform5000UI.getDefault().getRequestDAO().getArchivedAndExpired(true);
		monitor.worked(1);
		
		Platform5000UI.getDefault().addPlatformEventListener(new ArchiveAlarmListener());
	}
}
