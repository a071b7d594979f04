/*
 * Edit variant of the open action: it reuses the parent's loading and view opening, opens the form
 * writable, and enables itself only for requests the user may modify while the client is online.
 */
package com.seldafen.agencja3000.common.ui.actions;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestEditAction extends RequestOpenAction {
	
	protected final Log log = LogFactory.getLog(getClass());

	public static final String ID = "agencja3000.edit";
	
	public RequestEditAction() {
		super();
		init();
	}


	@Override
	protected void init() {
		setId(ID);
		setActionDefinitionId(ID);
		setEnabled(false);
		// With readOnly false the form opens editable, unless the parent forces read-only for an
		// archived request.
		setReadOnly(false);
		setText("Edytuj poszukującego");
		setToolTipText("Edytuj dane poszukującego");
		setDescription("Edytuj dane poszukującego");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/request_edit.png"));
	}
	
	@Override
	public void setRequest(Request request) {
		super.setRequest(request);
		// Re-evaluated whenever a request is assigned; a null request, missing modify permission
		// or offline mode leaves the action disabled.
		setEnabled(request != null && Platform5000UI.can(ActivityList.REQUEST_MODIFY, request) && !Platform5000UI.getDefault().isOffline());
	}
}
