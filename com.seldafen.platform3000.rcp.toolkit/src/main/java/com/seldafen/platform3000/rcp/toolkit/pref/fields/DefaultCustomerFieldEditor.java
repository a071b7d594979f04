/*
 * A preference field whose button picks a default customer. It loads all customers under a busy
 * cursor, sorts them by the main employee's surname and shows them in a list dialog. The chosen
 * customer's secondary id becomes the field's string value.
 */
package com.seldafen.platform3000.rcp.toolkit.pref.fields;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DefaultCustomerFieldEditor extends StringButtonFieldEditor{

	public DefaultCustomerFieldEditor(String name, String labelText,
			Composite parent) {
		super(name, labelText, parent);
	}

	protected String changePressed() {
		
		final List<Customer> list = new ArrayList<Customer>();
		
		// showWhile runs the fetch on the calling thread while the busy cursor is shown, so the
		// list is filled before sorting starts.
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
		
			@Override
			public void run() {
				list.addAll(Platform5000UI.getDefault().getCustomerDAO().getCustomers());			
			}
		});
		
		
		
		Collections.sort(list, new Comparator<Customer>() {
		
			@Override
			public int compare(Customer c1, Customer c2) {
				// Compares lowercased surnames with the default-locale Collator, so the order
				// follows locale rules rather than character codes.
				return Collator.getInstance().compare(c1.getMainEmploye().getSurname().toLowerCase(), c2.getMainEmploye().getSurname().toLowerCase());
			}
		});
		
		
		ListSelectionDialog dialog = new ListSelectionDialog(null,list,128);			
		dialog.create();
		dialog.setTitle("Wybierz domy\u015blnego kontrahenta");
		if(dialog.open()==Dialog.OK){
			if(dialog.getResult() != null){
				if(dialog.getResult() instanceof Customer){
					setStringValue(((Customer)dialog.getResult()).getSecondaryId());
				}
			}	
		}
		
		// If the dialog is cancelled or the result is not a Customer, the current value stays as
		// it was and is returned.
		return getStringValue();
	}
	
	
	
}
