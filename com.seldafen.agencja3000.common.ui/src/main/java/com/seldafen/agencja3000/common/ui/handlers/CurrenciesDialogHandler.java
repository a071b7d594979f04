/*
 * Opens the currency converter dialog, and refuses with a warning when the client is offline. The
 * dialog is built and opened later on the UI thread through asyncExec, after a usage record is
 * stored. When the offer currently selected in the application is a property, one of its prices is
 * put into the dialog first.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.dialogs.CurrenciesDialog;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Dialog with currency converter
 * 
 *
 */
public class CurrenciesDialogHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if(Platform5000UI.getDefault().isOffline()){
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Program pracuje w trybie awaryjnym", "Wyświetlenie przelecznika walut nie jest możliwe w trybie awaryjnym.");
			return null;
		}
		Display.getDefault().asyncExec(new Runnable(){
			
			public void run(){
				try {
					// A failure to record usage is only printed, and the dialog still opens.
					Platform5000UI.getDefault().getUsageStatsDAO().put("currency_dialog");
				}catch(Exception ex){
					ex.printStackTrace();
				}
				CurrenciesDialog d = new CurrenciesDialog(Display.getDefault().getActiveShell());
				Offer selectedOffer = Platform5000UI.getDefault().getSelectedOffer();
				if(selectedOffer!=null){
					if(selectedOffer instanceof Property){
						Property p = (Property)selectedOffer;
						// Sale price wins over rent price. A property with neither, or an offer
						// that is not a property, leaves the dialog without a default.
						if(p.getSalePrice()!=null){
							d.setDefaultPrice(p.getSalePrice());
						}else if(p.getRentPrice()!=null){
							d.setDefaultPrice(p.getRentPrice());
						}
					}
				}
				d.open();
			}
		});
		return null;
	}

}
