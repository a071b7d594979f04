/*
 * Wizard with a title and banner image that adds no pages; performFinish returns false, so Finish
 * never closes it.
 */
package com.seldafen.platform3000.rcp;

import org.eclipse.jface.wizard.Wizard;

public class LoginWizard extends Wizard {
	public LoginWizard() {
		setWindowTitle("Kreator pierwszego uruchomienia");
		setDefaultPageImageDescriptor(Activator.getImageDescriptor("images/a3k_logo_title.png"));
	}
	

	@Override
	public boolean performFinish() {
		return false;
	}

}
