/*
 * Declares a lookup from one customer to a list of similar customers.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.platform3000.model.Customer;

import java.util.List;

public interface ICustomerAddWizard {

	public List<Customer> getSimilar(Customer c);
	
}
