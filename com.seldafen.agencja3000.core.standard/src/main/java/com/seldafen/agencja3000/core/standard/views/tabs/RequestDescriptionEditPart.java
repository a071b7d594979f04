/*
 * Builds the request-description tab directly in the parent as a two-column grid: status, acting
 * agent, broker, agreement fields and a tall multi-line description. The acting agent can only be
 * changed by a user with the owner-change activity for this request.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyLabel;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.AgentEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.EditFieldBase;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;
import com.novocode.naf.swt.custom.Hyperlink;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Zakładka z opisem poszukiwań klienta.
 * 
 */
public class RequestDescriptionEditPart extends RequestEditPart 
{

	
	@Override
	public void createTabControl(IEditorView editor, Composite parent)
	{
		super.createTabControl(editor, parent);
		
		Composite client = parent;				
		// The parent itself holds the fields; it fills both directions and gets a two-column grid
		// with unequal widths.
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2, false));
		
		try 
		{ 
			// The status field is relabelled only when its label is an MReadOnlyLabel or
			// Hyperlink; other label types keep their text.
			EditFieldBase field = (EditFieldBase)createField(client, "offerState");
			if (field.getLabel() instanceof MReadOnlyLabel) 
				((MReadOnlyLabel)field.getLabel()).setText("Status poszukującego:");
			else if (field.getLabel() instanceof Hyperlink) 
				((Hyperlink)field.getLabel()).setText("Status poszukującego:");
					
			field = (EditFieldBase)createField(client, "actualAgent");
			// zmianę agenta prowadzącego może wykonać tylko użytkownik
			// z odpowiednim uprawnieniem
			if (!getEditor().isReadOnly() && (!Platform5000UI.can(ActivityList.REQUEST_OWNER_CHANGE, getRequest()))) try {
				field.getControl().setEnabled(false);
			} catch (Exception e) {}
			
			
			field = (EditFieldBase)createField(client, "broker");			
			// konfiguracja pola brokera
			if (field != null) ((AgentEditField)field).setBrokerOnly(true);
			
			createField(client, "agreementDate");
			createField(client, "loginAgreement");
			// opis poszukiwań
			// zwiększenie wysokości pola opisu
			field = (EditFieldBase)createField(client, "description", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);	
			// In editable mode the description grabs space with a 200 px height hint; read-only
			// keeps the default layout data.
			if (!getEditor().isReadOnly()) try {
				field.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200).create());
			} catch (Exception e) {}
		}
		catch (Exception e)
		{
			// Any exception ends field creation for the rest of the tab, but the parent is still
			// adapted and laid out.
			e.printStackTrace();
		}
		
		
		
		
		
		
		getEditor().getToolkit().adapt(parent);
		layoutForm();
	}
	
	@Override
	public void setFocus() 
	{
		layoutForm();
	}


	@Override
	public boolean isShowTab(IEditorView editor)
	{
		return true;
	}
}
