/*
 * Lets the user pick a from/to date range for the offline key list view and pushes that range back
 * into the view. The constructor finds the view once; createDialogArea pre-fills both date combos
 * from the view's current dates, and okPressed copies the chosen dates into the same view and
 * refreshes it. When that view is not open in the active page, the dialog still shows but neither
 * reads nor writes any view state.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.agencja3000.common.ui.views.OfflineKeyListView;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import java.util.Date;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class OfflineKeySearchDialog extends TitleAreaDialog{

	private Composite client;
	private DateChooserCombo fDateFrom;
	private DateChooserCombo fDateTo;
	
	private  OfflineKeyListView offlineListView;
	
	public OfflineKeySearchDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle());
		// The view is looked up once here, so the dialog keeps working with whichever view
		// instance was open when it was built.
		offlineListView = getOfflineKeyListView();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite tmp = (Composite) super.createDialogArea(parent);
		client = new Composite(tmp, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2, false));
		Label label = new Label(client, SWT.NONE);
		label.setText("Data od:");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 100;
		label.setLayoutData(gd);
		fDateFrom = MFormUtils.getToolkit().createDateCombo(client);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		fDateFrom.setLayoutData(gd);

		label = new Label(client, SWT.NONE);
		label.setText("Data do:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 100;
		label.setLayoutData(gd);
		fDateTo = MFormUtils.getToolkit().createDateCombo(client);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		fDateTo.setLayoutData(gd);
		
		client.layout(true);
		
		// Pre-fill happens only when the view exists and has a date set; otherwise the combos keep
		// their empty default.
		if (offlineListView != null) {
			// Any exception while copying the view's dates is printed and swallowed, so the dialog
			// still opens, possibly with empty fields.
			try {
				if (offlineListView.getDateFrom() != null)
					fDateFrom.setValue(offlineListView.getDateFrom());
				if (offlineListView.getDateTo() != null)
					fDateTo.setValue(offlineListView.getDateTo());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return client;
	}

	@Override
	protected void okPressed() {
		// Dates are read now because super.okPressed closes the dialog and disposes the combos
		// before the runnable runs.
		final Date dateFrom = fDateFrom.getValue();
		final Date dateTo = fDateTo.getValue();
		// asyncExec defers the view update and refresh until after the dialog has closed.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (offlineListView != null && offlineListView instanceof OfflineKeyListView){
					offlineListView.setDateFrom(dateFrom);
					offlineListView.setDateTo(dateTo);
					offlineListView.refresh(false);
				}
			}
		});
		super.okPressed();
	}
	
	public OfflineKeyListView getOfflineKeyListView(){
		// Returns null when no view with this id is open; a view of another type would make the
		// cast below throw ClassCastException.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.agencja3000.admin.offlinekey");
		if (view != null) { 
			return (OfflineKeyListView) view.getSite().getPage().findView("com.seldafen.agencja3000.admin.offlinekey");
		}
		
		return null;
	}
	
	@Override
	protected Point getInitialSize() {
		// The pack call in create runs after this size is applied and resizes the shell to its
		// preferred size.
		return new Point(600, 400);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Szukaj");
	}
	
	@Override
	public void create() {
		super.create();
		setTitle("Szukaj");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/search_title.png"));
		getShell().pack();
	}
	
}
