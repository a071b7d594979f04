/*
 * Opens the print wizard for the properties that ViewsDataSelector holds when the command runs.
 * The wizard is initialised with the workbench and a null selection, then shown in an
 * InteractiveWizardDialog under the currently active shell. execute always returns null.
 */
package com.seldafen.platform3000.export.core.handlers;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.platform3000.export.core.wizards.InteractiveWizardDialog;
import com.seldafen.platform3000.export.core.wizards.PrintPropertiesWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the print wizard for the offers currently supplied by ViewsDataSelector (the bundle is not
 * installed offline).
 */
public class PrintHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PrintPropertiesWizard wizard = new PrintPropertiesWizard(ViewsDataSelector.getDefault().getProperties());
		// init must run before the dialog opens. It gets no selection, so the properties passed to
		// the constructor are the wizard's only input.
		wizard.init(PlatformUI.getWorkbench(), null);
		new InteractiveWizardDialog(Display.getDefault().getActiveShell(), wizard).open();
		return null;
	}
}
