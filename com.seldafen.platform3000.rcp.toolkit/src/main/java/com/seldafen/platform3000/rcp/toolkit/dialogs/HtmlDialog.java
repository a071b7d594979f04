/*
 * Shows either a fixed HTML string or a web page in an SWT Browser inside a resizable title-area
 * dialog with one OK button. Callers set the title, shell text, HTML or URL and the size hint
 * before create() or open(), because configureShell, createDialogArea and create read those fields
 * once while the shell is built. When a URL is given, a progress bar below the browser follows the
 * load and is then hidden and dropped from the layout. After creation the dialog packs itself
 * around the browser's size hint and centres on the screen.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class HtmlDialog extends TitleAreaDialog {
	private String shellTitle="";
	private String shellText="";
	private String html = "";
	/**
	 * A null or empty URL makes createDialogArea show html instead of loading a page.
	 */
	private String url = null;
	/**
	 * Width and height are only a size hint for the browser in pixels; create() packs the shell
	 * around it.
	 */
	private int width = 640;
	private int height = 480;
	/**
	 * Stays null until createDialogArea runs, or for good if the Browser could not be built;
	 * addProgressListener and execute do nothing while it is null.
	 */
	private Browser browser = null;

	public HtmlDialog(Shell parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getShellText());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite body = (Composite)super.createDialogArea(parent);
		Composite client = new Composite(body, SWT.NONE);
		client.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		client.setLayout(new GridLayout());
		try {
			browser = new Browser(client, SWT.BORDER);
			// set the size
			browser.setLayoutData(GridDataFactory.fillDefaults()
					.grab(true, true)
					.hint(getWidth(), getHeight()).create());

			// if we have a URL, we load it and show the progressbar
			if (getUrl()==null || "".equals(getUrl())) {
				browser.setText(getHtml());
			} else {
				// we show a progress bar, until the page is loaded
				createProgressBar(client);

				// load the URL
				browser.setUrl(getUrl());
			}
		} catch (SWTError e) {
			// If the Browser cannot be created, the SWTError is printed and the dialog opens with
			// an empty client area rather than failing.
			e.printStackTrace();
		}
		return body;
	}

	private void createProgressBar(Composite parent) {
		final ProgressBar progressBar = new ProgressBar(parent, SWT.NONE);
		// Goes through addProgressListener, so it relies on browser having been assigned just
		// before this call.
		addProgressListener(new ProgressListener() {

			public void changed(ProgressEvent event) {
				// A total of 0 means the size is unknown; returning avoids a division by zero and
				// leaves the bar unchanged.
				if (event.total == 0) {
					return;
				}

				// Percentage of the load done, e.g. current 30 of total 120 gives 30*100/120 = 25;
				// multiplying before dividing keeps integer precision.
				int ratio = event.current * 100 / event.total;
				progressBar.setSelection(ratio);

				showProgressBar(true);
			}

			public void completed(ProgressEvent event) {
				progressBar.setSelection(0);
				showProgressBar(false);
			}

			private void showProgressBar(boolean visible) {
				// These checks make an event that arrives after the widgets are disposed do
				// nothing.
				if (progressBar!=null && !progressBar.isDisposed()) {
					if (parent!=null && !parent.isDisposed()) {
						if (visible) {
							progressBar.setVisible(true);
							progressBar.setLayoutData(GridDataFactory.fillDefaults()
									.grab(true, true).hint(SWT.DEFAULT, 10).create());
						} else {
							progressBar.setVisible(false);
							// exclude this progress bar from the layout, so that the browser has all the space
							progressBar.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());							
						}
						// Relayout so the changed layout data takes effect and the browser takes
						// over or gives back the bar's row.
						parent.layout(true);
					}
				}
			}
		});
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		Button b=createButton(parent, IDialogConstants.OK_ID, "OK", true);
		b.setFocus();
	}

	@Override
	public void create() {
		super.create();
		// The title area exists only after super.create(), so the title and image are set here.
		setTitle(getShellTitle());
		setTitleImage(Platform5000UI.createImage(getShell(), "images/list_title.png"));

		// pack(true) sizes the shell from the browser's width/height hint plus the title area and
		// button bar.
		getShell().pack(true);
		centerDialog();
	}

	private void centerDialog() {
		try {
			// Uses the AWT default screen size; a shell larger than the screen gets negative
			// coordinates.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int left = (screenSize.width - getShell().getBounds().width) / 2;
			int top = (screenSize.height - getShell().getBounds().height) / 2;
			getShell().setLocation(left, top);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a progress listener to the browser
	 * @param listener a listener to hear when loading is in progress or complete
	 */
	public void addProgressListener(ProgressListener listener) {
		// Listeners added before createDialogArea has built the browser are dropped.
		if (browser==null) return;
		browser.addProgressListener(listener);
	}

	public void execute(String command) {
		if (browser==null) return;		
		// Runs the script in the loaded page; the success flag that Browser.execute returns is
		// discarded.
		browser.execute(command);
	}

	private String getShellTitle() {
		return shellTitle;
	}

	public void setShellTitle(String shellTitle) {
		this.shellTitle = shellTitle;
	}

	private String getShellText() {
		return shellText;
	}

	public void setShellText(String shellText) {
		this.shellText = shellText;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	private int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
