/*
 * Deletes one or more selected properties after a confirmation dialog, and hands the actual
 * removal to a PropertyDeleteJob that runs in the background. Callers feed the selection through
 * setProperties, or through setProperty for a single item. Each of these calls recomputes the
 * enabled state from the delete permission and the offline flag. The action starts disabled until
 * such a call enables it.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class PropertyDeleteAction extends PropertyAction implements Runnable {

	public static final String ID = "agencja3000.delete";
	protected final Log log = LogFactory.getLog(getClass());
	
	public PropertyDeleteAction() {
		super();
		init();
	}

	private void init() {
		setEnabled(false);
		setText("Usu\u0144 ofert\u0119");
		setToolTipText("Usuni\u0119cie danych oferty");
		setDescription("Usuni\u0119cie danych oferty");
		
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/delete.png"));
		
	    setId(ID);
		setActionDefinitionId(ID);
	}
	
	protected Property[] properties = null;
	
	public Property[] getProperties() {
		return properties;
	}

	public void setProperties(Property[] properties) {
		this.properties = properties;
		
		// A null or empty array disables the action. The job checks every property's permission
		// again, so ones the user may not delete are reported instead of removed.
		if (properties == null || properties.length <= 0)
			setEnabled(false);
		else
			// uprawnienia sprawdzane tylko dla pierwszej oferty z listy
			setEnabled(Platform5000UI.can(ActivityList.PROPERTY_DELETE, properties[0]) 
					&& !Platform5000UI.getDefault().isOffline());
		
	}

	public void run() {
		log.debug("Usuni\u0119cie ofert(y)?");
		
		// This guard is needed because setProperty can enable the action without filling this
		// array.
		if (properties == null || properties.length == 0)
			return;
		
		// The confirmation text passes the count and three wordings to Plural.get. The first
		// wording includes the first property's secondary id when that element is not null.
		boolean result = MessageDialog.openConfirm
			(
					Display.getDefault().getActiveShell(), 
					"Usu\u0144",
					"Jeste\u015b pewien, \u017ce chcesz usun\u0105\u0107 "
						+ Plural.get(properties.length,
								"wybran\u0105 ofert\u0119"
								+ (properties[0] != null ? " (" + properties[0].getSecondaryId() + ")" : ""),
								properties.length + " zaznaczone oferty", 
								properties.length + " zaznaczonych ofert")
					+ " ?"
			);
		
		if ( ! result)
			return;		
		
		// schedule() returns at once. Removal, the customer cleanup and the list refresh all
		// happen inside the job.
		PropertyDeleteJob job = new PropertyDeleteJob(properties);
		job.schedule();
	}

	/**
	 * Ustawia ofert\u0119.
	 * Uaktualnia uprawnienia do wykonania akcji.
	 */
	public void setProperty(Property property) {
		// Unlike setProperties, this leaves the properties array untouched, so run() still acts on
		// whatever array was set last.
		super.setProperty(property);		
		setEnabled(
				Platform5000UI.can(ActivityList.PROPERTY_DELETE, property) 
				&& !Platform5000UI.getDefault().isOffline());
	}
	
}
