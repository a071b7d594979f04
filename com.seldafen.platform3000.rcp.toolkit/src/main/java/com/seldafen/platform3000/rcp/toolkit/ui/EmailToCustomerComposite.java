/*
 * Shows a labelled single-line e-mail field in a two-column grid and re-fires each edit of it as
 * an SWT.Modify event on the composite itself, so callers listen on the composite rather than on
 * the inner Text. Making the composite visible moves keyboard focus into the field.
 */
package com.seldafen.platform3000.rcp.toolkit.ui;

import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EmailToCustomerComposite extends Composite {
	private Text emailField;

	public EmailToCustomerComposite(final Composite parent) {
		super(parent, SWT.NONE);
		createControls();
	}

	private void createControls() {
		// Sets GridData on itself, which only takes effect when the parent uses a GridLayout.
		setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		setLayout(new GridLayout(2, false));

		Label emailLabel = new Label(this, SWT.NONE);
		emailLabel.setText("E-mail:");

		emailField = MFormUtils.getToolkit().createText(this, "",
				SWT.SINGLE | SWT.BORDER);
		emailField.setLayoutData(GridDataFactory.fillDefaults()
				.hint(70, SWT.DEFAULT).grab(true, false).create());
		emailField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent modifyEvent) {
				// asyncExec posts the re-fired event to run later on the UI thread, after the text
				// change has been handled.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						notifyListeners(SWT.Modify, new Event());
					}
				});
			}
		});
	}

	@Override
	public boolean setFocus() {
		emailField.setFocus();
		return super.setFocus();
	}

	public String getEmail() {
		return emailField.getText();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setFocus();
		}
	}
}
