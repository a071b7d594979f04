/*
 * Collects a YouTube login, a password and a video file path in a title-area form. Once all three
 * are filled, it turns them into a YouTubeVideo, which callers read with getVideo after the dialog
 * closes. The last login, password and browse directory are kept in the user preference store:
 * createDialogArea pre-fills login and password from it, okPressed writes them back, and the file
 * chooser reads and updates the directory. The Wyczyść button clears every field without closing
 * the dialog.
 */
package com.seldafen.agencja3000.video.dialogs;

import com.seldafen.agencja3000.video.YouTubeVideo;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog dodawania filmu do YouTube
 */
public class YouTubeUploadVideoDialog extends TitleAreaDialog {
  /**
   * Custom button id, offset from CLIENT_ID so it cannot clash with the standard OK and Cancel
   * ids. buttonPressed routes it to resetFields.
   */
  private static final int RESET_ID = IDialogConstants.CLIENT_ID + 1;

  private Text fLogin;
  private Text fPassword;
  private Text fUploadVideoUrl;
  private Button uploadButton;
  private YouTubeVideo video;

  public YouTubeUploadVideoDialog(Shell parent) {
    super(parent);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Formularz dodawania filmu do YouTube");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
	Composite body = (Composite) super.createDialogArea(parent);
	
    Composite dialog = new Composite(body, SWT.NONE);
    dialog.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    // Three columns let the file row hold its text plus the browse button. layoutControls makes
    // the editable texts span two columns so they fill the same width.
    dialog.setLayout(new GridLayout(3, false));

    try {
      fLogin = (Text)MFormUtils.createField(dialog, null, new Field(getClass(), Field.TEXT, "login", "Login"), SWT.SINGLE | SWT.BORDER);
      fPassword = (Text)MFormUtils.createField(dialog, null, new Field(getClass(), Field.TEXT, "password", "Hasło"), SWT.SINGLE | SWT.BORDER);
      fPassword.setEchoChar('*');
      fUploadVideoUrl = (Text) MFormUtils.createField(dialog, null, new Field(getClass(), Field.TEXT, "uploadVideoUrl", "Plik"), SWT.SINGLE | SWT.BORDER);
      // This must be non-editable before layoutControls runs, because layoutControls tells the
      // file text apart from the login and password texts by getEditable.
      fUploadVideoUrl.setEditable(false);
      uploadButton = new Button(dialog, SWT.PUSH);
      uploadButton.setText("..");
      uploadButton.addSelectionListener(new SelectionAdapter() {
      		public void widgetSelected(SelectionEvent e) {
      			FileDialog d = new FileDialog(getShell(), SWT.OPEN);
      			d.setOverwrite(true);
      			d.setFilterNames(new String[] { "Wszystkie rodzaje video", "Wszystkie pliki"});
      			d.setFilterExtensions(new String[]{"*.mpeg4;*.Mpeg4;*.MPEG4;" +
      											   "*.3Gp;*.3gp;*.3GP;" +
      											   "*.mov;*.Mov;*.MOV;" +
      											   "*.avi;*.Avi;*.AVI;" +
      											   "*.wmv;*.Wmv;*.WMV;" +
      											   "*.flv;*.Flv;*.FLV;" +
      											   "*.mp4;*.Mp4;*.MP4;" +
      											   "*.vob;*.Vob;*.VOB;",
      			"*.*;"});
      			d.setText("Wybierz plik do wysłania");
      			String path = getLastDir();
      			// Starts the chooser in the last saved directory, if any. The filter path is saved
      			// after open even when the user cancels, and setLastDir keeps it only if it is an
      			// existing directory.
      			if (path!=null && !"".equals(path)) {
	      			d.setFilterPath(path+"/");
      			}
      			String filename = d.open();
      			setLastDir(d.getFilterPath());
      			// open returns null on cancel, which leaves the previous path in place.
      			if (filename!=null) {
      				fUploadVideoUrl.setText(filename);
      			}
      		}
      	});      
    } catch (FieldException e) {
      e.printStackTrace();
    }
    
    layoutControls(dialog);

    setDefaults();


    return dialog;
  }

  /**
   * Sizes each child by its type. Buttons are 21 pixels wide, editable texts 300 wide across two
   * columns, the read-only file text 260 wide in one column beside its button, and labels 70 wide.
   * Other widget types keep their layout data.
   */
  private void layoutControls(Composite client) {
	for (Control child : client.getChildren()) {
		if (child instanceof Button) {
			GridDataFactory.fillDefaults().hint(21, SWT.DEFAULT).applyTo(child);
		} else if (child instanceof Text && ((Text)child).getEditable()) {
			GridDataFactory.fillDefaults().hint(300, SWT.DEFAULT).span(2, 1).grab(true, false).applyTo(child);
		} else if (child instanceof Text) {
			GridDataFactory.fillDefaults().hint(260, SWT.DEFAULT).grab(true, false).applyTo(child);
		} else if (child instanceof Label) {
			GridDataFactory.fillDefaults().hint(70, SWT.DEFAULT).grab(true, false).applyTo(child);
		}
	}
  }

  @Override
  public void create() {
    // The title can only be set after super.create has built the title area. pack then resizes the
    // shell to the preferred size of the laid-out contents.
    super.create();
    setTitle("Formularz dodawania filmu do YouTube");
    getShell().pack(true);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Created before super adds OK and Cancel, so the reset button comes first in the bar.
    createButton(parent, RESET_ID, "Wyczyść", false);
    setTitleImage(Platform5000UI.createImage(getShell(), "images/search_title.png"));
    super.createButtonsForButtonBar(parent);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    switch (buttonId) {
    case RESET_ID:
      resetFields();
      break;
    default:
      super.buttonPressed(buttonId);
      break;
    }
  }

  private void setDefaults() {
	  if (getLastLogin()!=null)
		  fLogin.setText(getLastLogin());
	  if (getLastPassword()!=null)
		  fPassword.setText(getLastPassword());
  }

  private void resetFields() {
    fLogin.setText("");
    fPassword.setText("");
    fUploadVideoUrl.setText("");
  }

  @Override
  protected void okPressed() {
    // Invalid input leaves the dialog open with a hint in the title area. Only valid input stores
    // the credentials, builds the video and closes the dialog with OK.
    if (isValid()) {
    	setLastLogin(fLogin.getText());
    	setLastPassword(fPassword.getText());
    	video = new YouTubeVideo(fLogin.getText(), fPassword.getText(), new File(fUploadVideoUrl.getText()));
    	super.okPressed();
    } 
  }

  private boolean isValid() {
	  // Checks login, then password, then file, and reports only the first empty one. For example,
	  // a missing login and a missing file show just the login message.
	  if (fLogin.getText()==null || "".equals(fLogin.getText())) {
		  setMessage("Wpisz poprawny login do YouTube!", IMessageProvider.INFORMATION);
	  	  return false;
	  }
	  if (fPassword.getText()==null || "".equals(fPassword.getText())) {
		  setMessage("Wpisz poprawne hasło do YouTube!", IMessageProvider.INFORMATION);
	  	  return false;
	  }	  
	  if (fUploadVideoUrl.getText()==null || "".equals(fUploadVideoUrl.getText())) {
		  setMessage("Wybierz poprawny plik do wysłania!", IMessageProvider.INFORMATION);
	  	  return false;
	  }   
      return true;
  }
  
  private String getLastDir() {
	  return Platform5000UI.getDefault().getUserPreferenceStore().getString("video.lastDir");
  }
  
  private void setLastDir(String dir) {
	  if (new File(dir).isDirectory())
		  Platform5000UI.getDefault().getUserPreferenceStore().setValue("video.lastDir", dir);
  }
  
  private String getLastLogin() {
	  return Platform5000UI.getDefault().getUserPreferenceStore().getString("youtube.login");
  }
  
  private void setLastLogin(String login) {
	  if (login != null)
		  Platform5000UI.getDefault().getUserPreferenceStore().setValue("youtube.login", login);
  }
  
  
  private String getLastPassword() {
	  return Platform5000UI.getDefault().getUserPreferenceStore().getString("youtube.password");
  }
  
  private void setLastPassword(String password) {
	  if (password != null)
		  Platform5000UI.getDefault().getUserPreferenceStore().setValue("youtube.password", password);
  }

  public YouTubeVideo getVideo() {
	  return video;
  }

  public void setVideo(YouTubeVideo video) {
	  this.video = video;
  }
 
}
