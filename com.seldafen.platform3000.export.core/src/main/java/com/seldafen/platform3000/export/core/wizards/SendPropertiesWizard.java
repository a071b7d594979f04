/*
 * Emails the offers rather than printing them, reusing the print wizard's flow. It always shows
 * the recipient page and takes the target address from it. When the selected template carries ID
 * data, it keeps only the properties the user may read and send ID data for. On finish, if an
 * address was typed by hand and the user may add customers, it asks whether to create a customer
 * with that address before the base finish runs.
 */
package com.seldafen.platform3000.export.core.wizards;

import com.seldafen.agencja3000.common.ui.actions.CustomerCreateAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class SendPropertiesWizard extends PrintPropertiesWizard {
	
	public SendPropertiesWizard(List<Property> properties) {
		super(properties);
		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/email_title.png"));
	}

	@Override
	protected boolean skipRecipientPage() {
		// Never skipped here, because sending needs a recipient address.
		return false;
	}

	@Override
	public boolean performFinish() {
		if (RecipientPage.RECIPIENT_CUSTOM_EMAIL.equals(recipientPage.getRecipientType()) && 
				Platform5000UI.can(ActivityList.CUSTOMER_ADD, null)) {
			
			// syncExec waits until the question is answered and any customer creation has run, so
			// the base finish starts only afterwards. The customer is created without opening an
			// editor.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					String email = recipientPage.getRecipientEmail();
					boolean result = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Nowy adres email", "Czy chcesz dodać adres \"" + email + "\" do bazy?");
					if (result) {
						CustomerCreateAction createAction = new CustomerCreateAction();
						createAction.setDefaultEmail(email);
						createAction.setOpenEditor(false);
						createAction.run();
					}
				}
			});
		}

		return super.performFinish();
	}

	@Override
	protected void createPrintList() {
		// Rebuilds both lists. With an ID-data template, each property needs read and send ID
		// permission, and the send activity is executed before the property is accepted. A missing
		// permission or a thrown exception adds the offer title and the reason to errorList.
		// Templates without ID data accept every property.
		errorList = new ArrayList<String>();
		printList = new ArrayList<Property>();
		for (Property p: properties) {
			if (mainPage.getSelectedTemplate().hasIdData()) {
				if (Platform5000UI.can(ActivityList.PROPERTY_READ_ID, p)) {
					if (Platform5000UI.can(ActivityList.PROPERTY_EMAIL_ID, p)) {
						try {
							Platform5000UI.exec(ActivityList.PROPERTY_EMAIL_ID, p);
							printList.add(p);
						} catch (Exception e) {
							errorList.add(new OfferTitle(p).toString() + " - " + e.getMessage());
							e.printStackTrace();
						}
					} else {
						errorList.add(new OfferTitle(p).toString() + " - Brak uprawnień do wysyłki danych identyfikacyjnych");
					}
				} else {
					errorList.add(new OfferTitle(p).toString() + " - Brak uprawnień do odczytu danych identyfikacyjnych");
				}
			} else {
				printList.add(p);
			}
		}
	}
	
	@Override
	protected String getRecipientEmail() {
		return recipientPage.getRecipientEmail();
	}
}
