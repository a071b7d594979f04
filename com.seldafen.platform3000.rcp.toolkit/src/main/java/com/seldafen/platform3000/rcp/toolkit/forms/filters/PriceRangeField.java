/*
 * Filters a price field by a range, edited in two MPrice widgets for the lower and upper bound, or
 * shown as one text line when read-only. createFilter builds the widgets, giving the editable ones
 * a currency manager service, and calls fillFilter to load the current criteria. Edits then reach
 * modifyText, which rebuilds a between criteria in update and fires a modify event. The lock flag
 * set during fillFilter makes modifyText ignore changes the form makes itself. isValid rejects a
 * lower bound greater than the upper one.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MPrice;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Filtr cen, z zmieniających się waluta. Zakres od ->do, cena większa i cena
 * mniejsza
 * 
 */
public class PriceRangeField extends FilterFieldBase implements ModifyListener {
	/** blokada, aby ustawienie formularza na podstawie kryteriodw nie zadzialalo */
	private boolean lock = false;
	
	/** pole z ceną od */
	private MPrice from;

	/** pole z ceną do */
	private MPrice to;

	/** serwis zarządzający walutami */
	private ICurrencyManager cms;

	/** styl */
	private int style;
	
	/**Wyświetlanie tekstu jeżeli pole tylko do odczytu*/
	private MReadOnlyValue fPriceRO;	
	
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
	public PriceRangeField(Composite parent, Field field, int style) {
		super(parent, field, style);
		// style is kept here because createFilter passes it on to each MPrice.
		this.style = style;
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
	public PriceRangeField(Composite parent, Field field, int style, boolean readOnly) {
		super(parent, field, style, readOnly);
		this.style = style;
	}

	@Override
	protected void createFilter(Composite parent) {		
		// Read-only mode creates only the display value, and cms, from and to stay null; update,
		// modifyText and isValid check isReadOnly first.
		if (isReadOnly()) {
			fPriceRO = new MReadOnlyValue(parent);
			fillFilter();
			return;
		}
		
		// The currency manager is fetched only for the editable widgets, and both widgets get the
		// same instance.
		cms = Platform5000UI.getDefault().getCurrencyManagerService();

		int cols = 5;

		parent.setLayout(new GridLayout(cols, false));

		Label label = new Label(parent, SWT.NONE);
		label.setText("od ");

		from = new MPrice(parent, cms, style);
		from.setLayoutData(GridDataFactory.fillDefaults().hint(70, -1).grab(true, false).create());
		
		label = new Label(parent, SWT.NONE);
		label.setText(" do ");

		to = new MPrice(parent, cms, style);
		to.setLayoutData(GridDataFactory.fillDefaults().hint(80, -1).grab(true, false).create());

		// The unit label is added only when the field has a unit; without one, the row ends after
		// the to widget.
		if (getField().getUnitSymbol() != null) {
			label = new Label(parent, SWT.NONE);
			label.setText(getField().getUnitSymbol() == null ? "  " : getField().getUnitSymbol());
			label.setLayoutData(GridDataFactory.fillDefaults().hint(16, -1).grab(false, false).create());
		}
		
		// Called before the modify listeners are added, so the initial load does not reach update.
		fillFilter();

		from.addModifyListener(this);
		to.addModifyListener(this);		
	}

	public void fillFilter() {
		lock = true;
		
		if (getCriteria() == null) {
			if (isReadOnly()) 
				fPriceRO.setText(""); 			
			else {
				from.setPrice(null);
				to.setPrice(null);
			}
			lock = false;
			return;
		}

		// The flags are tested in the order BETWEEN, GREATER, LESS. There is no EQUALS case, so
		// any other relation leaves the widgets unchanged. Bounds and single values are cast to
		// Price.
		if ((getCriteria().getRelation() & Criteria.BETWEEN) > 0) {
			Price priceFrom = (Price) getCriteria().getRangeFrom();
			Price priceTo = (Price) getCriteria().getRangeTo();
			
			if (isReadOnly()) {
				// Read-only range text appears only when both bounds exist; a half-open range
				// shows empty text.
				if (priceFrom != null && priceTo != null) 
					fPriceRO.setText("od " + priceFrom.toString() + " do " + priceTo.toString());				
				else
					fPriceRO.setText("");
			}
			else {
				// The bounds go to setPrice as they are, null included.
				from.setPrice(priceFrom);
				to.setPrice(priceTo);
			}
		} else if ((getCriteria().getRelation() & Criteria.GREATER) > 0) {			
			Price price = (Price) getCriteria().getValue();
			
			if (isReadOnly()) {
				if (price != null)
					fPriceRO.setText("od " + price.toString());
				else 
					fPriceRO.setText("");				
			}
			else
				from.setPrice(price);
		} else if ((getCriteria().getRelation() & Criteria.LESS) > 0) {			
			Price price = (Price) getCriteria().getValue();
			
			if (isReadOnly()) {
				if (price != null)
					fPriceRO.setText("do " + price.toString());
				else 
					fPriceRO.setText("");				
			}
			else
				to.setPrice((Price) getCriteria().getValue());
		}
		lock = false;
	}

	public void update() {
		if (isReadOnly())
			return;
		// Both prices go into one between criteria; the filter counts as empty only when neither
		// widget holds a price.
		Criteria newCriteria = Criteria.between(getField().getName(), from.getPrice(), to.getPrice());
		setCriteria(newCriteria);
		setEmpty(from.getPrice() == null && to.getPrice() == null);
	}

	// **********************************************************************
	// * ModifyListener implementation
	// **********************************************************************
	public void modifyText(ModifyEvent e) {
		// lock is checked here rather than in update, so while fillFilter runs, neither update nor
		// fireModifyEvent is reached.
		if (isReadOnly() || lock)
			return;
		update();
		fireModifyEvent();
	}

	@Override
	public String isValid() {
		if (isReadOnly())
			return null;
		// A missing bound means an open range, which is always valid.
		if (from.getPrice() == null || to.getPrice() == null)
			return null;
		// Compares the two getValue results as Float: 150.0 against 99.9 compares positive and
		// gives the error, while equal values pass.
		if (new Float(from.getPrice().getValue()).compareTo(new Float(to.getPrice().getValue())) > 0) {			
			return "Wartość pola \"od\" nie może być większa od pola \"do\"";
		}
		return null;
	}


}
