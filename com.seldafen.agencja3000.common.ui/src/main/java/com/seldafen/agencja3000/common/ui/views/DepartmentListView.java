/*
 * Lists agency departments in the administration panel. Both building the controls and refreshing
 * are gated on the AGENCY_ADMIN_PANEL permission. A user without it gets only a hyperlink that
 * closes the view, and refresh does nothing. A background thread fetches the departments and hands
 * them to finishListRefresh with a count title. A double-click opens the edit handler for the
 * first selected department.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.handlers.DepartmentEditHandler;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.AgencyDepartment;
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

public class DepartmentListView extends ListViewPart {
	
	public static final String ID = "com.seldafen.platform3000.admin.departmentlist";

	private volatile Thread refreshThread;
	
	public DepartmentListView() {
		super();
		// SWT.VIRTUAL makes the table create items lazily as rows become visible.
		setStyle(SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION);
	}
	
	@Override
	protected void createFormControls(Composite body) {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			Hyperlink link = getToolkit().createHyperlink(body, "Brak uprawnień do edycji panelu administracyjnego.", SWT.NONE);
			link.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					DepartmentListView.this.getViewSite().getPage().hideView(DepartmentListView.this);
				}
			});
			// Returns before super.createFormControls, so no viewer is created and no mouse
			// listener is attached for such users.
			return;
		}
		
		super.createFormControls(body);
		
		this.getViewer().getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selection = (IStructuredSelection)getViewer().getSelection();
				if(selection.getFirstElement() instanceof AgencyDepartment) {
					AgencyDepartment selectedAgencyDepartment = (AgencyDepartment)selection.getFirstElement();
					DepartmentEditHandler.open(selectedAgencyDepartment);
				} 			
			}
		});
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
		// The same check as in createFormControls; without it a refresh would fetch data for a
		// view that has no viewer.
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			return;
		}
		// Interrupts any earlier refresh; only the newest one fills the list.
		if(refreshThread!=null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = new Thread("departmentListRefresh") {
			@Override
			public void run() {
				startListRefresh(interactive);
				List<AgencyDepartment> list = null;
				boolean failed = false;
				try {
					list = Platform5000UI.getDefault().getAgencyAdminManager().getDepartments();
				} catch (PlatformException e) {
					e.printStackTrace();
					failed = true;
				} 
				// A failed or null fetch becomes an empty list; the title shows "(błąd)" or "(0)".
				if(list==null) list = new ArrayList<AgencyDepartment>(); 
				// Only the newest worker may publish; an older one stops here once a new refresh
				// has replaced it.
				if(refreshThread!=this) return;
				// Example: three departments give the title "Filie (3)". The part name comes from
				// the base class and is not changed by the count.
				finishListRefresh(list, "Filie "+(failed?"(błąd)":((list!=null && list.size()>0)?"("+list.size()+")":"(0)")), getPartName(), interactive);
			}
		};
		refreshThread.start();
	}

}
