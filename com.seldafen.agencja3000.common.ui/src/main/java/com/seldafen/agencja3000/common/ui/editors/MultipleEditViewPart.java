/*
 * An abstract view form that shows the tabs registered for its site id in a lazy tab folder and
 * coordinates validating, saving and closing. createFormControls builds the folder, and
 * fillFormTabs rebuilds every tab when the form is first created and again on fillForm or a
 * read-only change. Validation and saving visit only the tab parts the folder has already created.
 * doSave checks and saves the tabs on the UI thread, then calls the subclass's doSaveObject,
 * falling back to doRestoreObject on failure.
 */
package com.seldafen.agencja3000.common.ui.editors;

import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.toolkit.SelectionProviderAdapter;
import com.seldafen.platform3000.rcp.toolkit.forms.MLazyTabFolder;
import com.seldafen.platform3000.rcp.toolkit.forms.MViewForm;
import com.seldafen.platform3000.rcp.toolkit.forms.TabViewPart;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;
import com.seldafen.platform3000.rcp.toolkit.ui.EditorTabInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewPart;

@SuppressWarnings("restriction")
public abstract class MultipleEditViewPart extends MViewForm implements IEditorView, ISaveablePart2 {
	
	public static String EDIT_CONTEXT = "com.seldafen.editcontext";
	
	private MLazyTabFolder formFolder;
	private ISelectionProvider selectionProvider;
	private EditorTabInfo[] editorTabs;
	private boolean readOnly = false;
	/**
	 * Under force close, the close prompt offers no third button, and a dismissed dialog counts as
	 * NO.
	 */
	private boolean forceClose = false;
	
	public MultipleEditViewPart() {
		super();
		// Created up front so that createFormControls can register it with the site; dispose
		// clears it.
		selectionProvider = new SelectionProviderAdapter();
	}

	@Override
	protected void createFormControls(Composite parent) {
		FillLayout fl = new FillLayout();
		fl.marginWidth = 3;
		fl.marginHeight = 3;
		parent.setLayout(fl);
		this.formFolder = new MLazyTabFolder(parent);
		// Tabs are filled before the folder is adapted to the toolkit and the body is laid out;
		// after that, each tab switch lays out the body again through layoutMultiEditor.
		fillFormTabs();
		getToolkit().adapt(formFolder);
		getForm().getBody().layout(true);
		getSite().setSelectionProvider(selectionProvider);
		formFolder.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				layoutMultiEditor();
			}
			
		});
	}

	protected EditorTabInfo[] getTabInfo() {
		
		// Looks tabs up by the site's view id; when nothing targets that id, this returns null and
		// the folder stays empty.
		EditorPartRegistry registry = EditorPartRegistry.getInstance(getSite().getId());
		if (registry == null)
			return null;
		
		return registry.getTabs();
	}
	
	private void fillFormTabs() {
		// The selected tab's label is kept while every item is disposed, so the same tab can be
		// selected again after the rebuild; matching is by label, so the first tab with an equal
		// label wins.
		String selectedText = null;
		if (formFolder.getSelection() != null)
			selectedText = formFolder.getSelection().getText();
		for(CTabItem cti : formFolder.getItems() )
			if(cti!=formFolder.getSelection()) cti.dispose();
		for(CTabItem cti : formFolder.getItems())
			if(cti!=null && !cti.isDisposed()) cti.dispose();
		clearFormTabs();
		editorTabs = getTabInfo();
		if (editorTabs != null) {
			for(EditorTabInfo info :editorTabs) {
				IEditorTab tab = info.getTab();
        
				// Each tab decides through isShowTab whether it appears in this editor, and each
				// shown tab is wrapped in a TabViewPart.
				if (tab.isShowTab(this)) {
					formFolder.createTabItem(info.getLabel(), info.getIcon(), new TabViewPart(this, tab));
				}
			}
		}
		setFocus();
		// A rebuild always leaves the editor marked as not dirty.
		setDirty(false);
		if (selectedText != null) {
			for(CTabItem cti : formFolder.getItems()) {
				if (selectedText.equals(cti.getText())) {
					formFolder.setSelection(cti);
					break;
				}
			}
		}
	}
	
	protected void clearFormTabs() {
        formFolder.clearTabs();
    }
	

	/**
	 * Returns the first non-null message in folder order, or null when every created tab is valid;
	 * tabs whose parts were never created are not checked.
	 */
	protected String isFormTabsValid() {
		for(IViewPart vp: formFolder.getAllParts()) {
			if (vp instanceof TabViewPart && formFolder.isPartCreated(vp)) {
				String msg = ((TabViewPart) vp).getTab().isValid();
				if (msg != null)
					return msg;
			}
		}
		return null;
	}
	
	public List<IEditorTab> getFormTabs() {
		List<IEditorTab> parts = new ArrayList<IEditorTab>();
		for (IViewPart vp : formFolder.getAllParts()) {
			if (vp instanceof TabViewPart && formFolder.isPartCreated(vp)) {
				IEditorTab tab = ((TabViewPart) vp).getTab();
				parts.add(tab);

			}
		}
		return parts;
	}

	protected void saveFormTabs() {
		for(IEditorTab tab: getFormTabs()) {
			tab.doSave();
		}
	}
	
	public void fillForm() {
		fillFormTabs();
	}

	@Override
	public void setFocus() {
		if (formFolder != null && !formFolder.isDisposed())
			formFolder.setFocus();
	}

	protected Point getFolderSize() {
		return new Point(-1,-1);		
	}
	
	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}
	
	/**
	 * Button index 0 validates the tabs, then either returns YES with the dirty flag cleared or
	 * shows the error and returns CANCEL. Index 1 discards changes and returns NO. Any other
	 * result, including closing the dialog without a button, returns CANCEL, or NO under force
	 * close.
	 */
	public int promptToSaveOnClose() {
		if (isDirty()) {
			MessageDialog dialog = new MessageDialog(null, this.getPartName() + " - zapisa\u0107 zmiany?", null,
					"Czy chcesz zapisa\u0107 zmiany przed zamkni\u0119ciem?", MessageDialog.QUESTION,
					(isForceClose()) ? new String[]{"&Tak", "&Nie"} : new String[]{"&Tak", "&Nie", "&Anuluj"},
					0);
			int result = dialog.open();
			if (result == 0) {
				String msg = isFormTabsValid();
				if (msg == null) {
					setDirty(false);
					return ISaveablePart2.YES;
				} else {
					showErrorMessage(msg);
					return ISaveablePart2.CANCEL;
				}
			} else if (result == 1) {
				setDirty(false);
				return ISaveablePart2.NO;
			} else
				return (isForceClose()) ? ISaveablePart2.NO : ISaveablePart2.CANCEL;
		}
		// A part that is not dirty never prompts.
		return ISaveablePart2.NO;
	}	
	
	@Override
	public void doSave(final IProgressMonitor monitor) {
		monitor.beginTask("Zapisywanie",IProgressMonitor.UNKNOWN);

		// Validation, state caching and tab saves run synchronously on the display thread; the
		// canceled flag on the monitor tells the caller's thread that validation failed. Caching
		// comes before the tab saves so that doRestoreObject can revert them.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				String valid = isFormTabsValid();
				if (valid != null) {
					showErrorMessage(valid);
					monitor.setCanceled(true);
					monitor.done();
					return;
				}
				
				cacheRestorableObject();
	
				saveFormTabs();
			}
        });
        // A canceled monitor skips the object save and leaves the dirty flag set.
        if(monitor.isCanceled()) {
        	return;
        }
        try {
        	doSaveObject();
        	// The dirty flag is cleared only after doSaveObject succeeds; on PlatformException the
        	// state is restored, the message shown and the monitor marked canceled.
        	setDirty(false);
        } catch (PlatformException e) {
        	e.printStackTrace();
        	doRestoreObject();
        	showErrorMessage(e.getMessage());
        	monitor.setCanceled(true);
        }
        monitor.done();
	}
	
	/**
	 * No-op hook; pairs with doRestoreObject to revert when doSaveObject fails.
	 */
	protected void cacheRestorableObject() {
		// zapami\u0119tanie stanu obiektu edytowanego
	}
	
	protected abstract void doSaveObject() throws PlatformException;

	protected void doRestoreObject() {
		// przywracanie stanu obiektu edytowanego
	}
	
	@Override
	public void doSaveAs() {
	}
	
	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		return isDirty();
	}	
	
	public void layoutMultiEditor() {
		getForm().getBody().layout(true);
	}

	public boolean isReadOnly() {
		return readOnly;
	}
	
	/**
	 * Returns true only when the flag actually changes, and in that case all tabs are rebuilt.
	 */
	public Boolean setReadOnly(boolean readOnly) {

		if (readOnly != this.readOnly) {
			this.readOnly = readOnly;
			fillForm();
			return true;
		}
		return false;
	}

	public boolean isForceClose() {
		return forceClose;
	}
	
	public void setForceClose(boolean forceClose) {
		this.forceClose = forceClose;
	}

	@Override
	public void dispose() {
		// The folder is disposed before the fields are cleared and the superclass dispose runs.
		this.formFolder.dispose();
		this.formFolder = null;
		this.selectionProvider = null;
		this.editorTabs = null;
		super.dispose();
	}

}
