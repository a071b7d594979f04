/*
 * Lets the user pick which columns of the active list view's table are shown. The handler collects
 * the table's titled columns, pre-checks those whose width is above zero, shows them in a checkbox
 * selection dialog, and hands the checked columns to the workbench table service. Nothing happens
 * when the active part is not a list view.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.platform3000.rcp.toolkit.dialogs.ListSelectionDialog;
import com.seldafen.platform3000.rcp.toolkit.forms.IListViewPart;
import com.seldafen.platform3000.rcp.toolkit.table.ITableService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler wybierania widocznych kolumn 
 */
public class TableColumnSelectHandler extends AbstractHandler {
	public final String COMMAND_ID = "com.seldafen.agencja3000.list.columnselect";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart wbp = HandlerUtil.getActivePart(event);
		if(wbp instanceof IListViewPart){
			IListViewPart view = (IListViewPart)wbp;
			TableViewer table = view.getViewer();

			List<TableColumn> items = new ArrayList<TableColumn>();
			List<TableColumn> currentItems = new ArrayList<TableColumn>();

			for(TableColumn column : table.getTable().getColumns()){
				// Columns with a null or empty title are left out of the dialog, so they can be
				// neither shown nor hidden through it. A titled column of width zero is offered
				// but starts unchecked.
				if(column != null && column.getText() != null && !"".equals(column.getText())){
					items.add(column);
					if(column.getWidth() > 0){//wszystkie widoczne
						currentItems.add(column);
					}
				}
			}
			
			ListSelectionDialog dialog = new ListSelectionDialog(table.getTable().getShell(), items, SWT.CHECK);
			dialog.setLabelProvider(new ColumnLabelProvider());
			dialog.setSelection(currentItems);
			dialog.setTitle("Wybierz kolumny");
			dialog.setSize(400, 500);
			if(dialog.open() == Window.OK){
				// Visibility changes only on OK with a List result. Any other outcome
				// leaves the columns as they were.
				if(dialog.getResult() instanceof List){
					ITableService tableService = PlatformUI.getWorkbench().getService(ITableService.class);
					// The checked columns are passed as a raw list to the table service, together
					// with the viewer whose table they belong to.
					tableService.setVisibleColumns(table, (List)dialog.getResult());
				}
			}

			
		}
		return null;
	}
	
}
