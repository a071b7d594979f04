/*
 * Shows a compose-message dialog whose sender, recipient and attachment are read-only, and whose
 * subject, body and send-a-copy flag the user can edit. The caller sets values through the setters
 * before opening. create() builds the widgets through createDialogArea and then fillForm copies
 * the values into them. In HTML mode the body is an editor page in a Browser, loaded from a
 * bundled template written to a temporary file; otherwise it is a multi-line Text. The Send button
 * runs okPressed, which copies subject, flag and body back for the getters, and close() deletes
 * the temporary file.
 */
package org.jdesktop.smtp.dialogs;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jdesktop.common.Activator;

public class EmailDialog extends TitleAreaDialog {

	private Composite client;

	/**
	 * Fixed by the constructor; decides whether the body is a Browser or a Text widget, so only
	 * one of htmlMessageField and plainMessageField is ever created.
	 */
	private boolean htmlMode = false;

	private String from;

	private Text fromField;

	private String to;

	private Text toField;

	private String subject;

	private Text subjectField;

	/**
	 * Holds the initial body before the dialog opens and the edited body after a successful
	 * okPressed.
	 */
	private String message;

	private Text plainMessageField;

	private Browser htmlMessageField;

	/**
	 * Written by fillForm in HTML mode and deleted in close(); stays null in plain mode.
	 */
	private File htmlTempFile;

	private File attachment;

	private Text attachmentField;

	private boolean sendCopyToSender = false;

	private Button sendCopyToSenderButton;

	public EmailDialog(Shell parent, boolean htmlMode) {
		super(parent);
		// Adds resize and maximize to the default style so the large body area can be enlarged.
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		this.htmlMode = htmlMode;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Nowa wiadomo\u015b\u0107");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		client = new Composite(parent, SWT.NONE);
		client.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());
		client.setLayout(new GridLayout(2, false));

		// This button replaces the standard OK button, because createButtonBar returns no bar; it
		// is the only control that calls okPressed.
		Button btnSend = new Button(client, SWT.NONE);
		btnSend.setText("Wy\u015blij");
		final Image sendImage = Activator.getImageDescriptor("images/email_send.png")
				.createImage();
		btnSend.setImage(sendImage);
		// Each created image is owned by this dialog, so it is freed when the button is disposed.
		btnSend.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				sendImage.dispose();
			}
		});
		btnSend.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		btnSend.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});

		new Label(client, SWT.LEFT).setText("Od:");
		fromField = new Text(client, SWT.BORDER);
		// From, To and attachment are display-only; they can be set only through the setters
		// before create().
		fromField.setEditable(false);
		fromField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.create());
		new Label(client, SWT.LEFT).setText("Do:");
		toField = new Text(client, SWT.BORDER);
		toField.setEditable(false);
		toField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.create());
		new Label(client, SWT.LEFT).setText("Temat:");
		subjectField = new Text(client, SWT.BORDER);
		// Subjects longer than 255 characters cannot be typed.
		subjectField.setTextLimit(255);
		subjectField.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				false).create());
		// The body spans both grid columns and takes the extra space; the 800x400 hints set its
		// preferred size for the pack in create().
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 800;
		gd.heightHint = 400;
		gd.horizontalSpan = 2;
		if (htmlMode) {
			htmlMessageField = new Browser(client, SWT.NONE);
			htmlMessageField.setLayoutData(gd);
		} else {
			plainMessageField = new Text(client, SWT.BORDER | SWT.MULTI
					| SWT.WRAP | SWT.V_SCROLL);
			plainMessageField.setLayoutData(gd);
		}
		new Label(client, SWT.LEFT).setText("Za\u0142\u0105cznik:");
		attachmentField = new Text(client, SWT.BORDER);
		attachmentField.setEditable(false);
		attachmentField.setLayoutData(GridDataFactory.fillDefaults().grab(true,
				false).create());

		sendCopyToSenderButton = new Button(client, SWT.CHECK);
		sendCopyToSenderButton.setText("Wy\u015blij do mnie kopi\u0119 wiadomo\u015bci.");
		sendCopyToSenderButton.setLayoutData(GridDataFactory.fillDefaults()
				.span(2, 1).grab(true, false).create());

		client.layout(true, true);
		return client;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

	}

	@Override
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	@Override
	protected void okPressed() {
		// An empty subject shows a warning and returns early, so the dialog stays open and no
		// fields are updated.
		if (subjectField.getText() == null || "".equals(subjectField.getText())) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					"B\u0142\u0105d", "Nie poda\u0142e\u015b tytu\u0142u!");
			subjectField.setFocus();
			return;
		}
		subject = subjectField.getText();
		sendCopyToSender = sendCopyToSenderButton.getSelection();
		if (htmlMode) {
			// Runs script in the loaded page and reads the HTML from the editor instance named
			// content; the result is cast straight to String.
			message = (String) htmlMessageField.evaluate("return CKEDITOR.instances.content.getData();");
			
		} else {
			message = plainMessageField.getText();
		}
		// Only reached with a non-empty subject; the superclass sets the OK return code and
		// closes, which in turn deletes the temp file.
		super.okPressed();
	}

	@Override
	public boolean close() {
		if (htmlTempFile != null && htmlTempFile.exists()) {
			htmlTempFile.delete();
		}
		return super.close();
	}

	@Override
	public void create() {
		super.create();
		setTitle("Nowa wiadomo\u015b\u0107");
		final Image titleImage = Activator.getImageDescriptor("images/email_title.png")
				.createImage();
		setTitleImage(titleImage);
		getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				titleImage.dispose();
			}
		});
		// Sizes the shell from the widgets' preferred sizes before any content is loaded.
		getShell().pack(true);
		// Must follow super.create(), since the widgets only exist after createDialogArea has run.
		fillForm();
	}

	public void setAttachment(File attachment) {
		this.attachment = attachment;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the sendCopyToSender
	 */
	public boolean isSendCopyToSender() {
		return sendCopyToSender;
	}

	/**
	 * @param sendCopyToSender
	 *            the sendCopyToSender to set
	 */
	public void setSendCopyToSender(boolean sendCopyToSender) {
		this.sendCopyToSender = sendCopyToSender;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject
	 *            the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * Each widget is filled only when both it and its value are non-null, so unset values leave
	 * fields empty.
	 */
	private void fillForm() {
		if (fromField != null && from != null) {
			fromField.setText(from);
		}
		if (toField != null && to != null) {
			toField.setText(to);
		}
		if (subjectField != null && subject != null) {
			subjectField.setText(subject);
		}
		if (attachmentField != null && attachment != null) {
			// Only the file name is shown, not its path.
			attachmentField.setText(attachment.getName());
		}
		if (sendCopyToSenderButton != null) {
			sendCopyToSenderButton.setSelection(sendCopyToSender);
		}
		if (htmlMode) {
			URL resource = Platform.getBundle("org.jdesktop.jdic").getResource(
					"html/html_content.html");
			try {
				InputStream in = resource.openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					IOUtils.copy(in, out);
				} finally {
					in.close();
				}
				String txt = out.toString();
				// fill the editor page template placeholders
				txt = txt.replace("%%platform%%", "" + Platform.getLocation());
				txt = txt.replace("%%content%%", message == null ? "" : message);

				String tmp = "/tmp/";
				// Inside a running platform the file goes to the workspace temp folder; otherwise
				// to the JVM temp directory.
				if (Platform.isRunning()) {
					tmp = Platform.getLocation() + "/temp/";
				} else {
					tmp = System.getProperty("java.io.tmpdir") + "/";
				}
				
				// The file name is always email.html, so an existing file from earlier use is
				// removed before writing.
				htmlTempFile = new File(tmp + "email.html");
				if (htmlTempFile.exists()) {
					htmlTempFile.delete();
				}
				// Creates the temp folder if it does not exist yet, since FileWriter needs it.
				htmlTempFile.getParentFile().mkdirs();
				BufferedWriter writer = new BufferedWriter(new FileWriter(
						htmlTempFile));
				try {
					writer.write(txt);
				} finally {
					writer.close();
				}

				// The Browser loads the page from disk so the template's relative references can
				// resolve.
				htmlMessageField.setUrl("file://"
								+ htmlTempFile.getAbsolutePath());
			} catch (IOException e) {
				// Failures are only printed; the Browser is then left without the editor page.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (message != null) {
				plainMessageField.setText(message);
			}
		}
		// Puts the cursor in the subject, the only field okPressed requires.
		if (subjectField != null) {
			subjectField.setFocus();
		}
	}

}
