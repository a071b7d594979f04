/*
 * Lists the locks fetched from the agency admin manager, but only for agents allowed to use the
 * admin panel. Without that permission, the form shows just a link that hides the view, and
 * refresh does nothing. Each refresh loads the list on its own thread between startListRefresh and
 * finishListRefresh. The title shows the lock count or an error marker.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.LockInfo;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class LockListView extends ListViewPart {

	public static final String ID = "com.seldafen.agencja3000.admin.locklist";

	public LockListView() {
		// Drops SWT.CHECK, so the rows have no checkboxes.
		setStyle(SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION);
	}

	protected void createFormControls(Composite body) {
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			Hyperlink link=getToolkit().createHyperlink(
					body,
					"Brak uprawnie\u0144 do edycji panelu administracyjnego.", SWT.NONE);
			link.addHyperlinkListener(new HyperlinkAdapter(){
				public void linkActivated(HyperlinkEvent e){
					getViewSite().getPage().hideView(LockListView.this);
				}
			});
			// Returning before the base call leaves the viewer null, so getViewer returns null in
			// this view.
			return;
		}
		super.createFormControls(body);
	}

	/**
	 * Volatile, because it is written on the UI thread and compared by the worker threads.
	 */
	private volatile Thread refreshThread;

	public void dispose() {
		// Interrupts a running load and drops its result before the viewer is disposed.
		if (refreshThread != null && refreshThread.isAlive())
			refreshThread.interrupt();
		refreshThread = null;
		super.dispose();
	}

	@Override
	public void refresh(final boolean force, final boolean interactive) {
		if (!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData()))
			return;
		// A previous load still running is interrupted first; only the latest one fills the list.
		if (refreshThread != null && refreshThread.isAlive())
			refreshThread.interrupt();
		refreshThread = new Thread("lockListRefresh") {
			public void run() {
				startListRefresh(interactive);
				List<LockInfo> list = null;
				boolean failed = false;
				try {
					list = Platform5000UI.getDefault().getAgencyAdminManager().getLocks();
				} catch (PlatformException e) {
					e.printStackTrace();
					failed = true;
				}
				// A failed call is shown as an empty list with an error title.
				if (list == null)
					list = new ArrayList<LockInfo>();
				// A newer refresh or dispose has replaced or cleared the field, so this stale
				// result is discarded instead of overwriting the list.
				if (refreshThread != this)
					return;
				// With 3 locks the title ends "(3)", with none it ends "(0)", and after a
				// PlatformException it ends with the error marker. The part name is passed through
				// unchanged.
				finishListRefresh(list, "Blokady "
						+ (failed ? "(b\u0142\u0105d)" : (list != null && list.size() > 0 ? "(" + list.size() + ")" : "(0)")), getPartName(),
						interactive);
			}
		};
		refreshThread.start();
	}
}
