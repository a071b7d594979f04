/*
 * Starts the wizard that reassigns the customer of the offer open in a property edit form. Checks
 * run in a fixed order: the form is in edit mode, it has no unsaved changes, the user holds
 * PROPERTY_CUSTOMER_SWITCH for the edited property, and the user confirms. The first failing check
 * ends the action, and the wizard opens only after all of them pass.
 */
package com.seldafen.agencja3000.core.pro.actions;

import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.core.pro.wizards.PropertyCustomerSwitchWizard;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Action dla zmiany kontrahenta dla oferty
 *
 *
 */
public class PropertyCustomerSwitchAction extends Action implements Runnable {
	
	public static final String ID = "com.seldafen.agencja3000.changeCustomer";
	
	/**
	 * The form supplies the property, its read-only and dirty state, and the shell; the wizard
	 * receives the whole form.
	 */
	private PropertyEditForm form;

	public PropertyCustomerSwitchAction(PropertyEditForm form) {
		super();
		this.form = form;
		this.setText("Zmień kontrahenta");
	}
	
	@Override
	public void run() {
		if (form.isReadOnly()) {
			new ErrorMessage("Musisz być w trybie edycji oferty!").showAssync();
			return;
		}
		// A dirty form is rejected rather than saved automatically, so the user has to save first.
		if (form.isDirty()) {
			new ErrorMessage("Musisz zapisać ofertę przed zmianą kontrahenta!").showAssync();
			return;
		}
		if (!Platform5000UI.can(ActivityList.PROPERTY_CUSTOMER_SWITCH, form.getProperty())) {
			new ErrorMessage("Brak uprawnień do zmiany kontrahenta!").showAssync();
			return;
		}
		// Declining the confirmation ends the action silently, with no error message.
		if (!MessageDialog.openConfirm(form.getSite().getShell(), "Zmiana kontrahenta", "Jesteś pewien, że chcesz zmienić kontrahenta przypisanego do tej oferty?")) {
			return;
		}

		new WizardDialog(Display.getDefault().getActiveShell(), new PropertyCustomerSwitchWizard(form)).open();
	}
}
