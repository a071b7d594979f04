/*
 * Builds the customer editor's offers tab, which holds two tables on the same parent composite:
 * one of property offers and one of requests, both for the customer the editor holds.
 * createTabControl stores the editor first because getCustomer reads from it, so calling
 * getCustomer before that would use a null editor. The tab is shown only while the client is
 * online.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.swt.widgets.Composite;

public class CustomerOffersTab implements IEditorTab
{
	private IEditorView editor;

	private CustomerPropertyTable propertiesTable;
	private CustomerRequestTable requestsTable;

	public CustomerOffersTab()
	{

	}

	@Override
	public void createTabControl( IEditorView editor, Composite parent )
	{
		this.editor = editor;

		propertiesTable = new CustomerPropertyTable( editor, parent, getCustomer() );
		propertiesTable.create();

		requestsTable = new CustomerRequestTable( editor, parent, getCustomer() );
		requestsTable.create();
	}

	@Override
	public void doSave()
	{

	}

	@Override
	public String isValid()
	{
		return null;
	}

	@Override
	public void setFocus()
	{

	}

	public Customer getCustomer()
	{
		return (Customer)editor.getObject( Platform5000UI.getDefaultLocale() );
	}

	@Override
	public boolean isShowTab( IEditorView editor )
	{
		return !Platform5000UI.getDefault().isOffline();
	}

	@Override
	public void dispose()
	{
		// The null checks let dispose run even if createTabControl never ran.
		if (propertiesTable != null)
			propertiesTable.dispose();

		if (requestsTable != null)
			requestsTable.dispose();

	}
}
