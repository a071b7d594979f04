/*
 * Registers a FilterManageContributionFactory with the workbench menu service as a progress step.
 * It reports no work on the monitor and needs a running workbench, since it obtains the service
 * through PlatformUI.getWorkbench().
 */
package com.seldafen.agencja3000.core.pro;

import com.seldafen.agencja3000.core.pro.actions.FilterManageContributionFactory;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;

public class MenuContributionSetup implements IRunnableWithProgress {
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		IMenuService menuService = PlatformUI.getWorkbench()
				.getService(IMenuService.class);
		menuService.addContributionFactory(new FilterManageContributionFactory());
	}
}
