/*
 * Lists the active page's views, except those implementing IHiddeOnList, in a selection dialog
 * that shows each view's title image and part name. The view the user picks is then activated. The
 * workbench window is fetched on the first execute and kept in a field, so later runs reuse it.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IHiddeOnList;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IListSelectLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Obsluga komendy wybierania widoku do aktywowania
 * 
 * @see ListSelectionDialog
 * @see IViewReference
 */
public class SelectViewPartHandler extends AbstractHandler {

	/**
	 * logger for sublcasses
	 */
	protected final Log log = LogFactory.getLog(getClass());

	private IWorkbenchWindow window;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (window == null) {
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}

		// muszą się pojawić wszystkie z wyjątkiem hiden..
		List<IViewReference> activeViewsList = new ArrayList<IViewReference>();
		for (IViewReference part : window.getActivePage().getViewReferences()) {
			// getView(false) does not restore a view that has not been created yet; such a
			// reference yields null, which is not an IHiddeOnList, so it stays in the list.
			if (!(part.getView(false) instanceof IHiddeOnList)) {
				activeViewsList.add(part);
			}
		}

		// With no listable view, no dialog opens and nothing changes.
		if (activeViewsList.size() > 0) {
			ListSelectionDialog select = new ListSelectionDialog(window.getShell(), activeViewsList, 0);
			select.setTitle("Wybierz okno");
			select.setLabelProvider(new IListSelectLabelProvider() {
				public Image getImage(Object element) {
					if (element instanceof IViewReference) {
						IViewReference view = (IViewReference) element;
						return view.getTitleImage();
					}
					return null;
				}

				public String getText(Object element) {
					if (element instanceof IViewReference) {
						IViewReference view = (IViewReference) element;
						return view.getPartName();
					}
					return null;
				}
			});

			// The currently active view is preselected; an active editor leaves the dialog's
			// default selection.
			IWorkbenchPartReference activePart = window.getActivePage().getActivePartReference();
			if (activePart instanceof IViewReference) {
				select.setSelection((IViewReference) activePart);
			}
			if (select.open() == Dialog.OK) {
				IViewReference part = (IViewReference) select.getResult();
				// getView(true) restores the chosen view if needed, so it can be activated even if
				// it was never created.
				window.getActivePage().activate(part.getView(true));
				log.debug("Aktywuję: " + part.getId());
			}
		}

		return null;
	}
}
