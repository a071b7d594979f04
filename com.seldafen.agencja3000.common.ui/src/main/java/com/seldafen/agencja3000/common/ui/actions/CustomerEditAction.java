/*
 * Variant of the open action that opens the customer form editable instead of read-only, enabled
 * only for customers the user may modify while online.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

public class CustomerEditAction extends CustomerOpenAction {
	
	public static final String ID = "agencja3000.edit";
	
	/**
	 * The constructor chain already ran the overridden init with the open labels; the settings
	 * below replace them.
	 */
	public CustomerEditAction() {
		super();
		this.setId(ID);
		this.setActionDefinitionId(ID);
		this.setReadOnly(false);
		this.setText("Edytuj kontrahenta");
		this.setToolTipText("Edytuj dane kontrahenta");
		this.setDescription("Edytuj dane kontrahenta");
	    this.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/customer_edit.png"));
	}

	/**
	 * Enablement here reflects only whether customer is non-null, because the superclass
	 * constructor does not call this class's setCustomer.
	 */
	public CustomerEditAction(Customer customer) {
		super(customer);
		this.setId(ID);
		this.setActionDefinitionId(ID);
		this.setReadOnly(false);
		this.setText("Edytuj kontrahenta");
		this.setToolTipText("Edytuj dane kontrahenta");
		this.setDescription("Edytuj dane kontrahenta");
	    this.setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/customer_edit.png"));
	}
	
	@Override
	public void setCustomer(Customer customer) {
		super.setCustomer(customer);
		this.setEnabled((customer != null)&&(Platform5000UI.can(ActivityList.CUSTOMER_MODIFY, 
				customer)&&!Platform5000UI.getDefault().isOffline()));
	}

}
