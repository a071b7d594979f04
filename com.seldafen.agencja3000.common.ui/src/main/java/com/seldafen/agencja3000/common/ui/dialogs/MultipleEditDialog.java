/*
 * Abstract tabbed edit dialog whose tabs come from the EditorPartRegistry entry for the subclass's
 * getID. createDialogArea builds a tab folder, and fillFormTabs fills it with each registered tab
 * whose isShowTab accepts this dialog, each wrapped in a TabViewPart. In lazy mode, the default,
 * tab contents are not created during filling, and getFormTabs, saveFormTabs and getSelectedEditor
 * see only tabs whose part already exists. Subclasses supply the edited data through getObject and
 * getObjectPart.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.agencja3000.common.ui.editors.EditorPartRegistry;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MLazyTabFolder;
import com.seldafen.platform3000.rcp.toolkit.forms.TabViewPart;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;
import com.seldafen.platform3000.rcp.toolkit.ui.EditorTabInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.forms.widgets.Form;

public abstract class MultipleEditDialog extends TitleAreaDialog implements IEditorView {
	private MLazyTabFolder formFolder = null;
	private Composite parent = null; 
	private Composite client = null;
	private EditorTabInfo[] editorTabs; 
	private boolean dirty = false;
	/**
	 * Takes effect only if set before create or fillDialog runs; false makes fillFormTabs create
	 * every shown tab's content immediately.
	 */
	private boolean lazy = true;
	
	
	public MultipleEditDialog(Shell shell) {
		super(shell);
	    setShellStyle(getShellStyle() | SWT.RESIZE);  
	}

	protected Control createDialogArea(Composite parent) {		
			this.parent = parent;
			client = new Composite(this.parent, SWT.NONE);
			formFolder = new MLazyTabFolder(client);
			formFolder.setSimple(false);
		
			// Both the supplied parent and the inner client get a one-column grid with 5-pixel
			// margins, and client and folder grab all free space.
			GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(parent);
			GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(client);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(client);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(formFolder);
			fillFormTabs();
			return this.parent;
	}
	
	public void create() {
	    super.create();
		setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
	}	
	
	protected Point getInitialSize() {		
		 return new Point(800, 600);
	}

	public boolean isReadOnly() {
		return false;
	}

	protected void fillDialog() {
		fillFormTabs();
	}
	
	public MLazyTabFolder getFormFolder() {
		return formFolder;
	}

	static int cnt = 0;
	private void fillFormTabs() {
		// Existing items are disposed and the folder's tab records cleared first, so a rerun
		// through fillDialog does not leave duplicate tabs.
		for (CTabItem cti : formFolder.getItems()) {
			cti.dispose();
		}
		formFolder.clearTabs();
		EditorPartRegistry registry = EditorPartRegistry.getInstance(getID());
		if (registry != null) {
			// editorTabs keeps the full registry list, including tabs isShowTab rejects; a null
			// registry leaves the folder empty and editorTabs unchanged.
			editorTabs=registry.getTabs();
			for (EditorTabInfo info: editorTabs) {
	    		IEditorTab tab = info.getTab();
	    		if (tab.isShowTab(this)) {			    	
	    			CTabItem item = formFolder.createTabItem(info.getLabel(),info.getIcon(), new TabViewPart(this, tab));
	    			if (!isLazy()) formFolder.createItem(item);	    			    	
			    }
	    	}
		}
		formFolder.setFocus();
	}
		
	public Form getForm() {
		return null;
	}
	
	/**
	 * Only tabs whose part has been created are returned, so in lazy mode a tab the user never
	 * opened is left out, and saveFormTabs does not call its doSave.
	 */
	public List<IEditorTab> getFormTabs() {
		List<IEditorTab> parts = new ArrayList<IEditorTab>();

		for (Iterator<IViewPart> iter = formFolder.getAllParts().iterator(); iter.hasNext();) {
			IViewPart vp = iter.next();
			if (vp instanceof TabViewPart && formFolder.isPartCreated(vp))
				parts.add(((TabViewPart)vp).getTab());
		}
		return parts;
	}	
	
	
	protected void saveFormTabs() {
		for (Iterator<IEditorTab> iter = getFormTabs().iterator(); iter.hasNext();) {
			IEditorTab part = iter.next();
			part.doSave();
		}
	}
	

	public void setDirtyListener(Control c) {
	}

	protected CTabItem getSelectedTab() {
		return (getFormFolder() != null) ? getFormFolder().getSelection(): null;
	}
	
	/**
	 * Null when nothing is selected or when the selected tab's content has not been created yet.
	 */
	protected IEditorTab getSelectedEditor() {
		CTabItem tab = getSelectedTab();
		if (tab == null) return null;
		
		IViewPart vp = getFormFolder().getPart(tab);
		if ((vp instanceof  TabViewPart) && getFormFolder().isPartCreated(vp))
			return ((TabViewPart)vp).getTab();
		return null;
	}
	
	protected void configureShell(Shell newShell) {
	    super.configureShell(newShell);
	}

	public abstract String getID();
	public abstract Object getObject(Locale locale);
	public abstract Object getObjectPart(Class clazz, Locale locale);

	public MFormToolkit getToolkit() {
		return MFormUtils.getToolkit();
	}

	public boolean isDirty() {
		return dirty;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty=dirty;
	}

	public boolean isLazy() {
		return lazy;
	}
	
	public void setLazy(boolean lazy) {
		this.lazy=lazy;		
	}
}
