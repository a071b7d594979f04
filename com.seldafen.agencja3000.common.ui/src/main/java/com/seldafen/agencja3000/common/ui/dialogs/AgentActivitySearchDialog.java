/*
 * Edits the date range of the agent activity list view, if that view is open. The constructor
 * finds the view, createDialogArea presets both date combos from its current range, and okPressed
 * reads the combos and queues an update of the view's dates and a refresh on the UI thread. When
 * the view is not open, the fields start empty and OK only closes the dialog.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.agencja3000.common.ui.views.AgentActivityListView;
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

public class AgentActivitySearchDialog extends TitleAreaDialog
 {

	private Composite client;
	private DateChooserCombo fDateFrom;
	private DateChooserCombo fDateTo;
	private AgentActivityListView part;

	public AgentActivitySearchDialog(Shell parentShell)
	 {
		super(parentShell);
		setShellStyle(getShellStyle());
		// The view is looked up once, at construction; a null result makes the presets and the
		// update do nothing.
		part = getSitePart();
	 }

	protected Control createDialogArea(Composite parent)
	 {
		Composite body = (Composite) super.createDialogArea(parent);
		client = new Composite(body, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2, false));

		Label label = null;
		label = new Label(client, SWT.NONE);
		label.setText("Data od:");
		// Captions get a 100 px width hint and the date combos 200 px.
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
		// preset dates from the list view
		if(part != null) {
			if(part.getFrom() != null)
				fDateFrom.setValue(part.getFrom());
			if(part.getTo() != null)
				fDateTo.setValue(part.getTo());
		}
		return client;
	 }

	protected void okPressed()
	 {
		// The dates are read before super.okPressed closes the dialog and disposes the combos; the
		// queued runnable uses only these captured values.
		final Date from = fDateFrom.getValue();
		final Date to = fDateTo.getValue();
		Display.getDefault().asyncExec(new Runnable() {
		public void run()
		 {
			if(part != null && part instanceof AgentActivityListView) {
				// An empty field leaves that bound in the view unchanged, so clearing a field does
				// not remove an existing filter.
				if(from != null)
					part.setFrom(from);
				if(to != null)
					part.setTo(to);
				part.refresh(false);
			}
		 }
		});

		super.okPressed();
	 }

	public AgentActivityListView getSitePart()
	 {
		// The view is found by its id on the active page, then fetched again through its own site
		// page; null is returned when it is not open.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.activityagentlist");
		if(view != null)
			return (AgentActivityListView) view.getSite().getPage().findView("com.seldafen.platform3000.admin.activityagentlist");
		return null;
	 }

	protected Point getInitialSize()
	 {
		return new Point(600, 400);
	 }

	protected void configureShell(Shell newShell)
	 {
		super.configureShell(newShell);
		newShell.setText("Szukaj");
	 }

	public void create()
	 {
		super.create();
		setTitle("Szukaj");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/search_title.png"));
		getShell().pack();
	 }
 }
