/*
 * Shows the links that a web portal reports for one property offer. execute refuses to run offline
 * and takes the property from the active edit form or from the first selected row of the property
 * list. It then builds a URL from a system property and the offer's secondary id, records a usage
 * statistic, fetches the content over HTTP and shows it in a LinkToPropertiesDialog.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.LinkToPropertiesDialog;
import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.HttpUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class LinkToPropertiesHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (Platform5000UI.getDefault().isOffline()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					"Program pracuje w trybie awaryjnym", "Wyświetlenie linków nie jest możliwe w trybie awaryjnym.");
			return null;
		}

		Property entity = null;
		// The active part is cast to IViewPart, so the command expects to run from a view. Parts
		// with other site ids leave entity null and the method returns.
		IViewPart activePart = (IViewPart)HandlerUtil.getActivePart(event);
		if ("com.seldafen.agencja3000.property.edit".equals(activePart.getSite().getId())) {
			entity = ((PropertyEditForm)activePart).getProperty();
		} else if ("com.seldafen.agencja3000.property.list".equals(activePart.getSite().getId())) {
			List<Offer> selected = ((PropertyListView)activePart).getSelected();
			if (selected!=null && selected.size()>0)
				entity = (Property) selected.get(0);
		}

		// linki do edytowanej oferty
		if (entity==null) return null;

		// The base URL comes from the com.seldafen.portal.url system property, with a built-in
		// default when it is unset.
		String xmlURL = System.getProperty("com.seldafen.portal.url", "http://www.portal.example/") + "a3k-daj-odnosniki-oferty.php?idi="+entity.getSecondaryId();

    	try {
			// A failure to record the statistic is only printed, so it never stops the links from
			// being shown.
			Platform5000UI.getDefault().getUsageStatsDAO().put("link_to_property");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// A fetch or dialog failure is printed, and the user is shown an error message.
			String xmlContent = HttpUtils.getUrlContent(xmlURL, Platform5000UI.getDefault().getAgencyData());

			LinkToPropertiesDialog linksDialog = new LinkToPropertiesDialog(
					Display.getDefault().getActiveShell(), "Linki do oferty "+entity.getSecondaryId()+" w serwisach WWW");
			linksDialog.setTextValue(xmlContent);
			linksDialog.open();
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"Błąd", "Nie udało się pobrać linków do oferty.");
		}

		return null;
	}
}
