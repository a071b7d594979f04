/*
 * Opens the payment calculator dialog and records a usage statistic for it. When the command comes
 * from the property edit form or the property list, the chosen property's sale price, ownership
 * type and MLS commission are preset in the dialog. Otherwise the dialog opens without presets.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.CalcPaymentDialog;
import com.seldafen.agencja3000.common.ui.editors.PropertyEditForm;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.platform3000.model.CalcPaymentOwnershipTypeList;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler kalkulatora płatności
 *
 */
public class CalcPaymentHandler extends AbstractHandler {

	public CalcPaymentHandler() {
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// statystyka użycia kalkulatora
		try {
			// A failure to record the statistic is only printed, so the calculator still opens.
			Platform5000UI.getDefault().getUsageStatsDAO().put("calc_dialog");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Property property = null;
		// The active part is cast to IViewPart. Its site id then decides where the property is
		// read from.
		IViewPart part = (IViewPart)HandlerUtil.getActivePart(event);
		if (part != null) {			
			// In the edit form the property being edited is used.
			if ("com.seldafen.agencja3000.property.edit".equals(part.getSite().getId())) {
				property = ((PropertyEditForm) part).getProperty();
			} else if ("com.seldafen.agencja3000.property.list".equals(part.getSite().getId())) {
				// In the list only the first selected offer is used, cast to Property. No
				// selection leaves the property null.
				List<Offer> offers = ((PropertyListView)part).getSelected();
				if(offers != null && offers.size() > 0)
					property = (Property)offers.get(0);
			}
		}

		CalcPaymentDialog dialog = new CalcPaymentDialog(Display.getDefault().getActiveShell());
		// Without a property the dialog keeps its own defaults.
		if(property != null) {
			// Both detail records are loaded by the same property id. The first feeds the
			// ownership type and the second the commission.
			PropertyDetails details = Platform5000UI.getDefault().getPropertyDAO().getById(PropertyDetails.class, property.getId());
			PropertyDetails2 details2 = Platform5000UI.getDefault().getPropertyDAO().getById(PropertyDetails2.class, property.getId());
			dialog.setSelectedOfferPrice(property.getSalePrice());
			dialog.setSelectedOfferCalcOwnershipType(CalcPaymentOwnershipTypeList.getCalcOwnershipType(property, details));
			dialog.setSelectedOfferCommision(details2.getCommisionMLS());
		}
		dialog.open();
		return null;
	}

}
