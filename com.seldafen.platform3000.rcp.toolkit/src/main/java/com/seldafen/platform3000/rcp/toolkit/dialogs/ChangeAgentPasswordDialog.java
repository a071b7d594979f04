/*
 * Shows a modal dialog where the logged-in agent types the old password, a new one and its repeat,
 * then checks them before closing. createDialogArea builds three masked text fields in a
 * two-column grid. okPressed runs local checks in a fixed order and only then asks the agency
 * admin manager whether the old password matches the session's login account. The old and new text
 * are copied into fields only when every check passes, so getOldPass and getPass return null
 * unless the dialog closed with OK.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChangeAgentPasswordDialog extends TitleAreaDialog {
  
  private Shell parentShell = null;
  
  
  /**
   * Filled by okPressed from the old-password field just before the dialog closes with OK; stays
   * null if the dialog is cancelled or any check fails.
   */
  private String oldPass = null;
  /**
   * Created in createDialogArea, so they are null until the dialog contents exist; okPressed
   * returns early while any of them is null.
   */
  private  Text fOldPass, fPass, fRepeatPass;
  private String pass;
  
  
  public ChangeAgentPasswordDialog(Shell parent) {
    super(parent);
    parentShell = parent;
  }

  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Zmiana has\u0142a agenta");
  }
  
  /**
   * Lays out label and text pairs in a two-column grid inside the title dialog's own area, one row
   * each for the old, new and repeated password; width hints of 150 for labels and 200 for fields
   * give the preferred size that create() packs to.
   */
  protected Control createDialogArea(Composite parent) {
    Composite body = (Composite)super.createDialogArea(parent);

    Composite client = new Composite(body, SWT.NONE);
    client.setLayoutData(GridDataFactory.fillDefaults().grab(true,true).create());
    client.setLayout(new GridLayout(2, false));

    GridData gd;
    
    Label lOldPass = new Label(client, SWT.NONE);
    lOldPass.setText("Stare has\u0142o:");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=150;
    lOldPass.setLayoutData(gd);
    
    // setEchoChar shows '*' for typed characters while getText still returns the real text; the
    // second setLayoutData replaces the first, so the GridData with widthHint 200 is the one the
    // layout uses.
    fOldPass = MFormUtils.getToolkit().createText(client, "", SWT.SINGLE | SWT.BORDER);
    fOldPass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    fOldPass.setEchoChar('*');
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=200;
    fOldPass.setLayoutData(gd);

    
    Label lPass = new Label(client, SWT.NONE);
    lPass.setText("Nowe has\u0142o:");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=150;
    lPass.setLayoutData(gd);
    
    fPass = MFormUtils.getToolkit().createText(client, "", SWT.SINGLE | SWT.BORDER);
    fPass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    fPass.setEchoChar('*');
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=200;
    fPass.setLayoutData(gd);

    
    Label lRepeatPass = new Label(client, SWT.NONE);
    lRepeatPass.setText("Powt\u00f3rz nowe has\u0142o:");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=150;
    lRepeatPass.setLayoutData(gd);
    
    fRepeatPass = MFormUtils.getToolkit().createText(client, "", SWT.SINGLE | SWT.BORDER);
    fRepeatPass.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    fRepeatPass.setEchoChar('*');
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=200;
    fRepeatPass.setLayoutData(gd);

    
    return body;
  }
  
  /**
   * super.create() builds the shell and the title area, so setTitle and setTitleImage must run
   * after it; pack then shrinks the shell to the preferred size of the fields.
   */
  public void create() {
    super.create();
    
    setTitle("Zmiana has\u0142a agenta");
    setTitleImage(Platform5000UI.createImage(getShell(), "images/lock_title.png"));
    
    getShell().pack();

  }

  /**
   * Checks run in order and stop at the first failure, which shows a warning, focuses the field to
   * correct and returns without calling super.okPressed, so the dialog stays open. The server
   * check of the old password comes last, so the remote call happens only once all local checks
   * pass.
   */
  protected void okPressed() {
    // Guards against OK before the fields exist; the dialog then neither warns nor closes.
    if(fOldPass==null||fPass==null||fRepeatPass==null) return;
    if(fOldPass.getText()==null||fOldPass.getText().equals("")) {
      MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zmiana has\u0142a", "Podaj stare has\u0142o!");
      fOldPass.setFocus();
      return;
    }
    if(fPass.getText()==null||fPass.getText().equals("")) {
      MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zmiana has\u0142a", "Podaj nowe has\u0142o!");
      fPass.setFocus();
      return;
    }
    // The strength rule lives in PlatformValidator.isValidPassword; the message shown here is
    // fixed text and does not change with it.
    if(!PlatformValidator.isValidPassword(fPass.getText())) {
      MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zmiana has\u0142a", 
        "Nowe has\u0142o powinno zawiera\u0107 conajmniej 8 znak\u00f3w, w tym ma\u0142e i du\u017ce litery (bez polskich znak\u00f3w) oraz cyfry i/lub znaki specjalne!\n\n" +
        "Przyk\u0142ady: MojeHaslo1, Haslo123^, Haslo%#$#"
      );
      fPass.setFocus();
      return;
    }
    // Compared after the validator check, so a new password equal to the old one that also fails
    // the validator gets the validator warning first.
    if(fPass.getText().equals(fOldPass.getText())) {
      MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zmiana has\u0142a", "Nowe has\u0142o nie mo\u017ce by\u0107 takie same jak stare!");
      fPass.setFocus();
      return;
    }
    if(fPass.getText().indexOf(Platform5000UI.getSession().getAgentData().getLoginAccount().getEmail())>=0) {
      MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zmiana has\u0142a", "Nowe has\u0142o nie mo\u017ce zawiera\u0107 emailu logowania!");
      fPass.setFocus();
      return;
    }
    
    
    
    // The repeat field is checked only after the new password passes its own checks; for example
    // new MojeHaslo1 with repeat MojeHaslo2 stops at the mismatch check and focuses the repeat
    // field.
    if(fRepeatPass.getText()==null||fRepeatPass.getText().equals("")) {
      MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zmiana has\u0142a", "Podaj weryfikacj\u0119 nowego has\u0142a!");
      fRepeatPass.setFocus();
      return;
    }
    if(!fPass.getText().equals(fRepeatPass.getText())) {
      MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zmiana has\u0142a", "Nowe has\u0142o i jego weryfikacja nie zgadzaj\u0105 si\u0119!");
      fRepeatPass.setFocus();
      return;
    }
    
    
    // A false result and a PlatformException both show the same mismatch warning and keep the
    // dialog open; the exception also prints its stack trace.
    try {
	if(!Platform5000UI.getDefault().getAgencyAdminManager().equalsPasswordLoginAccount(
	      Platform5000UI.getSession().getAgentData().getLoginAccount(),
	      fOldPass.getText())) {
	MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zmiana has\u0142a", "Stare has\u0142o i jego weryfikacja nie zgadzaj\u0105 si\u0119!");
	fOldPass.setFocus();
	return;
	}
	} catch (PlatformException e) {
	MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zmiana has\u0142a", "Stare has\u0142o i jego weryfikacja nie zgadzaj\u0105 si\u0119!");
      e.printStackTrace();
	return;
	}
    
    // Values are stored only here, after every check, and before super.okPressed sets the OK
    // return code and closes.
    setOldPass(fOldPass.getText());
    setPass(fPass.getText());
    super.okPressed();
  }

  /**
   * Meant to be read after open() returns OK; null otherwise.
   */
  public String getOldPass() {
    return oldPass;
  }

  private void setOldPass(String oldPass) {
    this.oldPass = oldPass;
  }

  public String getPass() {
    return pass;
  }

  private void setPass(String pass) {
    this.pass = pass;
  }
}
