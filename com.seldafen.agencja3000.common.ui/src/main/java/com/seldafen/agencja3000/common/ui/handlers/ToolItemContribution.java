package com.seldafen.agencja3000.common.ui.handlers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Eclipse 4 makes every &lt;dynamic&gt; of a toolbar a control contribution. This one holds a tool
 * bar filled by the contribution item named after the colon of the class attribute, loaded by the
 * contributing bundle: class="...handlers.ToolItemContribution:com.x.SomeButtonContribution".
 */
public class ToolItemContribution extends WorkbenchWindowControlContribution implements IExecutableExtension {

	private IContributionItem item;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		String bundle = config.getContributor().getName();
		try {
			item = (IContributionItem) Platform.getBundle(bundle).loadClass((String) data).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, bundle, "Nie można utworzyć " + data, e));
		}
	}

	@Override
	protected Control createControl(Composite parent) {
		ToolBar bar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		item.fill(bar, 0);
		return bar;
	}
}
