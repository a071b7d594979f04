/*
 * Builds the administrative search tab of a filter editor as a two-column grid of search fields.
 * The field definitions come from Request when the owning FilterEditDialog shows a
 * RequestListView; in every other case, including editors that are not that dialog, they come from
 * Property. Property list views add the original IDs and the update fields. Online mode adds the
 * agent and user fields, and department needs both the pro module and online mode. fillTab runs
 * last to load the filter's stored values.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.agencja3000.common.ui.views.RequestListView;
import com.seldafen.agencja3000.core.standard.dialogs.FilterEditDialog;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class FilterParametrsPart extends FilterEditPart {

	@Override
	public void createTabControl(IEditorView editor, Composite parent) {

		super.createTabControl(editor, parent);
		
		// client and parent are the same composite, so fields created on either land in the same
		// grid.
		Composite client = parent;
		client.setLayoutData( new GridData(GridData.FILL_BOTH));
		client.setLayout( new GridLayout( 2, false));

		// Stays null outside a FilterEditDialog, which drops every field limited to property
		// lists.
		ListViewPart viewPart = null; 
		if(editor instanceof FilterEditDialog) {
			viewPart = ((FilterEditDialog) editor).getView();
		}
		
		FieldManager manager = null;
		if(viewPart != null && viewPart instanceof RequestListView) {
			manager = FieldManager.getInstance( Request.class);
		} else {
			manager = FieldManager.getInstance( Property.class);
		}

		try {

			createSearchField( parent, manager.getField( "secondaryId"),	65536);
			if(viewPart != null && viewPart instanceof PropertyListView) {
				createSearchField( parent, manager.getField( "originalSecondaryId"),	65536);
				createSearchField( client, manager.getField( "oryginalId"));
			}
			
			createSearchField( parent, manager.getField( "createDate"));
			createSearchField( parent, manager.getField( "modificationDate"));
			if(viewPart != null && viewPart instanceof PropertyListView) {
				createSearchField( parent, manager.getField( "updateDate"));
			}
			createSearchField( parent, manager.getField( "customer"));
			if( ! Platform5000UI.getDefault().isOffline()) {
				createSearchField( parent, manager.getField( "actualAgent"));
			}
			if(viewPart != null && viewPart instanceof PropertyListView && ! Platform5000UI.getDefault().isOffline()) {
				createSearchField( parent, manager.getField( "createBy"));
				createSearchField( parent, manager.getField( "modifiedBy"));
				createSearchField( parent, manager.getField( "updatedBy"));
			}
			// Department needs the pro module and an online connection.
			if( Platform5000UI.getDefault().isProInstalled()) {
				if( ! Platform5000UI.getDefault().isOffline()) {
					createSearchField( parent, manager.getField( "department"));
				}
			}
			createSearchField( client, manager.getField( "offerState"));

		} catch( FieldException e){
			e.printStackTrace();
		}
		
		getEditor().getToolkit().adapt(parent);
		fillTab();
	
	}

	public void setFocus() {}

	public boolean isShowTab(IEditorView editor) {
		// This tab is always shown, whatever the editor.
		return true;
	}

	@Override
	public void dispose() {}

}
