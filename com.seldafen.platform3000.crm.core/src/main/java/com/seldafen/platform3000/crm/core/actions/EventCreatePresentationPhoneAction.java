/*
 * Specialises the quick-connect flow to a phone presentation. The create action it returns carries
 * the presentation event type and its phone activity when the dictionary has that entry.
 */
package com.seldafen.platform3000.crm.core.actions;

import com.seldafen.platform3000.model.CrmEventTypeList;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.rcp.client.DictionaryManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventCreatePresentationPhoneAction extends EventCreateQuickConnectAction {

	/** LOG */
	protected final Log log = LogFactory.getLog(getClass());

	@Override
	protected EventCreateAction getCreateAction() {
		EventCreateAction a = super.getCreateAction();
		DictionaryManager dM = Platform5000UI.getDefault().getDictionaryManagerService();
		DictionaryValue activity = dM.get(CrmEventTypeList.CRM_EVENT_PRESENTATION.getDictionary(), "telefon");
		// If the dictionary lookup finds nothing, neither type nor activity is set, and the plain
		// action is returned unchanged.
		if (activity != null) {
			a.setCrmEventType(CrmEventTypeList.CRM_EVENT_PRESENTATION);
			a.setActivity(activity);
		}
		return a;
	}

}
