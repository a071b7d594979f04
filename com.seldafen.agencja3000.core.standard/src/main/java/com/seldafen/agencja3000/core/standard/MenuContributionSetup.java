/*
 * Registers the dynamic menu factories with the workbench menu service. The new-data factory is
 * added twice, so the same entries appear both in the new-data menu and in the new-wizard
 * pulldown.
 */
package com.seldafen.agencja3000.core.standard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;

public class MenuContributionSetup implements IRunnableWithProgress {

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		IMenuService menuService = PlatformUI.getWorkbench().getService(IMenuService.class);
		menuService.addContributionFactory(new ChangePerspectiveSubmenu());
		menuService.addContributionFactory(new NewDataSubmenu("menu:com.seldafen.agencja3000.menu.newData"));
		menuService.addContributionFactory(new NewDataSubmenu("menu:agencja3000.newWizardPulldown"));
	}
}
