/*
 * Lists exports in the administration panel behind the AGENCY_ADMIN_PANEL permission, optionally
 * bounded by dateFrom and dateTo. Refresh runs a background thread that passes both dates to
 * getExports and hands the result to finishListRefresh with a count title. The date setters and
 * clearFilter only store values, so a caller must call refresh afterwards to see their effect.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Export;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class ExportListView extends ListViewPart {

	public static final String ID = "com.seldafen.platform3000.admin.exportlist";
	
	private Date dateFrom;
	private Date dateTo;

	private volatile Thread refreshThread;
	
	public ExportListView() {
		super();
		setStyle(SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION);
	}
	
	@Override
	protected void createFormControls(Composite body) {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			Hyperlink link = getToolkit().createHyperlink(body, "Brak uprawnień do edycji panelu administracyjnego.", SWT.NONE);
			link.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					ExportListView.this.getViewSite().getPage().hideView(ExportListView.this);
				}
			});
			// Without the permission the view shows only the hyperlink, which hides the view when
			// clicked.
			return;
		}
		
		super.createFormControls(body);
	}

	@Override
	public void dispose() {
		if(refreshThread!=null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = null;
		super.dispose();
	}

	@Override
	public void refresh(final boolean force, final boolean interactive) {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			return;
		}
		if(refreshThread!=null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = new Thread("exportListRefresh") {
			@Override
			public void run() {
				startListRefresh(interactive);
				List<Export> list = null;
				boolean failed = false;
				try {
					// The dates are read when the worker runs, so a setter called after refresh
					// but before this line still affects the fetch. Either date may be null, and
					// clearFilter sets both to null.
					list = Platform5000UI.getDefault().getAgencyAdminManager().getExports(dateFrom, dateTo);
				} catch (PlatformException e) {
					e.printStackTrace();
					failed = true;
				} 
				// A failed or null fetch becomes an empty list titled "(błąd)" or "(0)".
				if(list==null) list = new ArrayList<Export>(); 
				// A worker replaced by a newer refresh drops its result. Example: four exports
				// give the title "Eksporty (4)".
				if(refreshThread!=this) return;
				finishListRefresh(list, "Eksporty "+(failed?"(błąd)":((list!=null && list.size()>0)?"("+list.size()+")":"(0)")), getPartName(), interactive);
			}
		};
		refreshThread.start();
	}

	public Date getDateFrom() {
		return dateFrom;
	}
	
	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}
	
	public Date getDateTo() {
		return dateTo;
	}
	
	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}
	
	/**
	 * Resets both bounds to null without refreshing.
	 */
	public void clearFilter() {
		setDateFrom(null);
		setDateTo(null);
	}

}
