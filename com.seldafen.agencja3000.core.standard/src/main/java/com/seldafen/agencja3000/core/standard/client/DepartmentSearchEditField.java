/*
 * A search filter field that lets the user pick one agency department as a criterion. In editable
 * mode createFilter fills a read-only combo with a blank first entry followed by each department
 * name, and stores each department as widget data keyed by its item index as a string. update maps
 * the selected index back to its department and sets an equality criterion on the field.
 * fillFilter goes the other way and selects the combo text of the department whose id matches the
 * criterion value. In read-only mode only a text value shows the department's string form.
 */
package com.seldafen.agencja3000.core.standard.client;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldBase;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DepartmentSearchEditField extends FilterFieldBase {
	private MReadOnlyValue fDepartmentRO = null;
	private Combo fDepartment = null;

	private List<AgencyDepartment> departments;
	
	public DepartmentSearchEditField(Composite parent, Field field) {
		super(parent, field);
	}
	
	public DepartmentSearchEditField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}
	
	public DepartmentSearchEditField(Composite parent, Field field, int style, boolean readOlny) {
		super(parent, field, style, readOlny);
	}
	
	@Override
	protected void createFilter(Composite parent) {
		if(isReadOnly()){
			fDepartmentRO = new MReadOnlyValue(parent);
		} else {
			MFormToolkit toolkit = new MFormToolkit(Display.getCurrent());
			fDepartment = toolkit.createCombo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
			
			Agency agency = Platform5000UI.getDefault().getAgencyData();
			departments = agency.getDepartments();
			
			if(departments != null && departments.size() > 0) {
				// The blank item at index 0 has no data, so choosing it leaves the filter empty in
				// update.
				fDepartment.add("");
				
				// item index is used as the data key of its department
				int idx = 1;
				for(AgencyDepartment dep: departments) {
					// Adding at explicit positions 1, 2, ... keeps each item's position equal to
					// its data key; for example, the second department sits at index 2 under key
					// "2".
					fDepartment.add(dep.getName(), idx);
					fDepartment.setData(""+idx, dep);
					idx++;
				}
			}
			
			fDepartment.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// update runs before listeners are told of the change, so they see the new
					// criterion.
					update();
					fireModifyEvent();
				}
			});
		}
	}
	
	@Override
	public void fillFilter() {
		
		if(getCriteria() == null) {
			return;
		}
		
		if(getCriteria().getValue() == null) {
			return;
		}
		
		if(!(getCriteria().getValue() instanceof AgencyDepartment)) {
			return;
		}
		
		AgencyDepartment dep = (AgencyDepartment) getCriteria().getValue();
		if(!isReadOnly()) {
			
			// Index 0 has no stored data and is passed over by the null check.
			for(int idx=0;idx<fDepartment.getItemCount();idx++) {
				Object sd = fDepartment.getData(""+idx);
				if(sd != null && sd instanceof AgencyDepartment) {
					// Departments are matched by id rather than by the object held in the combo.
					if(((AgencyDepartment) sd).getId() == dep.getId()) {
						fDepartment.setText(dep.getName());
					}
				}
			}
					
		} else {
			fDepartmentRO.setText(dep.toString());
		}
	}
	
	@Override
	public void update() {
		if(isReadOnly()) {
			return;
		}
		
		// The field counts as empty unless a department with data is selected; an earlier
		// criterion is not cleared here.
		setEmpty(true);
		
		if(fDepartment.getText() != null && fDepartment.getText().length() > 0) {
			Object sd = fDepartment.getData(""+fDepartment.getSelectionIndex());
			if(sd != null && sd instanceof AgencyDepartment) {
				setCriteria(Criteria.eq(getField().getName(), (AgencyDepartment) sd));
				setEmpty(false);
			}
		}
	}

}
