/*
 * Lets the user pick one action for a number: calling it, sending it a message or copying it to
 * the clipboard. The caller sets the number and the allow flags before the dialog opens, because
 * createDialogArea reads them to decide which radio buttons to build. okPressed turns the selected
 * button into exactly one true result flag among call, chat and clipboard. The caller reads that
 * flag after the dialog closes.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Okno wyboru opcji komunikatora
 * 
 */
public class MessengerAskDialog extends TitleAreaDialog {

	/**
	 * Inserted into every button label; with the default empty string the labels carry no number.
	 */
	private String numer = "";
	/**
	 * The call, chat and clipboard flags are results written only by okPressed, and at most one of
	 * them ends up true.
	 */
	private boolean call = false;
	private boolean chat = false;
	private boolean clipboard = false;
	/**
	 * The allow flags default to true, so all three options appear unless the caller clears some
	 * before the dialog is created.
	 */
	private boolean allowCall = true;
	private boolean allowChat = true;
	private boolean allowClipboard = true;
	
	private Composite pageclient;	
	
	private Button chatBtn;
	private Button callBtn;
	private Button clipboardBtn;
	
	
	public MessengerAskDialog(Shell parent) {
		super(parent);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Wybór opcji komunikatora");		
	}

	protected Control createDialogArea(Composite parent) {
		pageclient = new Composite(parent, SWT.NONE);
		GridLayout l = new GridLayout(1, false);
		l.verticalSpacing = 5;
		l.marginLeft = 5;
		l.marginTop = 5;
		pageclient.setLayout(l);
		
		if(isAllowCall()){
			callBtn = new Button(pageclient, SWT.RADIO );
			callBtn.setText("Zadzwoń do " + getNumer());
		}		
		
		if(isAllowChat()){
			chatBtn = new Button(pageclient, SWT.RADIO );
			chatBtn.setText("Wyślij wiadomość do " + getNumer());
		}
				
		if(isAllowClipboard()){
			clipboardBtn = new Button(pageclient, SWT.RADIO );
			clipboardBtn.setText("Skopiuj " + getNumer() + " do schowka" );
		}	
		// Preselects the first allowed option in the order call, chat, clipboard, so the radio
		// group starts with a choice; with all three flags false no buttons exist and nothing is
		// selected.
		if(isAllowCall()){
			callBtn.setSelection(true);		
		}else if(isAllowChat()){
			chatBtn.setSelection(true);		
		}else if(isAllowClipboard()){
			clipboardBtn.setSelection(true);		
		}
		
		pageclient.layout(true);
		return pageclient;
	}	
		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#create()
	 */
	public void create() {
		super.create();
		setTitle("Opcje komunikatora");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/list_title.png"));
		// Shrinks the shell to fit only the buttons that were actually created.
		getShell().pack();
	}	
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// Clears all three results first so a reused dialog does not keep an earlier choice; the
		// null checks skip buttons never built because their option was disallowed, leaving every
		// result false if none exist.
		setCall(false);
		setChat(false);
		setClipboard(false);
		if(callBtn!=null && callBtn.getSelection()){			
			setCall(true);
		}else if(chatBtn!=null &&  chatBtn.getSelection()){
			setChat(true);		
		}else if(clipboardBtn!=null && clipboardBtn.getSelection()){
			setClipboard(true);	
		}
		super.okPressed();
	}
	
	public boolean isAllowCall() {
		return allowCall;
	}

	public void setAllowCall(boolean allowCall) {
		this.allowCall = allowCall;
	}

	public boolean isAllowChat() {
		return allowChat;
	}

	public void setAllowChat(boolean allowChat) {
		this.allowChat = allowChat;
	}

	public boolean isAllowClipboard() {
		return allowClipboard;
	}

	public void setAllowClipboard(boolean allowClipboard) {
		this.allowClipboard = allowClipboard;
	}
	public boolean isCall() {
		return call;
	}

	public void setCall(boolean call) {
		this.call = call;
	}

	public boolean isChat() {
		return chat;
	}

	public void setChat(boolean chat) {
		this.chat = chat;
	}

	public boolean isClipboard() {
		return clipboard;
	}

	public void setClipboard(boolean clipboard) {
		this.clipboard = clipboard;
	}	
	
	public String getNumer() {
		return numer;
	}

	public void setNumer(String numer) {
		this.numer = numer;
	}	

}
