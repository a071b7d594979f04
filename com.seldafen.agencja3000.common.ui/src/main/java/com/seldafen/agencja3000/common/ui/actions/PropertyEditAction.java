/*
 * Opens the property edit form in writable mode, which makes the inherited open path load the
 * record with a lock. setProperty enables the action only for a non-null property that the user
 * may modify while online.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertyEditAction extends PropertyOpenAction {

	public static final String ID = "agencja3000.edit";
	protected final Log log = LogFactory.getLog(getClass());
	
	public PropertyEditAction() {
		super();
		init();
	}
	
	public PropertyEditAction(Property property) {
		super(property);
		init();
	}
	
	@Override
	protected void init() {
	    setId(ID);
		setActionDefinitionId(ID);
		
		setReadOnly(false);

		setText("Edytuj ofert\u0119");
		setToolTipText("Edytuj dane oferty");
		setDescription("Edytuj dane oferty");
		
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/house_edit.png"));
	}

	/**
	 * Ustawia ofert\u0119.
	 * Uaktualnia uprawnienia do wykonania akcji.
	 */
	public void setProperty(Property property) {
		super.setProperty(property);
		setEnabled(property !=null 
				&& Platform5000UI.can(ActivityList.PROPERTY_MODIFY, property)
				&& !Platform5000UI.getDefault().isOffline());
	}	
}
