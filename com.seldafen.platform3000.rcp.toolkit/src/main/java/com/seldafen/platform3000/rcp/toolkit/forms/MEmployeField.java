/*
 * Offers a customer's employees in a combo and maps the chosen entry back to an Employe. The combo
 * starts empty. setCustomer fills it with the customer's employees in their given, unsorted order
 * and appends a blank entry, so getEmploye returns nothing until then. User selection and the DEL
 * key, which clears the text, notify the MEditor listeners.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MEmployeField extends MEditor {

	private Combo fCombo = null;
	private List<Employe> employeList;
	private Customer customer;
	
	public MEmployeField(Composite parent) {
		super(parent);
		// Replaces MEditor's TableWrapLayout so the combo fills the composite; the style
		// constructor keeps that layout.
		setLayout(new FillLayout());
		createControls(this);
	}
	
	public MEmployeField(Composite parent, int style) {
		super(parent, style);
		createControls(this);
	}
	
	protected void createControls(Composite parent) {
		fCombo = MFormUtils.getToolkit().createCombo(parent, cstyle);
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
		fCombo.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) {
				fireModifyEvent();
			}
			
		});
		
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		// Existing items are replaced; a null customer leaves the combo and
		// employeList unchanged.
		this.customer = customer;
		if( customer != null && fCombo != null ){
			fCombo.removeAll();
			this.employeList = customer.getEmployes();
			if(employeList != null){
				for(Employe e:employeList){
					fCombo.add(e.toString());
				}
			}
			// Example: employees A and B give items "A", "B", ""; a null employee list gives only
			// the blank item.
			fCombo.add("");
		}
	}
	
	/**
	 * Programmatic setting fires no modify event.
	 */
	public void setEmploye(Employe employe){
		if( employe != null ){
			fCombo.setText(employe.toString());
		} else {
			fCombo.setText("");
		}
	}
	
	public Employe getEmploye(){
		// Blank text gives null; otherwise the first employee whose toString equals the text
		// exactly is returned.
		if( employeList != null && fCombo.getText() != null && !fCombo.getText().trim().equals("") ){
			for( Employe employe:employeList ){
				if(employe.toString().equals(fCombo.getText())) return employe;
			}
		}
		return null;
	}

	@Override
	public boolean isValid() {		
		return true;
	}
	
	/**
	 * These four act on the inner combo only, leaving the composite's own enabled and visible
	 * state unchanged.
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

}
