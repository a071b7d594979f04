/*
 * Shows an error message on the SWT display thread, either queued (showAssync) or blocking the
 * caller until it is dismissed (showSync). Both use the same runnable. When an exception is
 * attached, the user gets a yes/no box offering to send a report, and answering yes runs
 * SendErrorReportAction with that exception. Without an exception, a plain error dialog is shown.
 */
package com.seldafen.platform3000.rcp.toolkit;

import com.seldafen.platform3000.rcp.toolkit.actions.SendErrorReportAction;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Sygnalizuje komunikat o bledzie asynchronicznie i synchronicznie.
 * Dopuszcza mozliwosc przekazania wyjatku do wysylki z komunikatem.
 * 
 */
public class ErrorMessage {
	
	private String message;
	
	private Exception exception;
	
	public ErrorMessage(String message){
		this.message = message;
	}
	
	public ErrorMessage(String message, Exception ex){
		this.message = message;
		this.exception = ex;
	}
	
	public Runnable getRunnable(){
		return new Runnable(){
			public void run() {
				if (ErrorMessage.this.exception != null){
					// Display.getCurrent is non-null only on the UI thread, so this runnable must
					// run there, as showAssync and showSync arrange.
					MessageBox errorBox = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_ERROR | SWT.YES | SWT.NO);
					errorBox.setText("Błąd: ");
					errorBox.setMessage(ErrorMessage.this.message + "\nCzy chcesz wysłać informację o tym błędzie?");
					if (errorBox.open() == SWT.YES){
						SendErrorReportAction action = new SendErrorReportAction();
						// The report carries the exception's own message, not the text shown in
						// the box.
						action.setMessage(ErrorMessage.this.exception.getMessage());
						action.setException(ErrorMessage.this.exception);
						action.run();
					}
				} else {
					MessageDialog.openError(Display.getCurrent().getActiveShell(), "Agencja3000", ErrorMessage.this.message);
				}
			}
		};
	}
	
	/**
	 * Pokazuje komunikat asynchronicznie.
	 */
	public void showAssync(){
		Display.getDefault().asyncExec(getRunnable());
	}

	/**
	 * Pokazuje komunikat synchronicznie.
	 */
	public void showSync(){
		Display.getDefault().syncExec(getRunnable());
	}

}
