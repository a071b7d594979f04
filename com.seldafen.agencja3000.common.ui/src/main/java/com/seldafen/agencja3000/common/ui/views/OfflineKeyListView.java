/*
 * An admin panel view that lists offline keys for a date range. Each row is a date-to-text map
 * entry fetched in a background thread. Without the agency admin panel permission, the view shows
 * only a hyperlink that hides the view. The range defaults on the first refresh and can be changed
 * through the setters.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class OfflineKeyListView extends ListViewPart {
	public static final String ID = "com.seldafen.agencja3000.admin.offlinekey";
	public OfflineKeyListView() {
		super();
		this.setStyle(SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION);
	}
	protected void createFormControls(Composite body) {
		if (!Platform5000UI.can(
				ActivityList.AGENCY_ADMIN_PANEL,Platform5000UI
						.getDefault().getAgentData())) {
			Hyperlink link=getToolkit().createHyperlink(body, "Brak uprawnień do edycji panelu administracyjnego.", SWT.NONE);
			link.addHyperlinkListener(new HyperlinkAdapter(){
				@Override
				public void linkActivated(HyperlinkEvent e) {
					getViewSite().getPage().hideView(OfflineKeyListView.this);
				} 
			});
			return;
		}
		super.createFormControls(body);
		
	}
	
	private volatile Thread refreshThread;

	public void dispose() {
		if (refreshThread!=null && refreshThread.isAlive()) refreshThread.interrupt();
		refreshThread = null;
		super.dispose();
	}
	
	/**
	 * Both ends stay null until the first refresh or a setter call. Once set, they are kept across
	 * refreshes, so the default is computed only once.
	 */
	private Date dateFom,dateTo;
	/**
	 * Without permission, no viewer was created, so there is nothing to refresh. Any earlier load
	 * is interrupted and its result discarded before a new one starts.
	 */
	public void refresh(boolean force, final boolean interactive) {
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL,Platform5000UI.getDefault().getAgentData())) return;
		if (refreshThread != null && refreshThread.isAlive()) refreshThread.interrupt();
		// default range: from five days ago to one month ahead
		if (dateFom==null)
		{
			Calendar cal=Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -5);
			// For example, a refresh on the 10th of a month sets the start to the 5th of that
			// month and the end to the 10th of the next month, both at the current time of day.
			dateFom=cal.getTime();
		}
		if (dateTo==null)
		{
			Calendar cal=Calendar.getInstance();
			cal.add(Calendar.MONTH, +1);
			dateTo=cal.getTime();
		}
		refreshThread = new Thread("offlineKeyListRefresh") {
			public void run() {
				startListRefresh(interactive);
				ArrayList<Map.Entry<Date, String>> list=new ArrayList<Map.Entry<Date, String>>();
				Map<Date, String> map=null;
				try {
					// If this call throws, the error is printed and map stays null. The list then
					// stays empty and the title shows "(0)".
					map = Platform5000UI.getDefault().getAgencyAdminManager().getOfflineKeyList(dateFom, dateTo);
				} catch (PlatformException e) {
					e.printStackTrace();
				}
				if (map!=null)
				{
					// Rows follow the map's iteration order.
					for(Map.Entry<Date, String> entry:map.entrySet()) list.add(entry);
					
				}
				if (refreshThread != this) return;
				finishListRefresh(list, "Lista kluczy offline "+
						(list!=null&&list.size()>0?"("+list.size()+")":"(0)"),
						getPartName(), interactive);
			}
		};
		refreshThread.start();
	}
	/**
	 * New range values take effect on the next refresh; calling this setter does not reload the
	 * list.
	 */
	public void setDateFrom(Date dateFom) {
		this.dateFom = dateFom;
	}
	public Date getDateFrom() {
		return dateFom;
	}
	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}
	public Date getDateTo() {
		return dateTo;
	}
	
}
