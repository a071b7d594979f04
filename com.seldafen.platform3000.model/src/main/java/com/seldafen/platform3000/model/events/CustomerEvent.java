/*
 * Reports a change to a customer and keeps only the customer id, 0 for null. toString gives e.g.
 * CustomerEvent[type=2, id=7] for an update of customer 7.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.Customer;

public class CustomerEvent extends DomainObjectEvent {

	private static final long serialVersionUID = 1L;

	private int customerId;

	public CustomerEvent(Customer customer, int type) {
		super(customer, type);
		this.customerId = customer != null ? customer.getId() : 0;
	}

	public int getCustomerId() {
		return customerId;
	}

	public String toString() {
		return getClass().getSimpleName() + "[type=" + getType() + ", id=" + customerId + "]";
	}
}
