/*
 * A composite price editor: a right-aligned number text box and a read-only combo of currency
 * symbols taken from an ICurrencyManager. The combo is filled once during construction and
 * preselects the manager's default currency. setPrice formats a Price into the two controls.
 * getPrice parses the text with the default locale's NumberFormat and asks the manager to build a
 * Price from that number and the selected symbol. The text box is the only tab stop, and modify
 * listeners added here are attached to both controls.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class MPrice extends Composite {
	private Price price = null;
	private ICurrencyManager currencyManager = null;

	private Text fValue = null;
	private Combo fCurrency = null;
	private NumberOnlyHandler numberHandler = new NumberOnlyHandler();
	private int controlstyle = SWT.NONE;
	/**
	 * One handler instance serves both the text and the combo.
	 */
	private FocusHandler focusHandler = new FocusHandler(MFormUtils.getToolkit()
			.getDefaultBackgroundColor(),
			MFormUtils.getToolkit().getDefaultFocusColor());

	public MPrice(Composite parent, ICurrencyManager cmgr, int style) {
		// The style argument reaches only the value text, combined with SWT.RIGHT.
		super(parent, SWT.NONE);
		currencyManager = cmgr;
		controlstyle = style;
		createControls();
	}

	protected void createControls() {
		GridLayout gl = new GridLayout(2, false);
		gl.marginRight = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginTop = 1;
		gl.marginLeft = 1;
		gl.marginBottom = 1;
		setLayout(gl);

		fValue = MFormUtils.getToolkit().createText(this, "",
				SWT.RIGHT | controlstyle);
		fCurrency = new Combo(this, SWT.READ_ONLY);

		// The GC exists only to read the font metrics and is disposed right after.
		GC gc = new GC(this);
		gc.setFont(getFont());
		gc.getFontMetrics();
		// Minimum widths are 5 average characters for the currency combo and 10 for the value, in
		// the composite's current font.
		int cWidth = Dialog.convertWidthInCharsToPixels(gc
				.getFontMetrics(), 5);
		int vWidth = Dialog.convertWidthInCharsToPixels(gc
				.getFontMetrics(), 10);
		gc.dispose();

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.minimumWidth = vWidth;
		fValue.setLayoutData(gd);
		gd = new GridData();
		gd.minimumWidth = cWidth;
		fCurrency.setLayoutData(gd);

		fValue.addFocusListener(numberHandler);
		fValue.addKeyListener(numberHandler);

		fValue.addFocusListener(focusHandler);
		fCurrency.addFocusListener(focusHandler);

		setTabList(new Control[] { fValue });
		// This is the only call, so a manager set later through setCurrencyManager does not refill
		// the combo.
		fillCurrency();
	}

	private void fillCurrency() {
		// Without a manager the combo stays empty, and fillPrice then shows nothing.
		if (fCurrency == null || currencyManager == null)
			return;
		Collection<Currency> currency = currencyManager.getAll();
		String[] symbols = new String[currency.size()];

		int i = 0;
		for (Iterator<Currency> iter = currency.iterator(); iter.hasNext();) {
			Currency c = iter.next();
			symbols[i++] = c.getSymbol();
		}

		fCurrency.setItems(symbols);
		fCurrency.setText(currencyManager.getDefault().getSymbol());
	}

	private void fillPrice() {
		if (price == null)
			return;

		// A price set while the combo has no items is stored but not shown.
		if (fCurrency == null || fCurrency.getItemCount() <= 0)
			return;
			
		NumberFormat nf = NumberFormat.getInstance();
	
		// Up to two decimals, trailing zeros dropped, grouping on; in an English locale 1234.5
		// shows as "1,234.5" and 12 as "12".
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);
		nf.setGroupingUsed(true);
		
		float val = price.getValue();
		Currency c = price.getCurrency();
		
		fValue.setText(nf.format(val));
		fCurrency.setText(c.getSymbol());
	}

	public ICurrencyManager getCurrencyManager() {
		return currencyManager;
	}

	public void setCurrencyManager(ICurrencyManager currencyManager) {
		// Only stores the manager; the combo keeps the symbols it already has.
		this.currencyManager = currencyManager;
	}

	public Price getPrice() {
		// An empty text gives null; whitespace-only text goes on to the parser.
		if  ("".equals(fValue.getText())) {
			price = null;
			return price;
		}
		
		NumberFormat nf = NumberFormat.getInstance();
		try {
			// NumberFormat.parse reads the leading number and ignores what follows, so "12abc"
			// gives 12; the grouping separators written by fillPrice are accepted in the same
			// locale.
			Float value = nf.parse( fValue.getText() ).floatValue();
			price = currencyManager.getPrice(value, fCurrency.getText());
		} catch (ParseException e) {
			e.printStackTrace();
			// Text that does not begin with a number yields null after the stack trace is printed.
			price = null;
		}
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
		if (this.price != null)
			fillPrice();
		else { 
			// Only the value is cleared; the combo keeps its current symbol.
			fValue.setText(""); 
			
		}
	}

	public void addModifyListener(ModifyListener listener) {
		// The same listener receives modify events from both controls.
		fCurrency.addModifyListener(listener);
		fValue.addModifyListener(listener);
	}
	
	public void removeModifyListener(ModifyListener listener) {
		fCurrency.removeModifyListener(listener);
		fValue.removeModifyListener(listener);
	}

  public Combo getFCurrency() {
    return fCurrency;
  }

  public Text getFValue() {
    return fValue;
  }
  
  
  @Override
  public boolean getEnabled() {
    return super.getEnabled();
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    // Both children are set explicitly as well as the composite itself.
    fCurrency.setEnabled(enabled);
    fValue.setEnabled(enabled);
    super.setEnabled(enabled);
  }
  
}
