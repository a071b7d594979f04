/*
 * A dialog that lists saved baskets by name and lets the user delete the selected ones, rename
 * one, or load the selection into a ListViewPart. The caller hands in the basket list through
 * setBaskets, and the two toolbar actions share it. They persist each change through the basket
 * DAO from Platform5000UI, then edit that same list and pass it back to setSource. The OK button
 * merges the values of every selected basket into a new Basket, applies it to the part and closes
 * the dialog.
 */
package com.seldafen.agencja3000.core.pro.dialogs;

import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.agencja3000.core.pro.actions.BasketDefaultHandler;
import com.seldafen.platform3000.model.Basket;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IBasketDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IListSelectLabelProvider;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ManageBasketDialog extends ListSelectionDialog {
	
	private ToolBar cToolbar;
	/**
	 * Rename and delete edit this caller-supplied list in place, so setBaskets must run before
	 * either toolbar action; both call getBaskets() with no null check.
	 */
	private List<Basket> baskets;
	/**
	 * Target for the load button; when it is null, OK just closes the dialog without applying
	 * anything.
	 */
	private ListViewPart part = null;

	public ManageBasketDialog(Shell parent, ListViewPart part) {
		// SWT.MULTI allows several baskets to be selected at once, and both deleteSelectedBasket
		// and okPressed act on all of them.
		super(parent, SWT.MULTI);
		setSize(400, 400);
		setLabelProvider(
			new IListSelectLabelProvider<Basket>() {
				public Image getImage(Basket b) {
					return null;
				}
				public String getText(Basket b) {
					return b.getName();
				}
			});
		setTitle("Zarządzanie zapisanymi zaznaczeniami");
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.part = part;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, "Zamknij", false);
		createButton(parent, IDialogConstants.OK_ID, "Wczytaj", true);
	}
	
	@Override
	protected Control createToolbar(Composite parent) {
		cToolbar = new ToolBar(parent, SWT.NONE);
		
		ToolItem ti = new ToolItem(cToolbar, SWT.NONE);
		ti.setText("Usuń");
		ti.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedBasket();
			}
		});
		
		ti = new ToolItem(cToolbar, SWT.NONE);
		ti.setText("Zmień nazwę");
		ti.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				renameSelectedBasket();
			}
		});
		
		return cToolbar;
	}

	/**
	 * Returns the first element of a structured selection if it is a Basket, otherwise null; under
	 * multi-select the other selected baskets are ignored here.
	 */
	protected Basket getSelectedBasket() {
		ISelection selection = getViewer().getSelection();
		if(selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if(element instanceof Basket) {
				return (Basket) element;
			}
		}
		return null;
	}

	/**
	 * Returns every selected element, or null when nothing is selected; the cast to List<Basket>
	 * is unchecked, so no element is verified to be a Basket.
	 */
	protected List<Basket> getSelectedBaskets() {
		ISelection selection = getViewer().getSelection();
		if(selection instanceof IStructuredSelection) {
			List<?> elements = ((IStructuredSelection) selection).toList();
			if(elements != null && elements.size()>0) {
				return (List<Basket>) elements;
			}
		}
		return null;
	}

	protected void renameSelectedBasket() {
		final Basket b = getSelectedBasket();
		if(b==null) {
			return;
		}
		InputDialog dialog = new InputDialog(getParentShell(),
				"Zmień nazwę na...", "Zmień nazwę zaznaczenia na:",
				b.getName(), new IInputValidator() {

					@Override
					public String isValid(String newText) {
						// The trimmed name must have at least three characters: "ab " trims to 2
						// and is rejected, while " abc" passes and is stored untrimmed.
						return newText.trim().length() >= 3 ? null : "Musisz podać nazwę zaznaczenia!";
					}
				});
		if(dialog.open() == Dialog.OK) {
			try {
				b.setName(dialog.getValue());
				IBasketDAO basketManager = Platform5000UI
						.getDefault().getBasketDAO();
				basketManager.put(b);
				// A rename can change the sort position, so the shared list is re-sorted by
				// Basket's natural ordering before the viewer refresh and setSource.
				Collections.sort(getBaskets());
				getViewer().refresh();
				setSource(getBaskets());
			} catch (PlatformDataException e) {
				new ErrorMessage("Błąd edycji zaznaczenia", e).showAssync();
			}
		}
	}

	protected void deleteSelectedBasket() {
		List<Basket> lb = getSelectedBaskets();
		if(lb==null||lb.size()==0) {
			return;
		}
		if (!MessageDialog.openConfirm(getParentShell(),
				"Potwierdź usunięcie zaznaczenia",
				"Jesteś pewien, że chcesz usunąć te zaznaczenia?")) {
			return;
		}
		try {
			IBasketDAO basketManager = Platform5000UI
					.getDefault().getBasketDAO();
			// Each basket is removed from the store and then from the shared list. If the DAO
			// throws partway, the ones already processed stay removed and setSource is skipped.
			for(Basket b : lb) {
				basketManager.remove(b);
				getBaskets().remove(b);
			}
			MessageDialog.openInformation(
						getParentShell(),
						"Usunięcie zaznaczeń",
						"Zaznaczenia zostały usunięte");
			setSource(getBaskets());
		} catch (PlatformDataException e) {
			new ErrorMessage("Błąd usuwania zaznaczeń", e).showAssync();
		}		
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
	@Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Zarządzaj zaznaczeniami");
    }

	public List<Basket> getBaskets() {
		return baskets;
	}

	public void setBaskets(List<Basket> baskets) {
		this.baskets = baskets;
	}
	
	protected void cancelPressed() {
		super.cancelPressed();
	}

	protected void okPressed() {
		if(part!=null) {			
			Basket basket = getSelectedBasket();		
			if(basket!=null) {
				// The first-element check only confirms that something is selected. A fresh Basket
				// then collects the values of every selected basket, so loading two applies their
				// combined values.
				basket = new Basket();
				List<Basket> lb = getSelectedBaskets();
				for(Basket tb : lb) {
					basket.addValue(tb.getValues());
				}
				BasketDefaultHandler.applyBasket(part, basket);
			}
		}
		// Closes the dialog whether or not anything was applied.
		super.okPressed();
	}
}
