/*
 * Preference page that lets the user choose which fields are printed and in what order, reusing
 * the inherited visible-fields table and swapping in print-specific storage. Rows can be reordered
 * by drag and drop within the same table. The drag side turns the selected rows into text, the
 * drop side inserts copies at the target, and when the move finishes the originals are disposed
 * and the inherited field map is updated. The remaining overrides map the checked state to the
 * printable flag and print order, and pass preference keys, values and sorting to the print
 * utilities.
 */
package com.seldafen.platform3000.export.core.preferences;

import com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.utils.ArrayConvertUtils;
import com.seldafen.platform3000.model.utils.PrintFieldUtils;
import com.seldafen.platform3000.model.utils.PrintFieldsComparator;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;

import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;

public class PrintFieldsPreferences extends VisibleFieldsPreferences {

	/**
	 * This is true only between a drag start in this table and its finish. Drop refuses data while
	 * it is false, so text dragged in from elsewhere is ignored.
	 */
	private boolean internalDrag;

	/**
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		super.init(workbench);
		setTitle("Ustawienia kolejności pól na wydrukach");
		setDescription("Ustawienia kolejności pól na wydrukach (dotyczą wybranych szablonów).\nPrzeciągnij i upuść pola aby zmienić ich kolejność na wydrukach.");
	}

	/**
	 * 
	 * @see com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences#bindDragAndDrop()
	 */
	@Override
	protected void bindDragAndDrop() {
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };

		int operations = DND.DROP_MOVE;

		DragSource source = new DragSource(fieldList.getTable(), operations);
		source.setTransfer(types);
		source.addDragListener(new DragSourceListener() {
			private TableItem[] items;

			@Override
			public void dragStart(DragSourceEvent event) {
				items = fieldList.getTable().getSelection();
				// A drag is allowed only when rows are selected, and the same result sets
				// internalDrag.
				event.doit = (items != null && items.length > 0);
				internalDrag = event.doit;
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				if (items == null || items.length == 0) {
					return;
				}

				String[] rows = new String[items.length];
				for (int i = 0; i < rows.length; i++) {
					if (items[i] != null) {
						// Each row becomes a one-character flag, a bar and the text of column 1,
						// for example "1|Price" for a checked row. Drop relies on this shape when
						// it cuts the string at positions 1 and 2.
						rows[i] = (items[i].getChecked() ? "1" : "0") + "|" + items[i].getText(1);
					}
				}
				// Rows are joined with ";", and drop splits on that same character.
				event.data = ArrayConvertUtils.arrayToString(rows, ";");
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				// Originals are removed only for a completed move, after drop has inserted the
				// copies, so a cancelled drag leaves the table unchanged.
				if (event.detail == DND.DROP_MOVE && items != null) {
					for (TableItem item : items) {
						if (item != null) {
							item.dispose();
						}
					}
				}
				items = null;
				internalDrag = false;

				// Failures while updating the field map are printed and swallowed, so the drag
				// still ends normally.
				try {
					updateFieldsMap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		DropTarget target = new DropTarget(fieldList.getTable(), operations);
		target.setTransfer(types);
		target.addDropListener(new DropTargetAdapter() {

			@Override
			public void dragOver(DropTargetEvent event) {
				event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
				if (event.item != null) {
					TableItem item = (TableItem) event.item;
					Point pt = Display.getDefault().map(null, fieldList.getTable(), event.x, event.y);
					Rectangle bounds = item.getBounds();
					// determine if mouse is located on top or bottom part of
					// TableItem
					// and set feedback accordingly
					if (pt.y <= bounds.y + bounds.height / 2) {
						event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
					} else {
						event.feedback |= DND.FEEDBACK_INSERT_AFTER;
					}
				}
			}

			@Override
			public void drop(DropTargetEvent event) {
				if (event.data == null || !internalDrag) {
					event.detail = DND.DROP_NONE;
					return;
				}
				String data = (String) event.data;
				String[] items = data.split(";");

				if (items == null || items.length == 0) {
					return;
				}

				TableItem tableItem = null;
				TableItem currItem = null;

				for (String item : items) {
					// The field text starts at index 2; the first character is the checked flag
					// and the second is the bar.
					String text = item.substring(2);
					boolean checked = "1".equals(item.substring(0, 1));

					// dropped outside of any item: append at the end
					if (event.item == null) {
						tableItem = new TableItem(fieldList.getTable(), SWT.NONE);
						tableItem.setText(1, text);
						tableItem.setChecked(checked);
					} else {
						currItem = (TableItem) event.item;
						int idx = fieldList.getTable().indexOf(currItem);

						Point pt = Display.getDefault().map(null, fieldList.getTable(), event.x, event.y);
						Rectangle bounds = currItem.getBounds();
						// This uses the same half-height test as dragOver. In the lower half each
						// copy goes after the previously inserted one. In the upper half each copy
						// goes before the target, which moves down, so the order is kept either
						// way. Example: with rows A,B,C,D, dropping X;Y on C's upper half gives
						// A,B,X,Y,C,D, and on its lower half gives A,B,C,X,Y,D.
						if (pt.y > bounds.y + bounds.height / 2) {
							idx = fieldList.getTable().indexOf(tableItem != null ? tableItem : currItem) + 1;
						}
						tableItem = new TableItem(fieldList.getTable(), SWT.NONE, idx);
						tableItem.setText(1, text);
						tableItem.setChecked(checked);
					}
				}
			}
		});
	}

	/**
	 * 
	 * @see com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences#updateField(com.seldafen.platform3000.model.Field, boolean, int)
	 */
	@Override
	protected void updateField(Field field, boolean checked, int order) {
		field.setPrintable(checked);
		// Unchecked fields get print order 0, so only printed fields carry a position.
		field.setPrintOrder(checked ? order : 0);
	}

	/**
	 * 
	 * @see com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences#isChecked(com.seldafen.platform3000.model.Field)
	 */
	@Override
	protected boolean isChecked(Field field) {
		return field.isPrintable();
	}

	/**
	 * 
	 * @see com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences#isAllowed(com.seldafen.platform3000.model.Field)
	 */
	@Override
	protected boolean isAllowed(Field field) {
		// Every field may be listed on this page.
		return true;
	}

	/**
	 * 
	 * @see com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences#applyUserField(com.seldafen.platform3000.model.Field, com.seldafen.platform3000.model.Field)
	 */
	@Override
	protected void applyUserField(Field field, Field userField) {
		field.setPrintable(userField.isPrintable());
		field.setPrintOrder(userField.getPrintOrder());
	}

	/**
	 * 
	 * @see com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences#getPreferenceKey(com.seldafen.platform3000.rcp.client.OfferTypeSelection)
	 */
	@Override
	protected String getPreferenceKey(OfferTypeSelection selection) {
		// No selection yields no key.
		if (selection == null) {
			return null;
		}
		return PrintFieldUtils.getPreferenceKey("com.seldafen.rcp.print.fields", selection.getType(), selection.isSale(),
				selection.isRent());
	}

	/**
	 * 
	 * @see com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences#getPreferenceValue(java.util.List)
	 */
	@Override
	protected String getPreferenceValue(List<Field> fields) {
		return PrintFieldUtils.getPreferenceValue(fields);
	}

	/**
	 * 
	 * @see com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences#getFieldsFromPreferences(java.lang.String)
	 */
	@Override
	protected List<Field> getFieldsFromPreferences(String value) {
		return PrintFieldUtils.getFieldsFromPreferences(value);
	}

	/**
	 * 
	 * @see com.seldafen.agencja3000.common.ui.preferences.VisibleFieldsPreferences#getFieldsComparator()
	 */
	@Override
	protected Comparator<Field> getFieldsComparator() {
		return new PrintFieldsComparator();
	}
}
