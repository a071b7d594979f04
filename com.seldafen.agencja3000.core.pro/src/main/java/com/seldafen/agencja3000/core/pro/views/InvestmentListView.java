/*
 * Lists all investments, loading them on a background thread. A newer refresh interrupts and
 * supersedes a running one, and dispose stops it. The header shows the count with a matching word
 * form, or a message when the client is offline.
 */
package com.seldafen.agencja3000.core.pro.views;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

public class InvestmentListView extends ListViewPart {

	public static final String ID = "com.seldafen.agencja3000.investment.list";
	private volatile Thread refreshThread;

	@Override
	public void dispose() {
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = null;
		super.dispose();
	}
	
	@Override
	public void refresh(final boolean force, final boolean interactive) {
		
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		
		refreshThread = new Thread("investmentListRefresh") {
			@Override
			public void run() {				
				startListRefresh(interactive);

				// The empty default means a failing or null-returning manager still clears the
				// list instead of leaving old rows.
				List<Investment> list = new ArrayList<Investment>();
				try {
					 list = Platform5000UI.getDefault().getInvestmentManager().getAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (list == null)
					list = new ArrayList<Investment>();
				
				// A superseded or disposed refresh drops its result here.
				if (refreshThread != this) {
					return;
				}
				finishListRefresh(list, getFormText(list.size()), getPartName(), interactive);
			};
		};
		
		refreshThread.start();
	}

	private String getFormText(int size) {
			
		// The offline message takes precedence over the count, even when the list has items.
		if(Platform5000UI.getDefault().isOffline()){
			return "Lista inwestycji nie działa w trybie offline.";
		}
		
		// Plural.get chooses one of the three given forms for the count, so a size of 3 gives "3 "
		// followed by the chosen form.
		return new StringBuilder(String.valueOf(size)).append(" ").append(Plural.get(size, "inwestycja", "inwestycje", "inwestycji")).toString();
			
	}
}
