/*
 * Builds a minimal dashboard part: an outer composite whose grid holds a filling body composite
 * with one label showing fixed text. The outer composite is the one the dashboard places with form
 * layout data.
 */
package com.seldafen.agencja3000.dashboard.views.parts;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DashboardExamplePart extends AbstractDashboardPart {

	private Composite client;

	@Override
	public void createClient(Composite parent) {
		client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout());

		Composite clientBody = new Composite(client, SWT.NONE);
		clientBody.setLayout(new GridLayout());
		clientBody.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(clientBody, SWT.NONE);
		label.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());
		label.setText("test");
	}

	@Override
	public void setClientLayoutData(FormData fd) {
		// Needs createClient to have run first; before that, client is null.
		client.setLayoutData(fd);
	}

	@Override
	public Composite getClient() {
		return client;
	}

}
