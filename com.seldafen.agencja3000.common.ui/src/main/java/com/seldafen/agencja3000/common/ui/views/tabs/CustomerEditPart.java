/*
 * Base for customer edit tabs. It binds the field manager to the Customer class and takes the
 * customer from the editor only when that editor is a CustomerEditForm; otherwise getCustomer
 * returns null.
 */
package com.seldafen.agencja3000.common.ui.views.tabs;

import com.seldafen.agencja3000.common.ui.editors.CustomerEditForm;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.FieldManager;

public abstract class CustomerEditPart extends AbstractEditPart {
	
	public CustomerEditPart() {
		manager = FieldManager.getInstance(Customer.class);
	}
	
	@Override
	public Customer getCustomer() {
		if(getEditor() != null && getEditor() instanceof CustomerEditForm) {
			return ((CustomerEditForm)getEditor()).getCustomer();
		}
		return null;
	}
	
}
