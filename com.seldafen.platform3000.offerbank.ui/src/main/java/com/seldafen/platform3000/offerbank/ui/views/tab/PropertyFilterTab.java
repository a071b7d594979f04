/*
 * Adds source and source-agency search fields to the filter editor, but only when the editor is a
 * FilterEditDialog whose view is a PropertyListView. isShowTab applies that same test to decide
 * whether the tab appears, and createTabControl repeats it before building the fields. Each field
 * is created on the parent composite and registered with the base class, and then fillTab runs.
 */
package com.seldafen.platform3000.offerbank.ui.views.tab;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.agencja3000.common.ui.views.PropertyListView;
import com.seldafen.agencja3000.core.standard.dialogs.FilterEditDialog;
import com.seldafen.agencja3000.core.standard.views.tabs.FilterEditPart;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.FilterFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.SourceAgencySearchField;
import com.seldafen.platform3000.rcp.toolkit.forms.filters.SourceSearchField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PropertyFilterTab extends FilterEditPart {

	@Override
	public void createTabControl(IEditorView editor, Composite parent) {
		super.createTabControl(editor, parent);

		// The parent itself holds the fields, laid out in two columns of unequal width.
		Composite client = parent;
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2, false));
		
		ListViewPart viewPart = null;
		if (editor instanceof FilterEditDialog) {
			viewPart = ((FilterEditDialog) editor).getView();
		}
				
		// When this test fails, the tab keeps only what super.createTabControl built.
		if (viewPart != null && viewPart instanceof PropertyListView) {
			
			FieldManager manager = FieldManager.getInstance(Property.class);
			try {
				// Both fields are looked up by name in the Property field manager; a
				// FieldException from either lookup skips the remaining steps, fillTab included.
				createSourceSearchField(client, manager.getField("offerSource"));
				createSourceAgencySearchField(client, manager.getField("sourceAgencyLogin"));
				
				// Runs only after both fields are created, so the toolkit adapts the finished
				// parent before fillTab.
				getEditor().getToolkit().adapt(parent);
				fillTab();

			} catch (FieldException e) {
				e.printStackTrace();
			}
		}
	}

	private void createSourceAgencySearchField(Composite client, Field field) {
		FilterFieldBase f = new SourceAgencySearchField(client, field);
		f.createControl(client);
		registerField(f);
	}

	private void createSourceSearchField(Composite client, Field field) {
		// The source field offers only these two fixed source names.
		FilterFieldBase f = new SourceSearchField(client, field, new String[]{"oferty.net", "mls.agencja3000.com"});
		f.createControl(client);
		registerField(f);
	}
	
	@Override
	public void setFocus() {

	}

	@Override
	public void dispose() {

	}

	/**
	 * Returns true only for a FilterEditDialog whose view is a PropertyListView, the same test
	 * createTabControl uses.
	 */
	@Override
	public boolean isShowTab(IEditorView editor) {
		ListViewPart viewPart = null;
		if (editor instanceof FilterEditDialog) {
			viewPart = ((FilterEditDialog) editor).getView();
		}
				
		if (viewPart != null && viewPart instanceof PropertyListView) {
			return true;
		}
		return false;
	}

}
