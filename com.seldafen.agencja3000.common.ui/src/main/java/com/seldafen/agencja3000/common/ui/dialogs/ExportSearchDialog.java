/*
 * A date-range dialog tied to the export list view that the active page holds when the dialog is
 * constructed. createDialogArea builds two labelled date combos and pre-fills them from that
 * view's current dates. okPressed reads both combos, then queues a runnable with asyncExec that
 * writes the dates into the view and refreshes it. That runnable runs on a later pass of the event
 * loop, after super.okPressed has closed the dialog. The view is looked up only once, so a view
 * opened after construction is not seen.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.agencja3000.common.ui.views.ExportListView;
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

/**
 * Lets the user pick a date range for the export list view. On OK it stores both dates in that
 * view and refreshes it.
 */
public class ExportSearchDialog extends TitleAreaDialog {

	private Composite client;
	private DateChooserCombo fDateFrom;
	private DateChooserCombo fDateTo;

	private ExportListView exportListView;

	public ExportSearchDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle());
		// Null when the export list is not open in the active page; the dialog then changes
		// nothing.
		exportListView = getExportListView();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite body = (Composite) super.createDialogArea(parent);
		client = new Composite(body, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two columns, a label and then its combo, so each date gets its own row.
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

		// The range currently applied to the view is shown as the starting value.
		if (exportListView != null) {
			// Exceptions from the view's getters or from setValue are printed, and the combos keep
			// their empty values.
			try {
				if (exportListView.getDateFrom() != null)
					fDateFrom.setValue(exportListView.getDateFrom());
				if (exportListView.getDateTo() != null)
					fDateTo.setValue(exportListView.getDateTo());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return client;
	}

	@Override
	protected void okPressed() {
		// Read before the dialog closes and disposes the combos.
		final Date dateFrom = fDateFrom.getValue();
		final Date dateTo = fDateTo.getValue();
		// The runnable only uses the captured Date values and the view, never the combos, which
		// are disposed by the time it runs.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (exportListView != null) {
					exportListView.setDateFrom(dateFrom);
					exportListView.setDateTo(dateTo);
					exportListView.refresh(false);
				}
			}
		});
		super.okPressed();
	}

	public ExportListView getExportListView() {
		// Requires an active workbench window with an active page.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ExportListView.ID);
		// The instanceof test also covers findView returning null.
		if (view instanceof ExportListView) {
			return (ExportListView) view;
		}
		return null;
	}

	@Override
	protected Point getInitialSize() {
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
		setTitle("Szukaj eksportów");
		setMessage("Wybierz zakres dat eksportów do wyświetlenia.");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/search_title.png"));
		// pack() runs after super.create() has applied getInitialSize, so the shell ends up at its
		// computed preferred size.
		getShell().pack();
	}

}
