/*
 * An admin panel view that lists property headers in a background thread. The title shows the
 * current date and a row count. Without the agency admin panel permission, the view shows only a
 * hyperlink that hides the view. Double-clicking a row opens the first selected property.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class OfferStatusListView extends ListViewPart {
	public static final String ID = "com.seldafen.platform3000.admin.offerstatuslist";
	public OfferStatusListView() {
		super();
		// Uses a virtual, flat table with full-row selection.
		this.setStyle(SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION);
	}
	protected void createFormControls(Composite body) {
		if (!Platform5000UI.can(
				ActivityList.AGENCY_ADMIN_PANEL,Platform5000UI
						.getDefault().getAgentData())) {
			// No table is built on this path, so refresh must repeat the permission check.
			Hyperlink link=getToolkit().createHyperlink(body, "Brak uprawnień do edycji panelu administracyjnego.", SWT.NONE);
			link.addHyperlinkListener(new HyperlinkAdapter(){
				@Override
				public void linkActivated(HyperlinkEvent e) {
					getViewSite().getPage().hideView(OfferStatusListView.this);
				} 
			});
			return;
		}

		super.createFormControls(body);

		this.getViewer().getTable().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// Only a Property as the first selected element is opened; other rows are ignored.
				IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
				if (selection.getFirstElement() instanceof Property) {
					Property selectedProperty = (Property) selection.getFirstElement();
					new PropertyOpenAction(selectedProperty).run();
				}
			} 
		});
	}
	
	/**
	 * Volatile because the UI thread replaces it while the loader reads it.
	 */
	private volatile Thread refreshThread;

	/**
	 * Nulling the field makes a running loader fail its identity check and drop its result.
	 */
	public void dispose() {
		if (refreshThread!=null && refreshThread.isAlive()) refreshThread.interrupt();
		refreshThread = null;
		super.dispose();
	}
	
	/**
	 * The permission check is repeated here because, without permission, no viewer exists to fill.
	 * A refresh requested while a load is running is skipped, so only one load runs at a time.
	 */
	public void refresh(boolean force, final boolean interactive) {
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL,Platform5000UI.getDefault().getAgentData())) return;
		if (refreshThread != null && refreshThread.isAlive()) return;
		refreshThread = new Thread("offerStatusListRefresh") {
			public void run() {
				startListRefresh(interactive);
				// This call runs on the background thread, so the UI stays responsive while
				// headers load.
				List<Property> list=Platform5000UI.getDefault().getPropertyDAO().getHeaders(true);
				if (refreshThread != this) return;
				// The title has the date formatted by DatePreference and then the count. For
				// example, 12 headers give "(12)", and an empty or null list gives "(0)".
				finishListRefresh(list, "Statusy aktualnych ofert na dzień "+
						DatePreference.getDefault().getDate(new Date())+" "+
						(list!=null&&list.size()>0?"("+list.size()+")":"(0)"),
						getPartName(), interactive);
			}
		};
		refreshThread.start();
	}
}
