/*
 * Lists export accounts in the administration panel behind the AGENCY_ADMIN_PANEL permission. The
 * list is filtered by an enabled, disabled or all state held in expirationState. A background
 * thread fetches every account, filters it by state against the current time, and passes the
 * result to finishListRefresh. A colour provider greys out accounts that are inactive or already
 * expired. A double-click opens the first selected account in ExportAccountOpenHandler.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.handlers.ExportAccountOpenHandler;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class ExportAccountListView extends ListViewPart implements IExportAccountList {
	
	public static final String ID = "com.seldafen.platform3000.admin.exportaccountlist";

	/**
	 * Holds an IAgentStateList code. The default is ENABLED. Any value other than ENABLED or
	 * DISABLED, ALL included, shows every account.
	 */
	private int expirationState = IAgentStateList.ENABLED;

	private volatile Thread refreshThread;
	
	public ExportAccountListView() {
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
					ExportAccountListView.this.getViewSite().getPage().hideView(ExportAccountListView.this);
				}
			});
			// Without the permission only the hyperlink is built; no viewer, mouse listener or
			// colour provider is set up.
			return;
		}
		
		super.createFormControls(body);
		
		this.getViewer().getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selection = (IStructuredSelection)getViewer().getSelection();
				if(selection.getFirstElement() instanceof ExportAccount) {
					ExportAccount selectedAccount = (ExportAccount)selection.getFirstElement();
					ExportAccountOpenHandler.open(selectedAccount);
				} 			
			}
		});
		
		getViewer().setColorProvider(new IColorProvider() {
			public Color getBackground(Object element) {
				return null;
			}
			public Color getForeground(Object element) {
				// An inactive account, or one whose expiration is before now, is drawn in grey. A
				// null return in either method keeps the table's default colour.
				if(element instanceof ExportAccount) {
					ExportAccount a = (ExportAccount)element;
					if(!a.isActive()) {
						return ConvertColor.parse("150,150,150");
					} else if(a.getExpirationDate()!=null && a.getExpirationDate().before(new Date(System.currentTimeMillis()))) {
						return ConvertColor.parse("150,150,150");
					}
				}
				return null;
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

	public int getExpirationState() {
		return expirationState;
	}
	
	/**
	 * Only stores the code; the list changes only on the next refresh call.
	 */
	public void setExpirationState(int expirationState) {
		this.expirationState = expirationState;
	}

	@Override
	public void refresh(final boolean force, final boolean interactive) {
		if(!Platform5000UI.can(ActivityList.AGENCY_ADMIN_PANEL, Platform5000UI.getDefault().getAgentData())) {
			return;
		}
		if(refreshThread!=null && refreshThread.isAlive()) {
			refreshThread.interrupt();
		}
		refreshThread = new Thread("exportAccountListRefresh") {
			@Override
			public void run() {
				startListRefresh(interactive);
				ExportAccount[] accounts = null;
				try {
					accounts = Platform5000UI.getDefault().getAgencyAdminManager().getExportAccounts();
				} catch (PlatformException e) {
					e.printStackTrace();
					// On a fetch error, the current worker still completes the refresh with an
					// empty list and an error title, so the view does not stay in its refreshing
					// state.
					if(refreshThread!=this) return;
					finishListRefresh(new ArrayList<ExportAccount>(), "Konta eksportowe (błąd pobierania)", getPartName(), interactive);
					return;
				} 
				if(refreshThread!=this) return;
				// A null fetch is treated as no accounts.
				if(accounts==null) accounts = new ExportAccount[0];
				List<ExportAccount> list = new ArrayList<ExportAccount>();
				// ENABLED keeps active accounts with no expiration or one after now. DISABLED
				// keeps inactive ones or those expiring before now. An expiration equal to the
				// current millisecond passes neither test. Example: 10 accounts with 7 active and
				// unexpired give 7 under ENABLED and 3 under DISABLED.
				if(getExpirationState()==IAgentStateList.ENABLED || getExpirationState()==IAgentStateList.DISABLED) {
					for(ExportAccount a: accounts) {
						if(getExpirationState()==IAgentStateList.ENABLED) {
							if(a.isActive() && (a.getExpirationDate()==null || a.getExpirationDate().after(new Date(System.currentTimeMillis())))) {
								list.add(a);
							}
						} else if(getExpirationState()==IAgentStateList.DISABLED) {
							if(!a.isActive() || (a.getExpirationDate()!=null && a.getExpirationDate().before(new Date(System.currentTimeMillis())))) {
								list.add(a);
							}
						}
					}
				} else {
					for(ExportAccount a: accounts) {
						list.add(a);
					}
				}
				// With ALL or any other code, every fetched account is listed, e.g. 10 accounts
				// give "Konta eksportowe (10)".
				finishListRefresh(list, "Konta eksportowe "+((list!=null && list.size()>0)?"("+list.size()+")":"(0)"), getPartName(), interactive);
			}
		};
		refreshThread.start();
	}

}
