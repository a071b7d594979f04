/*
 * Shows send status in an Eclipse Forms header. Each write queues onto the display thread a plain
 * message and turns the form's busy indicator on.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.utils.SendStatusWriter;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Form;

public class FormSendStatusWriter extends SendStatusWriter {
	private final Form form;

	public FormSendStatusWriter(Form form){
		this.form = form;
	}
	
	public void write(final String message){
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				// Checked inside the runnable because the form can be disposed between queueing
				// and execution.
				if(form != null && !form.isDisposed()){
					form.setMessage(message, IMessageProvider.NONE);
					form.setBusy(true);
				}
			}
		});
	}


}
