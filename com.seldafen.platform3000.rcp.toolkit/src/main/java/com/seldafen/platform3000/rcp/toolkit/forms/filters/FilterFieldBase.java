/*
 * Common state and layout for filter fields: the field, style bits, read-only flag, current
 * Criteria and listener list. createControl builds a label and a two-column client composite and
 * lets the subclass fill the client through createFilter. It then calls fillFilter if criteria
 * were already set, so setCriteria may come before createControl. Subclasses compute criteria in
 * update, and fireModifyEvent calls update again before it notifies listeners with an event
 * carrying the criteria.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.utils.EventListeners;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyLabel;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class FilterFieldBase implements IFilterField {
	
	private Criteria criteria = null;
	private Composite parent = null;
	private Field field = null;
	/**
	 * Starts true; subclasses' update sets it from whether their widgets hold a selection.
	 */
	private boolean empty = true;
	private boolean visible = true;
	/**
	 * Bit flags passed through from the constructors; subclasses test them, as
	 * DictionarySearchField does with SWT.MULTI.
	 */
	private int style = SWT.NONE;
	private Control fLabel;
	private Composite fClient;
	private boolean readOnly = false;
	/**
	 * When non-null, replaces the field's own label text in createLabel.
	 */
	private String specialLabel;
	
	private EventListeners<FilterFieldChangedListener> modifyListeners = new EventListeners<FilterFieldChangedListener>();

	public FilterFieldBase(Composite parent, Field field) {
		this.parent = parent;
		this.field = field;
	}
	public FilterFieldBase(Composite parent, Field field, int style) {
		this.parent = parent;
		this.field = field;
		this.style = style;
	}
	public FilterFieldBase(Composite parent, Field field, int style, boolean readOnly) {
		this.parent = parent;
		this.field = field;
		this.style = style;
		this.readOnly = readOnly;
	}
	/**
	 * The parent passed here, not the one kept from the constructor, receives the label and
	 * client. Layout data is set only for a GridLayout parent: the label is left aligned and
	 * vertically centred, and the client fills and grabs horizontal space.
	 */
	public void createControl(final Composite parent) {
		fLabel = createLabel(parent);
		fClient = new Composite(parent, SWT.NONE);
		fClient.setLayout(new GridLayout(2,false));
		// createFilter runs inside fClient, whose two-column layout a subclass may replace, as
		// LocationField does with one column.
		createFilter(fClient);
		if (parent.getLayout() instanceof GridLayout) {
			if (fLabel != null) fLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, GridData.CENTER).create());
			if (fClient != null) fClient.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).create());

		}
		// Runs only after the widgets exist, since fillFilter writes into them.
		if (getCriteria() != null) fillFilter();
	}
	
	protected Control createLabel(final Composite parent) {
		// Both forms append a colon, so a label "Status" is shown as "Status:".
		if (isReadOnly()) return new MReadOnlyLabel(parent, (specialLabel!=null?specialLabel: getField().getLabel())+":");
		else {
			Label l = new Label(parent, SWT.NONE);
			l.setText((specialLabel!=null?specialLabel: getField().getLabel())+":");
			return l;
		}
	}

	protected abstract void createFilter(Composite parent);

	public Criteria getCriteria() {
		return criteria;
	}
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
	public boolean isEmpty() {
		return empty;
	}
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}
	public Field getField() {
		return field;
	}
	public void setField(Field field) {
		this.field = field;
	}
	public int getStyle() {
		return style;
	}
	/**
	 * Returns null for every field unless overridden.
	 */
	public String isValid() {
		return null;
	}
	public Control getLabel() {
		return fLabel;
	}
	public Control getControl() {
		return fClient;
	}
	public void addModifyListener(FilterFieldChangedListener listener) {
		this.modifyListeners.addEventListener(listener);
	}
	public void removeModifyListener(FilterFieldChangedListener listener) {
		this.modifyListeners.removeEventListener(listener);
	}
	/**
	 * update runs first, so the event's data is the criteria just recomputed from the widgets;
	 * then every listener in the list is notified.
	 */
	protected void fireModifyEvent() {
		update();
		FilterFieldChanged event = new FilterFieldChanged(this);
		for (FilterFieldChangedListener listener : modifyListeners.getListeners())
			listener.fieldFieldModified(event);
	}
	
	
	public boolean isVisible() {
		return visible;
	}
	/**
	 * Hides or shows the label and client and sets GridData.exclude so a hidden field takes no
	 * space; a control without GridData gets fresh fill-default data. The layout call on the
	 * client's parent applies the change.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (getLabel()!=null) {
			getLabel().setVisible(visible);
			Object data = getLabel().getLayoutData();			
			if (data != null && data instanceof GridData) {
				GridData gd = (GridData) data;
				gd.exclude = !visible; 
			} else getLabel().setLayoutData(GridDataFactory.fillDefaults().exclude(!visible).create());
		}
		if (getControl()!=null) {
			getControl().setVisible(visible);
			Object data = getControl().getLayoutData();			
			if (data != null && data instanceof GridData) {
				GridData gd = (GridData) data;
				gd.exclude = !visible; 
			} else getControl().setLayoutData(GridDataFactory.fillDefaults().exclude(!visible).create());
		}
		if (getControl()!=null)	getControl().getParent().layout(true);
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	public boolean isReadOnly() {
		return readOnly;
	}
	public String getSpecialLabel() {
		return specialLabel;
	}
	public void setSpecialLabel(String specialLabel) {
		this.specialLabel = specialLabel;
	}

}
