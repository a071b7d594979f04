/*
 * Single-choice list dialog over strings: each element is shown as its own text with no image, the
 * window bar shows shellTitle and the title area shows dialogTitle. okPressed records the first
 * element of the viewer's selection, if it is a String, before closing, so getSelectedItem returns
 * null after cancel or when nothing was selected.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IListSelectLabelProvider;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

class ManageHistoryDialogNew extends ListSelectionDialog {
	private List<String> items;
	private String selectedItem;
	private String shellTitle;

	public ManageHistoryDialogNew(Shell parent, String shellTitle, String dialogTitle, int width, int height) {
		super(parent);
		setSize(width, height);
		setLabelProvider(new IListSelectLabelProvider<String>() {
			public Image getImage(String element) {
				return null;
			}

			public String getText(String element) {
				return element;
			}
			
		});
		
		this.shellTitle = shellTitle;
		setTitle(dialogTitle);
	}
	
	protected String getSelectedItem() {
		return selectedItem;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(shellTitle);
	}
	
	public List<String> getItems() {
		return items;
	}
	
	/**
	 * The selection is read before super.okPressed because the widgets are disposed once the
	 * dialog closes.
	 */
	protected void okPressed() {
		ISelection selection = getViewer().getSelection();		
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection)selection).getFirstElement();
			if (element instanceof String)
				selectedItem = (String)element;
		}
		super.okPressed();
	}
}
