/*
 * Builds a filter criterion from the selected row's value in the viewer's current column, so the
 * list shows rows equal to it, or not equal for the not-like command. The column id and the value
 * from the column's ObjectColumnProvider are turned into a Property field name. Location and
 * source-agency columns are translated, and prices become a range of plus or minus 2.5%. The
 * criterion is then added to the list's user filter, which is emptied first if it was inactive,
 * and the list is refreshed.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.agencja3000.common.ui.views.IUserFilter;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler dodający do filtru użytkownika kryteria w taki sposób, aby
 * widok listy pokazywał tylko obiekty podobne do aktualnie zaznaczone.
 * Obiekty muszą w kontekście wywołania muszą być elementami
 * listy, która musi być obiektem typu ListViewPart w celu
 * jego styczności z filtrem użytkownika.
 * 
 * @see ListViewPart
 * @see FilterClearHandler
 */
public class FilterLikeSelectedHandler extends AbstractHandler {

	/**
	 * Both command ids run this handler. execute compares the invoking command's id with
	 * COMMAND_ID_NOT_LIKE to negate the relation.
	 */
	public static String COMMAND_ID_LIKE = "agencja3000.search.likeselected";
	public static String COMMAND_ID_NOT_LIKE = "agencja3000.search.notlikeselected";
	
	@SuppressWarnings("unchecked")
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part instanceof ListViewPart) {
			ListViewPart list = (ListViewPart)part;
			// One column index selects both the table column, whose "column.id" data names the
			// field, and the label provider that extracts the cell value.
			int index = list.getViewer().getColumnIndex();
			
			String fieldName = "";
			Object o = null;

			TableColumn column = list.getViewer().getTable().getColumn(index);
			CellLabelProvider labelProvider = 
				list.getViewer().getLabelProvider(index);
			
			fieldName = (String)column.getData("column.id");
			// A value is read only from an ObjectColumnProvider. With any other provider, o stays
			// null and execute returns before touching the filter.
			if (labelProvider instanceof ObjectColumnProvider) {
				ObjectColumnProvider clp = (ObjectColumnProvider)labelProvider;
				
				IStructuredSelection selection = (IStructuredSelection)list.getViewer(
						).getSelection();
				
				o = (Comparable)clp.getValue(selection.getFirstElement());
			}
			// The original column id is kept because fieldName is rewritten below, while the
			// location narrowing depends on which column the value came from.
			String realColumnName = fieldName;

			//process special fields
			if ("province".equals(fieldName) || "town".equals(fieldName) ||
					"locality".equals(fieldName)) {
				fieldName = "location";
			}
			// Source agencies are compared by login, so the agency object is replaced by its login
			// string.
			if ("sourceAgency".equals(fieldName)) {
				fieldName = "sourceAgencyLogin";
				if (o != null) {
					o = ((SourceAgency)o).getLogin();
				}
			}
			
			// A missing column id, no value, or a value whose text is empty ends the command with
			// the filter unchanged.
			if (fieldName == null || o == null || "".equals(o.toString())) {
				return null;
			}
			// Province columns use the province-level ancestor of the location. Town and locality
			// columns use its parent locality.
			if ("province".equals(realColumnName)) {
				o = ((Location)o).getParent(LocationType.PROVINCE);
			}
			else if ("town".equals(realColumnName) || 
				"locality".equals(realColumnName)) {
				o = ((Location)o).getParentLocality();
			}
			// Float values are truncated to Integer, so for example 3.7f becomes 3.
			if (o instanceof Float) {
				o = new Integer(((Float)o).intValue());
			}
			
			FieldManager manager;
			// Looking up the field checks that fieldName is a Property field. On FieldException
			// the stack trace is printed and no criterion is added.
			try {
				manager = FieldManager.getInstance(Property.class);
				manager.getField(fieldName);
			} catch (FieldException e) {
				e.printStackTrace();
				return null;
			}
			
			// Lists that are not IUserFilter run all the steps above but get no criterion.
			if (list instanceof IUserFilter) {
				IUserFilter fList = (IUserFilter)list;
				Criteria criteria = null;
				int relation = Criteria.EQUALS;
				if (COMMAND_ID_NOT_LIKE.equals(event.getCommand().getId())) {
					// Relation flags are combined with bitwise OR, so NOT | EQUALS means not
					// equal.
					relation = Criteria.NOT | Criteria.EQUALS;
				}
				// Price fields match a band around the selected price. For example, a value of
				// 200000 gives delta 5000 (2.5%, truncated to int) and BETWEEN 195000 and 205000
				// in the same currency.
				if (fieldName.contains("Price") && o instanceof Price) {
					Price p = (Price)o;
					int delta = (int)(0.025 * p.getValue()); //2.5%
					relation = Criteria.BETWEEN;
					if (COMMAND_ID_NOT_LIKE.equals(event.getCommand().getId())) {
						relation = Criteria.NOT | Criteria.BETWEEN;
					}
					Price from = new Price(p.getValue()-delta, 
							p.getCurrency());
					Price to = new Price(p.getValue()+delta, 
							p.getCurrency());
					criteria = new Criteria(fieldName, relation, from, to);
				}
				else {
					criteria = new Criteria(fieldName, relation, (Comparable)o);
				}
				
				// An inactive filter may still hold old criteria after FilterClearHandler, so it
				// is emptied before the new criterion goes in.
				if (!fList.getUserFilter().isActive()) 
					fList.getUserFilter().clear();
				fList.getUserFilter().set(criteria); //accumulate
				// Marking the filter active makes the next run of this handler keep its criteria
				// instead of clearing them.
				fList.getUserFilter().setActive(true);
				RefreshListHandler.refresh(part, "Filtrowanie wg. wyboru");
			}
		}
		return null;
	}
}
