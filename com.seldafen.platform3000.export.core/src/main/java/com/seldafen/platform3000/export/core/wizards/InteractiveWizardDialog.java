/*
 * Makes WizardDialog's finish action public, so callers holding the dialog can trigger finishing
 * as if the Finish button were pressed.
 */
package com.seldafen.platform3000.export.core.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class InteractiveWizardDialog extends WizardDialog {

	public InteractiveWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	public void finishPressed() {
		super.finishPressed();
	}
}
