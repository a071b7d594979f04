/*
 * A dialog that lists user-defined filters by name and lets the user delete or rename the selected
 * one. The caller supplies the filter list through setFilters. Each action first persists the
 * change through the filter DAO from Platform5000UI, then updates that same list and passes it to
 * setSource. Rename re-sorts the list, and delete shows a confirmation beforehand and a notice
 * afterward. Errors from the store are reported through ErrorMessage instead of being thrown.
 */
package com.seldafen.agencja3000.core.pro.dialogs;

import com.seldafen.platform3000.model.UserFilter;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IOfferFilterDAO;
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

public class ManageFilterDialog extends ListSelectionDialog {
	
	private ToolBar cToolbar;
	/**
	 * Rename and delete edit this caller-supplied list in place, so setFilters must run before
	 * either toolbar action.
	 */
	private List<UserFilter> filters;

	public ManageFilterDialog(Shell parent) {
		super(parent);
		setSize(400, 400);
		setLabelProvider(
			new IListSelectLabelProvider<UserFilter>() {
				public Image getImage(UserFilter o) {
					return null;
				}
				public String getText(UserFilter o) {
					return o.getName();
				}
			});
		setTitle("Zmień nazwę bądź usuń filtr");
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button bar has only an OK button, which is also the default.
		createButton(parent, IDialogConstants.OK_ID, "OK", true);
	}
	
	@Override
	protected Control createToolbar(Composite parent) {
		cToolbar = new ToolBar(parent, SWT.NONE);
		
		ToolItem ti = new ToolItem(cToolbar, SWT.NONE);
		ti.setText("Usuń");
		ti.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteSelectedFilter();
			}
		});
		
		ti = new ToolItem(cToolbar, SWT.NONE);
		ti.setText("Zmień nazwę");
		ti.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				renameSelectedFilter();
			}
		});
		
		return cToolbar;
	}

	/**
	 * Only the first selected element is returned, so rename and delete each act on a single
	 * filter even when more are selected.
	 */
	protected UserFilter getSelectedFilter() {
		ISelection selection = getViewer().getSelection();
		if(selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if(element instanceof UserFilter) {
				return (UserFilter) element;
			}
		}
		return null;
	}

	protected void renameSelectedFilter() {
		final UserFilter f = getSelectedFilter();
		if(f==null) {
			return;
		}
		InputDialog dialog = new InputDialog(getParentShell(),
				"Zmień nazwę na...", "Zmień nazwę filtru na:",
				f.getName(), new IInputValidator() {

					@Override
					public String isValid(String newText) {
						// The trimmed name must have at least three characters. Any non-null
						// return is shown as the error text, and JFace keeps OK disabled, so an
						// empty or all-space name cannot be submitted.
						return newText.trim().length() >= 3 ? null : "Musisz podać nazwę filtru!";
					}
				});
		if(dialog.open() == Dialog.OK) {
			try {
				// The name is stored as typed, including any leading or trailing spaces the
				// validator ignored.
				f.setName(dialog.getValue());
				IOfferFilterDAO filterManager = Platform5000UI
						.getDefault().getFilterDAO();
				filterManager.put(f);
				// After a rename, the list is re-sorted by UserFilter's natural ordering so the
				// new name appears in order after the refresh.
				Collections.sort(getFilters());
				getViewer().refresh();
				setSource(getFilters());
			} catch (PlatformDataException e) {
				new ErrorMessage("Błąd edycji filtra", e).showAssync();
			}
		}
	}

	protected void deleteSelectedFilter() {
		UserFilter f = getSelectedFilter();
		if(f==null) {
			return;
		}
		if (!MessageDialog.openConfirm(getParentShell(),
				"Potwierdź usunięcie filtra",
				"Jesteś pewien, że chcesz usunąć ten filtr?")) {
			return;
		}
		try {
			IOfferFilterDAO filterManager = Platform5000UI
					.getDefault().getFilterDAO();
			// The store is updated first. If remove throws, the shared list and the viewer keep
			// the filter, and only the error message is shown.
			filterManager.remove(f);
			getFilters().remove(f);
			MessageDialog.openInformation(
						getParentShell(),
						"Usunięcie filtra",
						"Filtr został usunięty");
			setSource(getFilters());
		} catch (PlatformDataException e) {
			new ErrorMessage("Błąd usuwania filtra", e).showAssync();
		}		
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
	@Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Zarządzaj filtrami");
    }

	public List<UserFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<UserFilter> filters) {
		this.filters = filters;
	}
}
