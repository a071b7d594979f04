/*
 * Shows a modal dialog in which the user picks the lead agent for imported offers. It displays a
 * description set by the caller and preselects the current session's agent. On OK it stores the
 * chosen agent and stays open while no agent is chosen. setDesc must be called before the dialog
 * is opened, and getAgent is meant to be read after open() returns OK.
 */
package com.seldafen.platform3000.offerbank.importer.dialogs;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MAgentField;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SelectAgentDialog extends Dialog
{
	/**
	 * Read only once, while the dialog area is built, so later changes are not shown; it must be
	 * non-null because SWT labels reject null text.
	 */
	private String desc;
	
	/**
	 * Set only in okPressed, so it stays null if the dialog is cancelled.
	 */
	private Agent agent;
	private MAgentField fAgent;
	
	public SelectAgentDialog(Shell shell)
	{
		super(shell);
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
	    super.configureShell(newShell);
	    newShell.setText("Wybór agenta");
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite body = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(body, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		client.setLayout(new GridLayout(2, false));
		
		Label lInfo = new Label(client, SWT.WRAP);
		lInfo.setText(getDesc());
		// The width hint of 250 together with SWT.WRAP makes a long description wrap instead of
		// widening the dialog.
		lInfo.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).hint(250, SWT.DEFAULT).create());
		
		// This empty label spans both columns and acts as a vertical spacer.
		Label l = new Label(client, SWT.NONE);
		l.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
		
		Label lAgent = new Label(client, SWT.WRAP);
		lAgent.setText("Agent prowadzący:");
		
		fAgent = new MAgentField(client, SWT.SHADOW_IN, false);
		fAgent.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		fAgent.setAgent(Platform5000UI.getSession().getAgentData());
		
		client.layout(true);
		
		return client;
	}
	
	@Override
	public void create() 
	{
	    super.create();
	    
	    // The buttons exist only after super.create() has built the button bar, so they are
	    // relabelled here.
	    this.getButton(IDialogConstants.CANCEL_ID).setText("Anuluj");
	    this.getButton(IDialogConstants.OK_ID).setText("Importuj");
	    
	    // Repacking after relabelling lets the shell fit the new button texts.
	    this.getShell().pack(true);
	}
	
	@Override
	protected void okPressed()
	{
		agent = fAgent.getAgent();
		
		if (agent == null)
		{
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak agenta", "Musisz wybrać agenta prowadzącego do importowanych ofert!");
			fAgent.setFocus();
			// Returning without calling super.okPressed keeps the dialog open, so open() never
			// returns OK without an agent.
			return;
		}
		
		super.okPressed();
	}
	
	public Agent getAgent()
	{
		return agent;
	}
	
	private String getDesc()
	{
		return desc;
	}
	
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
}
