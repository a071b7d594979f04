/*
 * Filters by customer. In edit mode an MCustomerField picker, whose modify events run update,
 * turns the chosen customer into an equality criterion on the fixed name "customer"; in read-only
 * mode a label shows the criterion's customer. fillFilter, run from createFilter, loads the
 * current criterion with lock set and then registers a modify listener that calls fireModifyEvent,
 * so that listener is in place only after the initial load. Clearing the picker sets both a null
 * criterion and the empty flag.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.toolkit.forms.MCustomerField;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class CustomerField extends FilterFieldBase {
	private boolean lock = false;
	private MCustomerField fCustomer;
	private MReadOnlyValue fCustomerRO;

	public CustomerField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}

	public CustomerField(Composite parent, Field field, int style, boolean readOnly) {
		super(parent, field, style, readOnly);
	}

	@Override
	protected void createFilter(Composite parent) {
		if (isReadOnly()) {
			fCustomerRO = new MReadOnlyValue(parent);
		} else {
			fCustomer = new MCustomerField(parent, SWT.NONE);
			fCustomer.setLayoutData(GridDataFactory.fillDefaults().hint(70, -1).grab(true, false).create());
			fCustomer.addListener(SWT.Modify, new Listener(){
				@Override
				public void handleEvent(Event event) {
					update();
				}});
		}
		fillFilter();
	}

	public void fillFilter() {
		lock = true;
		Customer c;
		if (getCriteria() == null) {
			if (isReadOnly()) {
				fCustomerRO.setText("");
			} else {
				fCustomer.setCustomer(null);
				fCustomer.addListener(SWT.Modify, new Listener(){
					@Override
					public void handleEvent(Event event) {
						fireModifyEvent();
					}});
			}
			lock = false;
			return;
		}
		// Relation is a bit mask: the customer is loaded when either the LIKE bit or the EQUALS
		// bit is set, and the value must then be a Customer.
		if ((getCriteria().getRelation() & (Criteria.LIKE | Criteria.EQUALS)) > 0) {
			c = (Customer) getCriteria().getValue();
			if (isReadOnly()) {
				MFormUtils.setText(fCustomerRO, c.toString());
			} else {
				fCustomer.setCustomer(c);
			}
		}
		if (!isReadOnly()) {
			fCustomer.addListener(SWT.Modify, new Listener(){
				@Override
				public void handleEvent(Event event) {
					fireModifyEvent();
				}});
		}
		lock = false;
	}

	public void update() {
		if (isReadOnly() || lock) {
			return;
		}
		if (fCustomer.getCustomer() == null) {
			setCriteria(null);
			setEmpty(true);
		} else {
			Criteria newCriteria = Criteria.eq("customer", fCustomer.getCustomer());
			setCriteria(newCriteria);
			setEmpty(false);
		}
	}

}
