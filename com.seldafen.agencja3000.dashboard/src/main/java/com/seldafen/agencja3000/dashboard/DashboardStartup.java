/*
 * Runs as a startup step that reports progress to the monitor it is given. When the platform is
 * offline or the pro check fails, it uninstalls the dashboard bundle and stops. Otherwise, if the
 * user has turned on the startup preference, it opens the dashboard view in the active window's
 * page.
 */
package com.seldafen.agencja3000.dashboard;

import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.agencja3000.dashboard.views.DashboardView;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class DashboardStartup implements IRunnableWithProgress
{

	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException
	{
		if (Platform5000UI.getDefault().isOffline()
				|| !ProgramVerificator.proInstalled())
		{
			// desinstalacja
			BundleUtils.uninstall("com.seldafen.agencja3000.dashboard");
			return;
		}
		
		// The key must match the one edited by the dashboard preference page.
		if (Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.dashboard.startup"))
		{
			monitor.setTaskName("Uruchamianie tablicy");
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			try
			{
				window.getActivePage().showView(DashboardView.ID);
			}
			catch (PartInitException e)
			{
				e.printStackTrace();
			}
			// One unit of work is reported only on the path that tried to open the view, even if
			// opening failed.
			monitor.worked(1);
		}
	}

}
