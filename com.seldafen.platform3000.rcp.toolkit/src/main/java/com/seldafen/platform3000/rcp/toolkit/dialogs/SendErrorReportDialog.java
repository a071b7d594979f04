/*
 * Collects an error report or suggestion from the user: a short summary, a detailed description
 * and, when no throwable is given, the report type. The constructor stores the message and
 * optional throwable. createDialogArea prefills the description from getFullMessage and locks it
 * when a throwable is present. okPressed copies both texts into userMessage and descriptionMessage
 * and maps the type choice to "sug" or "bug" in errorType. The caller reads these through the
 * getters after the dialog closes.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Okno wysylania raportu o bledach lub sugestii
 * 
 */
@SuppressWarnings("deprecation")
public class SendErrorReportDialog extends TitleAreaDialog {
	
	/**
	 * Lead text that getFullMessage puts first in the description.
	 */
	private String message;
	private String userMessage;
	private String descriptionMessage;
	/**
	 * Base for the FAQ link; "pomoc.shtml" is appended directly, so the value needs its trailing
	 * slash.
	 */
	private String serverName = "http://www.vendor.example/app/";
	/**
	 * Stays "bug" when a throwable is given, since no type combo is built in that case.
	 */
	private String errorType = "bug";
	private Throwable exception;
	private MFormToolkit toolkit;
	private Text fUserMessage;
	private Text fDescriptionMessage;
	private Combo fErrorType;
	private Label labelTitle;
	private Label labelDescription;
	
	public SendErrorReportDialog(Shell parentShell, String message, Throwable throwable) {
		super(parentShell);
		setMessage(message);
		setException(throwable);
	}
	
	public void create(){
		super.create();
		setTitle("Wyślij raport o błędach");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/email_title.png"));
	}
	
	protected Control createDialogArea(Composite parent) {		 
        Composite client = (Composite) super.createDialogArea(parent);
        GridData gd = new GridData(GridData.FILL_BOTH);
        client.setLayoutData(gd);  
        
        // Creates the two multi-line text areas below.
        toolkit = new MFormToolkit(Display.getDefault());
        gd = new GridData(GridData.FILL_BOTH);
        // The client variable is rebound to a nested composite with tighter spacing, and that
        // nested composite is what the method returns.
        client = new Composite(client, SWT.NONE);
        client.setLayoutData(gd);
        GridLayout gl = new GridLayout(1, false);
        gl.verticalSpacing = 3;
        gl.horizontalSpacing = 3;
        client.setLayout(gl);         
		
		Link labelFaq = new Link(client, SWT.NONE);		
		labelFaq.setText("Być może twój problem jest już rozwiązany. Sprawdź to na <a href=\"" + getServerName() + "pomoc.shtml\" title=\"Pomoc\">FAQ</a>.\n");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(labelFaq);
		// For a Link, the selection event carries the clicked href in e.text, which is opened in
		// an external browser; a failure is only printed.
		labelFaq.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		        try {
		            PlatformUI.getWorkbench().getBrowserSupport()
		                        .getExternalBrowser().openURL(new URL(e.text));
		        } catch (PartInitException e1) {
		            e1.printStackTrace();
		        } catch (MalformedURLException e2) {
		            e2.printStackTrace();
		        }
		    }
		});				
		
        labelTitle = new Label(client, SWT.NONE);
		labelTitle.setText("Podaj krótki opis sytuacji, w której wystąpił błąd:");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(labelTitle);
		fUserMessage = toolkit.createText(client, "", SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		gd = new GridData(GridData.FILL_HORIZONTAL);	
		gd.heightHint = 40;	
		gd.widthHint = 300;	
		fUserMessage.setLayoutData(gd);	
		labelDescription = new Label(client, SWT.WRAP);
		labelDescription.setText("\nSzczegółowy opis zgłoszenia:");
		fDescriptionMessage = toolkit.createText(client,"", SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		fDescriptionMessage.setText(getFullMessage());
		// With a throwable the description holds the stack trace and cannot be edited, so only the
		// summary is free text.
		fDescriptionMessage.setEditable(getException()==null);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 130;	
		gd.widthHint = 300;	
        fDescriptionMessage.setLayoutData(gd);		
        // The type choice exists only without a throwable; picking an entry switches the summary
        // label and the dialog title between suggestion and error wording.
        if(getException()==null){
	        Composite field = new Composite(client, SWT.NONE);
	        RowLayout layout = new RowLayout();        
	        field.setLayout(layout);
	        Label lab = new Label(field, SWT.NONE);
	        lab.setText("Typ zgłoszenia: ");        
			fErrorType = MFormUtils.getToolkit().createCombo(field, SWT.READ_ONLY);
			fErrorType.setItems(new String[]{"Sugestia", "Błąd"});
			fErrorType.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if("Sugestia".equals(fErrorType.getText())){
						labelTitle.setText("Krótki opis zgłaszanej sugestii");
						setTitle("Zgłoś sugestię");
					}else{
						labelTitle.setText("Podaj krótki opis sytuacji, w której wystąpił błąd:");
						setTitle("Zgłoś błąd");
					}
				}
			});
			// Setting the text programmatically does not notify the selection listener, so the
			// label is set by hand to match the initial "Sugestia" choice.
			fErrorType.setText("Sugestia");
			labelTitle.setText("Krótki opis zgłaszanej sugestii");	    
        }        
        
		return client;
	}	
	
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
        setUserMessage(fUserMessage.getText());  
        setDescriptionMessage(fDescriptionMessage.getText());  
        // fErrorType is null when a throwable was given, and errorType then keeps its previous
        // value.
        if(fErrorType!=null && !fErrorType.isDisposed()){
	        if("Sugestia".equals(fErrorType.getText())){
	        	setErrorType("sug");
	        }else{
	        	setErrorType("bug");
	        }
        }
        super.okPressed();
    }    

	/**
	 * Get the full error message
	 * @return full error message
	 */
	public String getFullMessage() {
		// Builds the message, a blank line and, with a throwable, "Błąd: " plus its message, a
		// dashed separator and the full stack trace. trim drops the outer whitespace, so a message
		// "Save failed" with no throwable yields just "Save failed".
		StringBuffer b = new StringBuffer();
		b.append(getMessage() + "\n\n");
		if(getException() != null) {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			// Prints the stack trace into an in-memory stream so it can be appended as text.
			getException().printStackTrace(new PrintStream(bs));
			b.append("Błąd: " + getException().getMessage() + "\n------------------------------------------------------------------------\n");
			b.append(bs.toString());
		}
		return b.toString().trim();
	}	

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

	public String getDescriptionMessage() {
		return descriptionMessage;
	}

	public void setDescriptionMessage(String descriptionMessage) {
		this.descriptionMessage = descriptionMessage;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable throwable) {
		this.exception = throwable;
	}
}
