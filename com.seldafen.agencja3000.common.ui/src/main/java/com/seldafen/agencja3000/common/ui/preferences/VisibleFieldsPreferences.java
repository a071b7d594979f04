/*
 * Builds an Eclipse preference page where the user ticks which property fields stay visible,
 * separately for the sale and the rent variant of each offer type. createContents builds the combo
 * and the check-box table, fills selectionMap and selectionFields (both keyed by the selection's
 * toString), then shows the first selection. Picking in the combo sets currentSelection, and
 * refresh redraws the table from selectionFields. Check-box clicks and the toolbar buttons write
 * the table back into those Field copies through updateFieldsMap, and performOk stores every
 * selection's list in the user preference store. Protected hooks let subclasses change filtering,
 * copying, check state and ordering.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldInType;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.FieldInitException;
import com.seldafen.platform3000.model.utils.VisibleFieldComparator;
import com.seldafen.platform3000.model.utils.VisibleFieldsUtils;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class VisibleFieldsPreferences extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Every sale or rent variant in load order; it feeds the combo entries, the default first
	 * choice and the save loop.
	 */
	private List<OfferTypeSelection> selectionList = new ArrayList<OfferTypeSelection>();
	/**
	 * The same selections keyed by toString, which is also the combo text, so a combo pick maps
	 * back to its selection; two selections with equal text would share one entry.
	 */
	private Map<String, OfferTypeSelection> selectionMap = new HashMap<String, OfferTypeSelection>();
	/**
	 * The selection whose fields the table shows; it is null until one is chosen, or when the
	 * combo text matches no key.
	 */
	private OfferTypeSelection currentSelection;
	/**
	 * Working copies of the fields for each selection key; edits land here and reach the
	 * preference store only on OK.
	 */
	private Map<String, List<Field>> selectionFields = new HashMap<String, List<Field>>();
	
	private Combo offerTypeCombo;
	protected MTableViewer fieldList;
	
	public VisibleFieldsPreferences() {
		super();
	}

	public void init(IWorkbench workbench) {
		// The standard Defaults and Apply buttons are dropped; the toolbar adds its own defaults
		// button instead.
		noDefaultAndApplyButton();
		setTitle("Ustawienia widoczno\u015bci p\u00F3l w formularzach");
		setDescription("Ustawienia widoczno\u015bci p\u00F3l w edycji ofert.");
	}
	
	protected Control createContents(Composite parent) {
		
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(2, false));
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(client, SWT.NONE);
		label.setText("Typ ofert: ");
		
		offerTypeCombo = new Combo(client, SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		offerTypeCombo.setLayoutData(gd);
		offerTypeCombo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Unknown combo text leaves currentSelection null, and refresh then returns
				// without touching the table.
				if (selectionMap != null && selectionMap.containsKey(offerTypeCombo.getText())) {
					currentSelection = selectionMap.get(offerTypeCombo.getText());
				} else {
					currentSelection = null;
				}
				refresh();
			}
		});
		
		fieldList = new MTableViewer(client, SWT.CHECK | SWT.BORDER | SWT.MULTI);
		GridData listGD = new GridData(GridData.FILL_BOTH);
		listGD.heightHint = 230;
		listGD.horizontalSpan = 2;
		fieldList.getTable().setLayoutData(listGD);
		fieldList.setSorter(null);
		fieldList.setAllowSorting(false);
		fieldList.setShowSortColumn(false);
		fieldList.getTable().setHeaderVisible(false);
		
		// Order matters: the combo must exist before loadOfferTypesSelection adds entries, and the
		// fields must be loaded before showFirstSelectionType triggers refresh.
		createToolbar(client);
		bindColumns();
		bindDragAndDrop();
		
		loadOfferTypesSelection();
		loadFields(true);
		
		showFirstSelectionType();
		
		return parent;
	}
	
	private void createToolbar(Composite client) {
		// Reuses the JFace "defaults" string as the label of the third button.
		final String[] labels = JFaceResources.getStrings(new String[] {"defaults"});
		
		Composite toolbar = new Composite(client, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		toolbar.setLayoutData(gd);
		toolbar.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		Button button = new Button(toolbar, SWT.NONE);
		button.setText("&Zaznacz wszystkie");
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				checkAll(fieldList.getTable(), true);				
			}
		});
		
		button = new Button(toolbar, SWT.NONE);
		button.setText("&Odznacz wszystkie");
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				checkAll(fieldList.getTable(), false);
			}	
		});
		
		button = new Button(toolbar, SWT.NONE);
		button.setText(labels[0]);
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Restores defaults for every offer type, not just the one shown, because
				// performDefaults reloads all lists.
				performDefaults();
			}
		});
	}
	
	private void bindColumns() {
		
		fieldList.bindColumn(new ObjectDataBinding<Field>("Nazwa", SWT.NULL) {
			public String getText(Field element) {
				return element.getLabel();
			}
			public Object getValue(Field element) {
				return element;
			}
		});
		
		// On each resize the columns are locked, and column 1, the one row labels are read from,
		// is stretched to fill the width left after column 0.
		fieldList.getTable().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				if (e.widget instanceof Table) {
					Table table = (Table) e.widget;
					for (int i = 0; i < table.getColumnCount(); i++) {
						table.getColumn(i).setMoveable(false);
						table.getColumn(i).setResizable(false);
					}
					table.getColumn(1).setWidth(table.getClientArea().width - table.getColumn(0).getWidth());
				}
			}
		});
		
		fieldList.getTable().addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Only check-box toggles, not plain row selection, copy the table state back into
				// the field copies.
				if (event.detail == SWT.CHECK) {
					if (event.item != null) {
						try {
							updateFieldsMap();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	// Hook for subclasses; no drag and drop by default.
	protected void bindDragAndDrop() {
	}
	
	/**
	 * Walks the rows top to bottom and finds each row's field by the label in column 1. It passes
	 * on the check state and a 1-based position that counts only matched rows: rows A, B (no
	 * match) and C give A order 1 and C order 2. Returns early when the current list or the table
	 * is empty.
	 */
	protected void updateFieldsMap() throws Exception {
		List<Field> fields = selectionFields.get(currentSelection.toString());
		if (fields == null || fields.size() == 0) return;
		
		TableItem[] tableItems = fieldList.getTable().getItems();
		if (tableItems == null || tableItems.length == 0) return;
		
		int order = 0;
		Field field = null;
		for (int i=0; i<tableItems.length; i++) {
			if (tableItems[i] != null) {
				if (!tableItems[i].isDisposed()) {
					field = getFieldByLabel(fields, tableItems[i].getText(1));
					if (field != null) {
						updateField(field, tableItems[i].getChecked(), ++order);
					}
				}
			}
		}
		
		// The list was changed in place, so this put stores the same list object again.
		selectionFields.put(currentSelection.toString(), fields);
	}
	
	/**
	 * Subclass hook; by default only visibility is kept and the order is ignored.
	 */
	protected void updateField(Field field, boolean checked, int order) {
		field.setVisible(checked);
	}

	/**
	 * An offer type that is both for sale and for rent yields two selections, one per flag; a type
	 * with neither flag yields none.
	 */
	private void loadOfferTypesSelection() {
		List<OfferType> offerTypeList = Platform5000UI.getDefault().getOfferTypes();
		OfferTypeSelection selection = null;
		for (OfferType type : offerTypeList) {
			if (type.isForSale()) {
				selection = new OfferTypeSelection(type, true, false);
				selectionList.add(selection);
			}
			if (type.isForRent()) {
				selection = new OfferTypeSelection(type, false, true);
				selectionList.add(selection);
			}
		}
		for (OfferTypeSelection selectionType : selectionList) {
			selectionMap.put(selectionType.toString(), selectionType);
			offerTypeCombo.add(selectionType.toString());
		}
	}
	
	private void loadFields(boolean applyUserPreferences) {
		// Builds a fresh list of TEXT Field copies from the Property field set for each selection.
		// Edits therefore never touch the shared FieldManager fields, and a field used by two
		// selections gets an independent copy in each. When applyUserPreferences is false, stored
		// choices are ignored and only the source defaults remain.
		FieldManager fieldManager = FieldManager.getInstance(Property.class);
		Collection<Field> fields = fieldManager.getFieldSet();
		Field fieldCopy = null;
		for (OfferTypeSelection selectionType : selectionList) {
			List<Field> list = new ArrayList<Field>();
			List<Field> userFields = null;
			Field userField = null;
			try {
				// A failed read is printed and treated as no stored choices, so this selection
				// falls back to the defaults.
				userFields = applyUserPreferences ? readUserFieldPreference(selectionType) : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (Field field : fields) {
				if (field == null) continue;
				if (field.getLabel() == null) continue;
				if ("".equals(field.getLabel())) continue;
				if (!isAllowed(field)) continue;
				// Fields that are not FieldInType pass to every selection; FieldInType fields must
				// belong to the offer type and fit its rent-only or sale-only restriction.
				if (field instanceof FieldInType) {
					FieldInType inType = (FieldInType) field;
					if (inType.isIn(selectionType.getType())) {
						if (inType.isForRentOnly()) {
							if (!selectionType.isRent())
								continue;
						}
						if (inType.isForSaleOnly()) {
							if (!selectionType.isSale())
								continue;
						}
					} else continue;
				}
				try {
					fieldCopy = new Field(Property.class, Field.TEXT, field.getName(), field.getLabel());
					copyDefaultValues(field, fieldCopy);
					if (applyUserPreferences) {
						// Stored choices are matched by field name, not by label.
						userField = getFieldByName(userFields, field.getName());
						if (userField != null) {
							applyUserField(fieldCopy, userField);
						}
					}
					list.add(fieldCopy);
				} catch (FieldInitException e) {
					e.printStackTrace();
				}
			}	
			selectionFields.put(selectionType.toString(), list);
		}
	}
	
	protected boolean isAllowed(Field field) {
		return field.isAllowVisibilityChange();
	}
	
	protected void copyDefaultValues(Field srcField, Field dstField) {
		dstField.setPrintable(srcField.isPrintable());
		dstField.setPrintOrder(srcField.getPrintOrder());
		dstField.setVisible(srcField.isVisible());
	}
	
	protected void applyUserField(Field field, Field userField) {
		field.setVisible(userField.isVisible());
	}
	
	private void showFirstSelectionType() {
		if (selectionList == null) return;
		if (selectionList.size() == 0) return;
		// Keeps an existing choice and fills in the first entry only when none is chosen.
		if (currentSelection != null) return;
		OfferTypeSelection selection = selectionList.get(0);
		offerTypeCombo.setText(selection.toString());
		currentSelection = selection;
		refresh();
	}

	public boolean performOk() {
		// Saves every selection, including ones never shown, because all lists were loaded up
		// front.
		performSave();
		return super.performOk();
	}

	protected void performDefaults() {
		// Rebuilds every list from the FieldManager defaults, discarding unsaved check changes and
		// stored choices on the page; nothing is persisted until OK.
		loadFields(false);
		refresh();
		super.performDefaults();
	}

	private void performSave() {
		for (OfferTypeSelection selection : selectionList) {
			List<Field> fields = selectionFields.get(selection.toString());
			// Sorted in place with the same comparator the table uses before the list is
			// serialized.
			Collections.sort(fields, getFieldsComparator());
			String key = getPreferenceKey(selection);
			String value = getPreferenceValue(fields);
			Platform5000UI.getDefault().getUserPreferenceStore().setValue(key, value);
		}
	}

	protected String getPreferenceKey(OfferTypeSelection selection) {
		if (selection == null) return null;
		// The key joins a fixed prefix with the offer type and the sale and rent flags, so each
		// selection gets its own stored value.
		return VisibleFieldsUtils.getPreferenceKey("com.seldafen.rcp.visible.fields", selection
				.getType(), selection.isSale(), selection.isRent());
	}
	
	protected String getPreferenceValue(List<Field> fields) {
		return VisibleFieldsUtils.getPreferenceValue(fields);
	}
	
	protected List<Field> getFieldsFromPreferences(String value) {
		return VisibleFieldsUtils.getFieldsFromPreferences(value);
	}

	private List<Field> readUserFieldPreference(OfferTypeSelection selection) throws Exception {
		if (selection == null) return null;
		String key = getPreferenceKey(selection);
		// Reads the raw string for the selection's key and turns it back into Field objects
		// through the overridable parser.
		String value = Platform5000UI.getDefault().getUserPreferenceStore().getString(key);
		return getFieldsFromPreferences(value);
	}

	private void refresh() {
		// Queued to run later on the UI thread, after the current event finishes; the guards cover
		// a page disposed or cleared before it runs.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (fieldList == null || fieldList.getTable() == null || fieldList.getTable().isDisposed()) return;
				if (currentSelection == null) return;
				if (selectionFields == null) return;
				List<Field> fields = selectionFields.get(currentSelection.toString());
				if (fields == null) fields = new ArrayList<Field>();
				// Sorting the stored list in place makes the table show fields in comparator
				// order.
				Collections.sort(fields, getFieldsComparator());
				TableItem[] items = fieldList.getTable().getItems();
				for (int i=0; i<items.length; i++) {
					if (items[i] != null) {
						if (!items[i].isDisposed()) {
							items[i].dispose();
						}
					}
				}
				fieldList.setInput(fields);
				// Check marks are applied after the rows exist, matched back to their fields by
				// label through isChecked.
				updateCheckboxes(fieldList.getTable(), fields);
			}
		});
	}

	private void updateCheckboxes(Table table, List<Field> fields) {
		TableItem[] items = table.getItems();
		Field field = null;
		for (int i=0; i<items.length; i++) {
			if (items[i] != null) {
				if (!items[i].isDisposed()) {
					field = getFieldByLabel(fields, items[i].getText(1));
					if (field != null) {
						items[i].setChecked(isChecked(field));
					}
				}
			}
		}
	}
	
	protected boolean isChecked(Field field) {
		return field.isVisible();
	}
	
	private void checkAll(final Table table, final boolean checked) {
		// Runs later on the UI thread, then copies the new check states into the field copies
		// through updateFieldsMap.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				TableItem[] items = table.getItems();
				for (int i=0; i<items.length; i++) {
					if (items[i] != null) {
						if (!items[i].isDisposed()) {
							items[i].setChecked(checked);
						}
					}
				}
				try {
					updateFieldsMap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private Field getFieldByLabel(List<Field> fields, String label) {
		// Returns the first field with an equal label, or null for a null, empty or unmatched
		// list.
		if (fields == null || fields.size() == 0) return null;
		for (Field field : fields) {
			if (field.getLabel().equals(label)) return field;
		}
		return null;
	}

	private Field getFieldByName(List<Field> fields, String name) {
		// Returns the first field with an equal name, or null for a null, empty or unmatched list.
		if (fields == null || fields.size() == 0) return null;
		for (Field field : fields) {
			if (field.getName().equals(name)) return field;
		}
		return null;
	}	
	
	/**
	 * Shared by refresh and performSave so that the displayed order and the saved order agree;
	 * subclasses can override it.
	 */
	protected Comparator<Field> getFieldsComparator() {
		return new VisibleFieldComparator();
	}
}
