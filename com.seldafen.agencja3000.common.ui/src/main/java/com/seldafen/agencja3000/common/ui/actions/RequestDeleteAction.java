/*
 * Deletes the selected requests after a confirmation dialog and passes them to a RequestDeleteJob
 * that runs in the background. The selection arrives through setRequests or setRequest. Each of
 * these calls recomputes the enabled state from the delete permission and the offline flag, and
 * the action starts disabled. It shares its id with the property delete action.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class RequestDeleteAction extends RequestAction implements Runnable {

	public static final String ID = "agencja3000.delete";
	protected final Log log = LogFactory.getLog(getClass());
	
	public RequestDeleteAction() {
		super();
		init();
	}
	
	/**
	 * Only run() reads this array, and setRequest leaves it unchanged.
	 */
	protected Request [] requests = null;

	public void run() {
		log.debug("Usuni\u0119cie poszukuj\u0105cego?");
		
		// Nothing happens without a selection, even if setRequest alone has enabled the action.
		if (requests == null || requests.length == 0)
			return;
		
		// Plural.get receives the count and three wordings. The first includes the first request's
		// secondary id when that element is not null; the other two are the same text here.
		boolean result = MessageDialog.openConfirm
			(
					Display.getDefault().getActiveShell(), 
					"Usu\u0144",
					"Jeste\u015b pewien, \u017ce chcesz usun\u0105\u0107 " 
						+ Plural.get(requests.length,
							"wybranego poszukuj\u0105cego" + (requests[0] != null ? " (" + requests[0].getSecondaryId() + ")" : ""), 
							requests.length + " zaznaczonych poszukuj\u0105cych",
							requests.length + " zaznaczonych poszukuj\u0105cych") 
					+ " ?"
			);
		
		if ( ! result)
			return;		
		
		// The job does the removal, and this method returns as soon as the job is scheduled.
		RequestDeleteJob job = new RequestDeleteJob(requests);
		job.schedule();
		
	}

	private void init() {
		setEnabled(false);
		setText("Usu\u0144 poszukuj\u0105cego");
		setToolTipText("Usuni\u0119cie danych poszukuj\u0105cego");
		setDescription("Usuni\u0119cie danych poszukuj\u0105cego");
		
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/delete.png"));
		
	    setId(ID);
		setActionDefinitionId(ID);
	}
	
	/**
	 * Ustawia poszukuj\u0105cego.
	 * Uaktualnia uprawnienia do wykonania akcji.
	 */
	public void setRequest(Request request) {
		super.setRequest(request);
		setEnabled(Platform5000UI.can(ActivityList.REQUEST_DELETE, request) 
				&& !Platform5000UI.getDefault().isOffline());
	}

	public Request[] getRequests() {
		return requests;
	}
	public void setRequests(Request[] requests) {
		this.requests = requests;
		
		// A null or empty array disables the action. Otherwise the result depends on the first
		// request's permission and on the offline flag.
		if (requests == null || requests.length <= 0)
			setEnabled(false);
		else
			// uprawnienia sprawdzane tylko dla pierwszego poszukuj\u0105cego z listy
			setEnabled(Platform5000UI.can(ActivityList.REQUEST_DELETE, requests[0]) 
					&& !Platform5000UI.getDefault().isOffline());
	}
	
}
