/*
 * Filter field for a single investment, shown as an investment picker or as read-only text.
 * fillFilter shows a criteria value that is an Investment, with lock keeping update from running
 * meanwhile. When the picker changes, update builds an equality criteria and fireModifyEvent
 * notifies listeners.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.rcp.toolkit.forms.MInvestmentField;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class InvestmentSearchField extends FilterFieldBase {

	private boolean lock = false;
	private MInvestmentField fInvestment;
	private MReadOnlyValue fInvestmentRO;
	
	public InvestmentSearchField(Composite parent, Field field) {
		super(parent, field);
	}
	
	public InvestmentSearchField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}

	public InvestmentSearchField(Composite parent, Field field, int style, boolean readOlny) {
		super(parent, field, style, readOlny);
	}

	@Override
	protected void createFilter(Composite parent) {
		if (isReadOnly()) {
			fInvestmentRO = new MReadOnlyValue(parent);
		} else {
			fInvestment = new MInvestmentField(parent, SWT.READ_ONLY);
			fInvestment.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					update();
					fireModifyEvent();
				}
			});
		}
	}

	public void fillFilter() {
		lock = true;
		// Only an Investment value is shown; any other criteria, including null, leaves the
		// widgets unchanged.
		if (getCriteria() != null && getCriteria().getValue() != null && getCriteria().getValue() instanceof Investment) {
			if (isReadOnly()) fInvestmentRO.setText(((Investment)getCriteria().getValue()).toString());
			else fInvestment.setInvestment((Investment)getCriteria().getValue());
		}
		lock = false;
	}

	/**
	 * With a picked investment the criteria becomes eq(field, investment); otherwise the field is
	 * only marked empty.
	 */
	public void update() {
		if (isReadOnly() || lock) return;
		if (fInvestment.getInvestment() != null) {
			setCriteria(Criteria.eq(getField().getName(), fInvestment.getInvestment()));
			setEmpty(false);
		} else setEmpty(true);
	}
}
