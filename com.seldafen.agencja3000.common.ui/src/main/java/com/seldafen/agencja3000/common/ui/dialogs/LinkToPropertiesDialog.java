package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the links to an offer on web portals, as returned by the portal service. The content is
 * rendered in an embedded browser; clicked links open in the system browser. Set the content
 * with setTextValue before open().
 */
public class LinkToPropertiesDialog extends TitleAreaDialog {

	private String title;
	private String textValue = "";

	public LinkToPropertiesDialog(Shell parentShell, String title) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite body = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(body, SWT.NONE);
		client.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		client.setLayout(new GridLayout());
		try {
			Browser browser = new Browser(client, SWT.BORDER);
			browser.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(600, 400).create());
			browser.setText(getTextValue());
			browser.addLocationListener(new LocationAdapter() {
				@Override
				public void changing(LocationEvent event) {
					// Only web links leave the dialog; loading the content itself ("about:blank")
					// goes on.
					if (event.location != null
							&& (event.location.startsWith("http://") || event.location.startsWith("https://"))) {
						event.doit = false;
						try {
							PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
									.openURL(new URL(event.location));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (SWTError e) {
			// Without an embedded browser the content is shown as plain text that can be copied.
			e.printStackTrace();
			Text text = new Text(client, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
			text.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(600, 400).create());
			text.setText(getTextValue());
		}
		return body;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "&Zamknij", true);
	}

	@Override
	public void create() {
		super.create();
		setTitle(title);
		setMessage("Kliknij odnośnik, aby otworzyć ofertę w przeglądarce.");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/list_title.png"));
		getShell().pack(true);
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		// Browser.setText and Text.setText reject null.
		this.textValue = textValue == null ? "" : textValue;
	}
}
