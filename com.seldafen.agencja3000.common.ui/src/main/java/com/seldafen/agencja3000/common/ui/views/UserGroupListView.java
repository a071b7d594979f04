/*
 * Lists user groups, but only for an agent with the AGENCY_ADMIN_PANEL permission. Without it,
 * createFormControls shows a hyperlink that hides the view, and refresh does nothing. Each refresh
 * starts a thread that fetches the groups and publishes them only if it is still the latest
 * refresh thread. Double-clicking a group opens it in UserGroupEditHandler.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.handlers.UserGroupEditHandler;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Lista grup użytkowników
 * 
 */
public class UserGroupListView extends ListViewPart {

	public final static String ID = "com.seldafen.platform3000.admin.usergrouplist";

	/**
	 * Volatile so that the identity check inside the worker thread sees the latest assignment made
	 * by refresh or dispose on another thread.
	 */
	private volatile Thread refreshThread;

	public UserGroupListView() {
		super();
		this.setStyle(SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION);
	}

	@Override
	protected void createFormControls(Composite body) {
		if (Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			super.createFormControls(body);

			getViewer().getTable().addMouseListener(new MouseAdapter() {

				@Override
				public void mouseDoubleClick(MouseEvent e) {
					// Assumes the viewer always returns a structured selection, and a double-click
					// with nothing selected does nothing.
					IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
					if (selection.getFirstElement() instanceof Group) {
						Group selectdGroup = (Group) selection.getFirstElement();
						UserGroupEditHandler.open(selectdGroup);
					}
				}
			});
		} else {
			Hyperlink link = getToolkit().createHyperlink(body, "Brak uprawnień do edycji panelu administracyjnego.", SWT.NONE);
			link.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					getViewSite().getPage().hideView(UserGroupListView.this);
				}
			});
		}
	}

	@Override
	public void dispose() {
		if (refreshThread != null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		// Clearing the field makes any worker still running fail its identity check and exit
		// without publishing.
		refreshThread = null;
		super.dispose();
	}

	@Override
	public void refresh(final boolean force, final boolean interactive) {
		if (Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			// A new refresh interrupts the previous thread first; only the latest thread publishes its result.
			if (refreshThread != null && refreshThread.isAlive()) {
				refreshThread.interrupt();
			}
			refreshThread = new Thread("userGroupListRefresh") {
				@Override
				@SuppressWarnings({ "unchecked" })
				public void run() {
					startListRefresh(interactive);
					List<Group> list = null;
					try {
						list = Platform5000UI.getDefault().getAgencyAdminManager().getGroups();
					} catch (PlatformException e) {
						e.printStackTrace();
					}
					// A failed or null fetch becomes an empty list, so the refresh still finishes
					// and shows "(0)".
					if (list == null) {
						list = new ArrayList<Group>();
					}
					// Compares identity rather than the interrupt flag, so a thread replaced by a
					// newer refresh or by dispose drops its result even if its fetch ignored the
					// interrupt.
					if (refreshThread != this) {
						return;
					}
					// The list is never null at this point, so the title is the count in brackets,
					// for example "Grupy użytkowników (4)" for four groups.
					finishListRefresh(list, "Grupy użytkowników " + (list != null && list.size() > 0 ? "(" + list.size() + ")" : "(0)"), getPartName(), interactive);
				}
			};
			refreshThread.start();
		}
	}

}
