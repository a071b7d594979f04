/*
 * Shows the program's about dialog: a resizable title-area dialog with one OK button and a tab
 * folder inside. Before the dialog is opened, callers set the version, about text, changelog,
 * license and properties strings. Each non-empty string becomes its own tab, rendered as HTML in
 * an SWT Browser. A missing or empty string gets no tab. A non-empty version appears as the dialog
 * message. The title and logo are applied in create, once the title area exists.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.ProgramVersion;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class AboutDialog extends TitleAreaDialog {
	
	private String version;
	
	private String about;
	private String changelog;
	private String license;
	private String properties;

	/**
	 * @param parent
	 */
	public AboutDialog(Shell parent) {
		super(parent);
		// Adding SWT.RESIZE to the inherited style lets the user resize the dialog.
		setShellStyle(getShellStyle()| SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("O programie");
	}
	
	protected Control createDialogArea(Composite parent) {
		// The message is set before the body is built, so the dialog shows the version text.
		if(getVersion() != null && !"".equals(getVersion()))
			setMessage("Wersja programu: " + getVersion());
		Composite body = (Composite) super.createDialogArea(parent);
		
		Composite client = new Composite(body, SWT.NONE);
		// The hint asks for a starting area of 550 by 300 pixels, which grows along with the
		// dialog.
		client.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(550, 300).create());
		client.setLayout(new GridLayout());
		
		TabFolder tabFolder = new TabFolder(client, SWT.NONE);
		tabFolder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		if(getAbout() != null && !"".equals(getAbout())) {
			TabItem tabAbout = new TabItem(tabFolder, SWT.NONE);
			tabAbout.setText("O programie");
			// If the Browser cannot be created, the SWTError is printed and the tab is given a
			// null control, so it appears with no content.
			Browser brAbout = null;
			try {
				brAbout = new Browser(tabFolder, SWT.BORDER);
				brAbout.setText(getAbout());
			} catch(SWTError e) {
				e.printStackTrace();
			}
			tabAbout.setControl(brAbout);
		}
		if(getChangelog() != null && !"".equals(getChangelog())) {
			TabItem tabChangelog = new TabItem(tabFolder, SWT.NONE);
			tabChangelog.setText("Historia zmian");
			Browser brChangelog = null;
			try {
				brChangelog = new Browser(tabFolder, SWT.BORDER);
				brChangelog.setText(getChangelog());
			} catch(SWTError e) {
				e.printStackTrace();
			}
			tabChangelog.setControl(brChangelog);
		}
		if(getLicense() != null && !"".equals(getLicense())) {
			TabItem tabLicense = new TabItem(tabFolder, SWT.NONE);
			tabLicense.setText("Licencja");
			Browser brLicense = null;
			try {
				brLicense = new Browser(tabFolder, SWT.BORDER);
				brLicense.setText(getLicense());
			} catch(SWTError e) {
				e.printStackTrace();
			}
			tabLicense.setControl(brLicense);
		}
		if(getProperties() != null && !"".equals(getProperties())) {
			TabItem tabProperties = new TabItem(tabFolder, SWT.NONE);
			tabProperties.setText("Ustawienia");
			Browser brProperties = null;
			try {
				brProperties = new Browser(tabFolder, SWT.BORDER);
				brProperties.setText(getProperties());
			} catch(SWTError e) {
				e.printStackTrace();
			}
			tabProperties.setControl(brProperties);
		}
			
		return body;
	}

	/**
	 * Create contents of the button bar
	 * 
	 * @param parent
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button and the default one, and it starts with the focus.
		Button b = createButton(parent, IDialogConstants.OK_ID,
				"&OK", true);
		b.setFocus();
	}
	
	
	/**
	 * Create contents of the dialog
	 */
	public void create() {
		// The title and image are set after super.create because the title area exists only then;
		// pack then sizes the shell to fit its contents.
		super.create();
		
		setTitle("Informacje o programie " + ProgramVersion.getInstaledTitle());
		setTitleImage(Platform5000UI.createImage(getShell(), "images/a3k_logo_title.png"));
		getShell().pack(true);
	}

	/**
	 * @return the version
	 */
	private String getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the about
	 */
	public String getAbout() {
		return about;
	}

	/**
	 * @param about the about to set
	 */
	public void setAbout(String about) {
		this.about = about;
	}

	/**
	 * @return the changelog
	 */
	public String getChangelog() {
		return changelog;
	}

	/**
	 * @param changelog the changelog to set
	 */
	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}

	/**
	 * @return the license
	 */
	public String getLicense() {
		return license;
	}

	/**
	 * @param license the license to set
	 */
	public void setLicense(String license) {
		this.license = license;
	}

	/**
	 * @return the properties
	 */
	public String getProperties() {
		return properties;
	}

	/**
	 * @param properties the properties to set
	 */
	public void setProperties(String properties) {
		this.properties = properties;
	}


}
