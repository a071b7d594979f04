/*
 * Filters a numeric field by a range, typed into two text boxes ("od" from, "do" to) or shown as
 * one text line when read-only. createFilter builds the widgets and calls fillFilter to copy the
 * current criteria into them. After that, modifyText turns each edit into a between criteria
 * through update and fires a modify event. The lock flag shared by fillFilter and update stops the
 * form's own refilling from rebuilding the criteria. isValid checks that both bounds parse as
 * integers and that from does not exceed to.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;
import com.seldafen.platform3000.rcp.toolkit.forms.NumberOnlyHandler;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Filtr liczba do liczby.
 * 
 */
public class NumberRangeField extends FilterFieldBase implements ModifyListener {
	/** blokada, aby ustawienie formularza na podstawie kryterioów nie zadzialalo zmiana innych pol*/
	private boolean lock = false;	
	
	/** pole z liczbą od */
	private Text from;

	/** pole z liczbą do */
	private Text to;

	/**Wyświetlanie tekstu jeżeli pole tylko do odczytu*/
	private MReadOnlyValue fNumberRO;
	
	/** Obsługa dodająca do pól obsługę wprowadzania tylko liczb*/
	private NumberOnlyHandler numberHandler = new NumberOnlyHandler();
		
	
	/**
	 * Tworzy pole
	 * 
	 * @param parent
	 *            rodzic
	 * @param field
	 *            pole modelu danych
	 * @param style
	 *            stylizacja SWT
	 */
	public NumberRangeField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}

	/**
	 * Tworzy pole
	 * 
	 * @param parent
	 *            rodzic
	 * @param field
	 *            pole modelu danych
	 * @param style
	 *            stylizacja SWT
	 * @param readOnly
	 *            czy ma byc readonly
	 */
	public NumberRangeField(Composite parent, Field field, int style, boolean readOnly) {
		super(parent, field, style, readOnly);
	}

	@Override
	protected void createFilter(Composite parent) {		
		// In read-only mode only the display value is created and from and to stay null, which is
		// why update, modifyText and isValid check isReadOnly before touching them.
		if (isReadOnly()) {
			fNumberRO = new MReadOnlyValue(parent);
			fillFilter();
			return;
		}
		
		// The five grid columns hold, in order, the "od" label, the from box, the " do " label,
		// the to box and the unit label.
		int cols = 5;

		parent.setLayout(new GridLayout(cols, false));

		Label label = new Label(parent, SWT.NONE);
		label.setText("od ");

		from = MFormUtils.getToolkit().createText(parent, null, getStyle());
		from.setLayoutData(GridDataFactory.fillDefaults().hint(70, -1).grab(true, false).create());

		label = new Label(parent, SWT.NONE);
		label.setText(" do ");

		to = MFormUtils.getToolkit().createText(parent, null, getStyle());
		to.setLayoutData(GridDataFactory.fillDefaults().hint(80, -1).grab(true, false).create());

		label = new Label(parent, SWT.NONE);
		// The unit label is always created, holding two spaces when the field has no unit, so the
		// row fills all five columns.
		label.setText(getField().getUnitSymbol() == null ? "  " : getField().getUnitSymbol());
		label.setLayoutData(GridDataFactory.fillDefaults().hint(15, -1).grab(false, false).create());
	
		// Filled before the listeners are added, so loading the initial criteria into the boxes
		// does not trigger modifyText.
		fillFilter();
	
		from.addModifyListener(this);
		to.addModifyListener(this);
		from.addFocusListener(numberHandler);
		from.addKeyListener(numberHandler);
		to.addFocusListener(numberHandler);
		to.addKeyListener(numberHandler);		
	}

	public void fillFilter() {
		// lock stays true until it is reset at the end; the null-criteria path clears it before
		// its early return.
		lock = true;
		if (getCriteria() == null) {
			if (isReadOnly())
				fNumberRO.setText(""); 
			else {
				from.setText("");
				to.setText("");
			}
			lock = false;
			return;
		}


		// The relation is tested as bit flags in the order BETWEEN, GREATER, LESS, EQUALS, and
		// only the first matching branch runs; a relation with none of these bits leaves the
		// widgets as they are.
		if ((getCriteria().getRelation() & Criteria.BETWEEN) > 0) {
			if (isReadOnly()) {
				// Read-only text for a range 10..20 with unit "m" is "od 10 do 20 m", and with
				// only a lower bound it is "od 10 m"; with neither bound the text is not changed.
				if (getCriteria().getRangeFrom() != null && getCriteria().getRangeTo() != null) 
					fNumberRO.setText("od " + getCriteria().getRangeFrom().toString() + 
							" do " + getCriteria().getRangeTo().toString() + 
							(getField().getUnitSymbol() != null ? " " + getField().getUnitSymbol(): ""));				
				else if (getCriteria().getRangeFrom() != null && getCriteria().getRangeTo() == null) 
					fNumberRO.setText("od " + getCriteria().getRangeFrom().toString() + 
							(getField().getUnitSymbol() != null ? " " + getField().getUnitSymbol(): ""));
				else if (getCriteria().getRangeFrom() == null && getCriteria().getRangeTo() != null)
					fNumberRO.setText("do " + getCriteria().getRangeTo().toString() +
							(getField().getUnitSymbol() != null ? " " + getField().getUnitSymbol(): ""));
			}
			else {
				// A null bound skips its box, which keeps whatever text it already held.
				if (getCriteria().getRangeFrom() != null) {
					MFormUtils.setText(from, getCriteria().getRangeFrom().toString());
				}
				if (getCriteria().getRangeTo() != null) {
					MFormUtils.setText(to, getCriteria().getRangeTo().toString());
				}
			}
		} else if ((getCriteria().getRelation() & Criteria.GREATER) > 0) {
			// GREATER puts its single value in the from box (or "od" text), and LESS puts it in
			// the to box.
			if (isReadOnly()) {
				if (getCriteria().getValue() != null)
					fNumberRO.setText("od " + getCriteria().getValue().toString() +
							(getField().getUnitSymbol() != null ? " " + getField().getUnitSymbol(): ""));
			} else if (getCriteria().getValue() != null) {
				MFormUtils.setText(from, getCriteria().getValue().toString());
			}
		} else if ((getCriteria().getRelation() & Criteria.LESS) > 0) {
			if (isReadOnly()) {
				if (getCriteria().getValue() != null)
					fNumberRO.setText("do " + getCriteria().getValue().toString() + 
							(getField().getUnitSymbol() != null ? " " + getField().getUnitSymbol(): ""));
			} else {
				if (getCriteria().getValue() != null) {
					MFormUtils.setText(to, getCriteria().getValue().toString());
				}
			}
		} else if ((getCriteria().getRelation() & Criteria.EQUALS) > 0) {
			if (isReadOnly()) {
				if (getCriteria().getValue() != null)
					fNumberRO.setText("równe " + getCriteria().getValue().toString() + 
							(getField().getUnitSymbol() != null ? " " + getField().getUnitSymbol(): ""));
			} else {
				// EQUALS writes the same value into both boxes, so a later update builds a between
				// criteria from identical bounds.
				if (getCriteria().getValue() != null) {
					MFormUtils.setText(from, getCriteria().getValue().toString());
				}
				if (getCriteria().getValue() != null) {
					MFormUtils.setText(to, getCriteria().getValue().toString());
				}				
			}
		}
		lock = false;
	}

	public void update() {
		// Returns while lock is set, so texts written by fillFilter do not replace the criteria
		// they came from.
		if (isReadOnly() || lock)
			return;
		// Always a between criteria, whether one or both boxes are filled; the filter counts as
		// empty only when both trimmed texts are blank.
		Criteria newCriteria = Criteria.between(getField().getName(), MFormUtils.getInteger(from), MFormUtils.getInteger(to));
		setCriteria(newCriteria);
		setEmpty("".equals(from.getText().trim()) && "".equals(to.getText().trim()));
	}

	// **********************************************************************
	// * ModifyListener implementation
	// **********************************************************************

	@Override
	public void modifyText(ModifyEvent e) {
		if (isReadOnly())
			return;
		// update runs before fireModifyEvent, so listeners already see the new criteria and empty
		// flag.
		update();
		fireModifyEvent();
	}

	@Override
	public String isValid() {
		// An empty bound means an open range, so parsing and comparing happen only when both boxes
		// have text.
		if (isReadOnly() || "".equals(from.getText().trim()) || "".equals(to.getText().trim()))
			return null;
		int fromInt;
		try {
			// Spaces and non-breaking spaces are removed before parsing, so "1 000" becomes 1000;
			// any other non-digit text, or a number outside the int range, returns the error
			// message.
			fromInt = Integer.parseInt(from.getText().replaceAll("[\\s\\u00A0]+",""));
		} catch (NumberFormatException e) {
			return "Pole \"od\" musi być liczbą";
		}
		int toInt; 
		try {
			toInt = Integer.parseInt(to.getText().replaceAll("[\\s\\u00A0]+",""));		
		} catch (NumberFormatException e) {
			return "Pole \"do\" musi być liczbą";
		}
		// For from "20" and to "5", 20 > 5 gives the error; equal bounds pass.
		if (fromInt > toInt) {
			return "Wartość pola \"od\" nie może być większa od pola \"do\"";
		}
		return null;
	}

}
