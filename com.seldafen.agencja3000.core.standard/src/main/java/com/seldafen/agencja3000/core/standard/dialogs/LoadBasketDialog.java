/*
 * Lets the user pick one saved Basket from a list; after OK, getSelectedBasket returns the chosen
 * basket or null.
 */
package com.seldafen.agencja3000.core.standard.dialogs;

import com.seldafen.platform3000.model.Basket;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IListSelectLabelProvider;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Wybiera koszyk z listy zapisanych zaznaczeń
 * 
 */
public class LoadBasketDialog extends ListSelectionDialog {
	private Basket selectedBasket = null;
	
	public LoadBasketDialog(Shell parent) {
		super(parent);
		
		setSize(250, 300);
		
		// Baskets are listed by name with no icon; the RESIZE style lets the user enlarge the 250
		// by 300 size.
		setLabelProvider(new IListSelectLabelProvider<Basket>() {
			public Image getImage(Basket b) {
				return null;
			}
			public String getText(Basket b) {
				return b.getName();
			}
		});
		
		setTitle("Zaznaczenia");
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Wczytaj zaznaczenie");
	}
	
	@Override
	protected void okPressed() {
		// Reset first so an empty or non-Basket selection, or a Cancel, leaves null; only the
		// first selected element counts.
		selectedBasket = null;
		
		ISelection selection = getViewer().getSelection();
		if(selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if(element instanceof Basket) {
				selectedBasket = (Basket) element;
			}
		}
		
		super.okPressed();
	}
	
	public Basket getSelectedBasket() {
		return selectedBasket;
	}
}
