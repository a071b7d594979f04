/*
 * Shows a login form for email and password, pre-filled from an IPreferenceStore, and on a valid
 * OK writes the username, the SSL flag and, optionally, the password back to that store. Callers
 * read the outcome after the dialog closes: the return code, then getUserName, getPassword and
 * isCleanStartup. The emergency-mode button closes with OFFLINE_MODE and captures only the email.
 * setOffLine and setRestorePassword must be called before create, because the button bar and the
 * password-reset link are built only then. The Settings button runs a FirstRunWizard on the same
 * store and then refreshes the reset link.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.Activator;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MLink;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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

public class LoginUserDialog extends TitleAreaDialog {
	
	/**
	 * Return code set by the emergency-mode button; callers compare the result of open() against
	 * it.
	 */
	public static final int OFFLINE_MODE = 33;
	/**
	 * Custom button ids passed to createButton and dispatched in buttonPressed.
	 */
	protected static final int SETTINGS_BUTTON_ID = 1025;
	protected static final int OFFLINE_BUTTON_ID = 1026;
	/**
	 * Preference keys for the last username and, when remembering is ticked, the last password.
	 */
	protected static final String LAST_USERNAME = "com.seldafen.platform3000.lastusername";
	protected static final String LAST_PASSWORD = "com.seldafen.platform3000.lastpassword";
	private Composite client;
	private Text fEmail;
	private Text fPassword;
	private Button fRememberPassword;
	private Button fUseSSL;
	private MLink fRestorePassword;
	/**
	 * Filled from the widgets only in okPressed or on the offline path, so they stay "" after
	 * cancel; callers read these rather than the widgets, which are disposed once the dialog
	 * closes.
	 */
	private String email = "";
	private String password = "";
	private IPreferenceStore preferenceStore;
	/**
	 * Read only in createButtonsForButtonBar, so changing it after create has no effect.
	 */
	private boolean offline = false;
	/**
	 * Updated on each mouse press on the login button; it keeps its previous value when the dialog
	 * is confirmed without a mouse press, such as with Enter.
	 */
	private boolean cleanStartup = false;
	/**
	 * Read in createDialogArea and in the Settings handler.
	 */
	private boolean restorePassword = false;

	public LoginUserDialog(Shell parentShell, IPreferenceStore preferenceStore ) {
		super(parentShell);
		setShellStyle(getShellStyle());
		this.preferenceStore=preferenceStore;
	}

	@Override
	protected Control createDialogArea(Composite parent) {  
		Composite body = (Composite) super.createDialogArea(parent);
		client = new Composite(body, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2, false));
		Label label;
		GridData gd;
		
		 label = new Label(client,SWT.NONE);
		 label.setText("Email: ");
		 gd= new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 100;
		 label.setLayoutData(gd);
		 
		 fEmail = MFormUtils.getToolkit().createText(client, "", SWT.BORDER | SWT.SINGLE);
		 fEmail.setText(getPreferenceStore().getString(LAST_USERNAME));
		 gd = new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 200;
		 fEmail.setLayoutData(gd);
		  
		 label = new Label(client,SWT.NONE);
		 label.setText("Hasło:");
		 gd= new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 100;
		 label.setLayoutData(gd);
		 
		 fPassword = MFormUtils.getToolkit().createText(client, "", SWT.BORDER | SWT.SINGLE);
		 fPassword.setEchoChar('*');
		 gd = new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 200;
		 fPassword.setLayoutData(gd);
		 
		 
		 fRememberPassword = new Button(client, SWT.CHECK);
		 fRememberPassword.setText("Pamiętaj hasło");
		 
		 fUseSSL = new Button(client, SWT.CHECK);
		 fUseSSL.setText("Połączenie szyfrowane");
		 // Ticked only when the stored value is exactly "true"; okPressed always writes either
		 // "true" or "false".
		 fUseSSL.setSelection("true".equals(getPreferenceStore().getString("com.seldafen.rcp.ssl")));
		 
		 GridDataFactory.fillDefaults().span(2, 1).applyTo(fRememberPassword);
		 GridDataFactory.fillDefaults().span(2, 1).applyTo(fUseSSL);

		 String serverName = getPreferenceStore().getString("com.seldafen.rcp.serwername");
		 // The reset link is built only when requested and a server name is stored; a trailing
		 // slash is added when missing, so "srv" becomes "srv/haslo.shtml".
		 if(isRestorePassword() && serverName!=null && !"".equals(serverName)){
				if(!serverName.endsWith("/"))
					 serverName =	serverName+"/";		
			 fRestorePassword = new MLink(client, SWT.LEFT );
			 fRestorePassword.setLabel("Zapomniałem hasło");
			 fRestorePassword.setToolTipText("Kliknij, aby przejść do strony umożliwiającej wygenerowanie nowego hasła");	
			 fRestorePassword.setUrl(serverName+"haslo.shtml");
			 GridDataFactory.fillDefaults().span(2, 1).applyTo(fRestorePassword);
		 }
		 
		 
		fRememberPassword.addSelectionListener(new SelectionListener() {	
			public void widgetSelected(SelectionEvent e) {
				if (fRememberPassword.getSelection())
					LoginUserDialog.this.setMessage("Zapamiętanie hasła nie jest zalecane, jeśli na komputerze loguje się kilka osób.",IMessageProvider.INFORMATION);
				else
					LoginUserDialog.this.setMessage(null, IMessageProvider.NONE);
				
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// The saved password is restored after the listener is attached, but SWT does not fire
		// selection events for setSelection called from code, so the hint is not shown for a
		// restored password.
		fPassword.setText(getPreferenceStore().getString(LAST_PASSWORD));
		if (fPassword.getText().length() > 0)
			fRememberPassword.setSelection(true);

		 client.layout(true);
		return client;
	}	
	

	  protected void cancelPressed() {
		    super.cancelPressed();
	  }
	 
	 
	  protected void okPressed() {
		  // On invalid input isValid has already shown the error and moved focus, and returning
		  // here keeps the dialog open.
		  if (!isValid())
		      return;
		  email = fEmail.getText();
		  password = fPassword.getText();
		  // The username is stored on every successful login; the password is stored only when
		  // remembering is ticked and is otherwise overwritten with "", which drops any earlier
		  // saved one.
		  getPreferenceStore().setValue(LAST_USERNAME, fEmail.getText());
		  
		  if(fUseSSL.getSelection())
			  getPreferenceStore().setValue("com.seldafen.rcp.ssl","true");
		  else
			  getPreferenceStore().setValue("com.seldafen.rcp.ssl","false");
		  
          if (fRememberPassword.getSelection())
			  getPreferenceStore().setValue(LAST_PASSWORD, fPassword.getText());
          else
              getPreferenceStore().setValue(LAST_PASSWORD, "");
		  
	      super.okPressed();
	  }
	  

	private boolean isValid() {  
		// Email is checked first, so only the first failing field is reported; the password text
		// is checked with isValidOfflineKey.
		if (!PlatformValidator.isValidEmail(fEmail.getText())) {
	        setErrorMessage("Nieprawidłowy email");
	        fEmail.setFocus();
	        return false;
	      }
	      if (!PlatformValidator.isValidOfflineKey(fPassword.getText())) {
	        setErrorMessage("Nieprawidłowy format hasła");
	        fPassword.setFocus();
	        return false;
	      }
	      return true;
	}
	  
	public String getUserName() {
		return email ;
	}
	public String getPassword() {
		return password ;
	}

	 protected void buttonPressed(int buttonId) {
		    if (buttonId == SETTINGS_BUTTON_ID) {
			    // The wizard edits the same preference store; on OK the reset URL is rebuilt from
			    // the possibly changed server name, but only if the link already exists, since it
			    // is never created here.
			    WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), new FirstRunWizard(getPreferenceStore()));
			    if (dialog.open() == Window.OK) {
			    	 String serverName = getPreferenceStore().getString("com.seldafen.rcp.serwername");
					 if(isRestorePassword() && fRestorePassword!=null && serverName!=null && !"".equals(serverName)){
							if(!serverName.endsWith("/"))
								 serverName =	serverName+"/";		
						 fRestorePassword.setUrl(serverName+"haslo.shtml");
			  	    }
			    }
		    } else if (buttonId == OFFLINE_BUTTON_ID) {
		    	// The offline exit skips isValid and password capture; only the email is taken
		    	// before closing with the custom return code.
		    	email = fEmail.getText();
		    	setReturnCode(OFFLINE_MODE);
		    	close();
		    } else {
		      super.buttonPressed(buttonId);
		    }
	  }
  	
	  protected void createButtonsForButtonBar(Composite parent)  {
		    createButton(parent, IDialogConstants.OK_ID, "Zaloguj się", true);
		    createButton(parent, IDialogConstants.CANCEL_ID, "Anuluj", false);
		    createButton(parent, SETTINGS_BUTTON_ID, "Ustawienia", false);
		    if (offline)
		      createButton(parent, OFFLINE_BUTTON_ID, "Tryb awaryjny", false);
		    // Ctrl held while clicking the login button requests a clean startup
		    getButton(IDialogConstants.OK_ID).addMouseListener(new MouseAdapter() {
		    	public void mouseDown(MouseEvent e) {
		    		// Ctrl in the mouse-down state mask sets the flag, and any other press clears
		    		// it.
		    		if ((e.stateMask & SWT.CTRL) > 0)
		    			setCleanStartup( true);
		    		else 
		    			setCleanStartup(false);
		    	}
		    });
	  }
		  
	  protected void configureShell(Shell newShell) {
		    super.configureShell(newShell);
		    newShell.setText("Logowanie do programu Agencja3000");
	  }

	  public void create() {
		    super.create();	 
		    setTitle("Zaloguj się do programu");

		    // The Image created from the descriptor belongs to this dialog, so it is disposed with
		    // the shell; a null descriptor leaves the default title image.
		    ImageDescriptor descriptor = Activator.getImageDescriptor("images/lock_title.jpg");	
		    if (descriptor!=null) {
		      final Image titleImage = descriptor.createImage();
		      setTitleImage(titleImage);
		      getShell().addDisposeListener(new DisposeListener() {
		    	  public void widgetDisposed(DisposeEvent e) {
		    		  titleImage.dispose();
		    	  }
		      });
		    }
		    
		    getShell().pack();		
	  }
		  
	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}
	
	public void setOffLine(boolean offline) {
		this.offline = offline;
	}

	public boolean isCleanStartup() {
		return cleanStartup;
	}

	public void setCleanStartup(boolean cleanStartup) {
		this.cleanStartup = cleanStartup;
	}

	public boolean isRestorePassword() {
		return restorePassword;
	}

	public void setRestorePassword(boolean restorePassword) {
		this.restorePassword = restorePassword;
	}


}
