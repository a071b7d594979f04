/*
 * Offers the agency's departments in a combo so a form can pick one department. On construction
 * the departments are fetched from the client's agency data and sorted with the default-locale
 * collator by their toString. They are then added as items, followed by a blank item when empty
 * input is allowed. The chosen department is found again by matching the combo text against the
 * same labels, and user selection or DEL notifies the MEditor listeners.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MDepartmentField extends MEditor {

	private Combo fCombo = null;
	private List<AgencyDepartment> departmentList;
	/**
	 * Only createControls reads this, so it must be set before that call; changing it afterwards
	 * adds or removes neither the blank item nor the DEL handler.
	 */
	private boolean allowEmpty = true;
	
	public MDepartmentField(Composite parent) {
		super(parent);
		// Replaces MEditor's two-column TableWrapLayout so the lone combo fills the composite; the
		// other constructors keep that layout.
		setLayout(new FillLayout());
		createControls(this);
	}
	
	public MDepartmentField(Composite parent, int style) {
		super(parent, style);
		createControls(this);
	}
	
	public MDepartmentField(Composite parent, int style, boolean allowEmpty) {
		super(parent, style);
		this.allowEmpty = allowEmpty;
		createControls(this);
	}
	
	protected void createControls(Composite parent) {
		
		fCombo = new Combo(parent, cstyle);
		fCombo.addFocusListener(new FocusHandler(MFormUtils.getToolkit().getDefaultBackgroundColor(), MFormUtils.getToolkit().getDefaultFocusColor()));
		// Departments are loaded first, so the blank entry lands after every sorted department.
		loadDepartmentList();
		if(isAllowEmpty()){
			fCombo.add("");
			// pressing DEL clears the selection
			fCombo.addListener(SWT.KeyDown, new Listener(){
				public void handleEvent(Event event) {
					if(event.widget instanceof Combo){
						if(event.character == SWT.DEL){
							((Combo) event.widget).setText("");
							fireModifyEvent();
						}
					}
				}
			});
		}
		fCombo.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) {
				fireModifyEvent();
			}
			
		});
		
	}

	private void loadDepartmentList() {
		if(fCombo != null && !fCombo.isDisposed() ){
			// The shown text is saved and restored around the rebuild so reloading items does not
			// lose it.
			String text = fCombo.getText();
			this.departmentList = Platform5000UI.getDefault().getAgencyData().getDepartments();
			if(departmentList != null){
				fCombo.removeAll();
				// Sorts the list from agency data in place; getDepartment searches this same
				// sorted list.
				Collections.sort(departmentList, new Comparator<AgencyDepartment>(){

					public int compare(AgencyDepartment a1, AgencyDepartment a2) {
						return Collator.getInstance().compare( a1.toString(), a2.toString());
					}
					
				});
				for(AgencyDepartment a:departmentList){
					fCombo.add(a.toString());
				}
				
			}
			fCombo.setText(text);
		}
	}
	
	/**
	 * Only sets the text; no modify event is fired, so listeners hear only about user changes.
	 */
	public void setDepartment(AgencyDepartment department){
		if( department != null ){
			fCombo.setText(department.toString());
		} else {
			fCombo.setText("");
		}
	}
	
	public AgencyDepartment getDepartment(){
		// Blank or all-whitespace text gives null; otherwise the first department, in sorted
		// order, whose label equals the text exactly wins.
		if( departmentList != null && !fCombo.isDisposed() && fCombo.getText() != null && !fCombo.getText().trim().equals("") ){
			for( AgencyDepartment department:departmentList ){
				if(department.toString().equals(fCombo.getText())) return department;
			}
		}
		return null;
	}

	@Override
	public boolean isValid() {		
		return true;
	}
	
	/**
	 * These four read and apply state on the inner combo only, not on this composite.
	 */
	public boolean getEnabled(){
		return fCombo.getEnabled();
	}
	
	public boolean getVisible(){
		return fCombo.getVisible();
	}
	
	public void setEnabled(boolean enabled){
		fCombo.setEnabled(enabled);
	}
	
	public void setVisible(boolean visible){
		fCombo.setVisible(visible);
	}

	public boolean isAllowEmpty() {
		return allowEmpty;
	}

	public void setAllowEmpty(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

}
