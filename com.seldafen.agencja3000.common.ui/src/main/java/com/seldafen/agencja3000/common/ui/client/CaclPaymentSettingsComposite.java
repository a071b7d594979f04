/*
 * Builds an SWT form for one payment calculation: an ownership-type combo, a price field with a
 * currency combo, and an agency commission percentage. The setters only change what the widgets
 * show. isValid reads the widgets back, records the parsed ownership type, price, converted price
 * and commission in fields, and returns the first error message it meets. The getters return those
 * recorded values, so they reflect the form only after the latest isValid call. The commission
 * field starts from the value kept in the user preference store, and each successful parse writes
 * the new value back to that store.
 */
package com.seldafen.agencja3000.common.ui.client;

import com.seldafen.platform3000.model.CalcPaymentOwnershipType;
import com.seldafen.platform3000.model.CalcPaymentOwnershipTypeList;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.NumberOnlyHandler;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CaclPaymentSettingsComposite extends Composite {

	/**
	 * Taken from the platform in createControls; isValid uses it to look up the chosen currency
	 * and to convert the price.
	 */
	private ICurrencyManager cms;

	/**
	 * Used when the platform is offline: it is the only currency offered and also the conversion
	 * target.
	 */
	private Currency offlineCurrency = new Currency("PLN", 1.00f);
	
	private Combo fOwnershipType;
	private Text fPrice;
	private Combo fCurrency;
	private Text fCommission;
	/**
	 * The same default-locale format both displays and parses the price and commission text.
	 */
	private NumberFormat nf = NumberFormat.getInstance(Platform5000UI.getDefaultLocale());
	private KeyListener numberOnlyHandler = new NumberOnlyHandler();

	/**
	 * Filled by isValid and reset at its start, so each stays null or 0.0 when validation stops
	 * before reaching it.
	 */
	private CalcPaymentOwnershipType calcOwnershipType;
	private Price price;
	private Price priceInDefaultCurrency;
	/**
	 * Holds the stored preference value until the first isValid call replaces it.
	 */
	private double commission; 
	
	/**
	 * @param parent the parent composite
	 */
	public CaclPaymentSettingsComposite(Composite parent) {
		super(parent, SWT.NONE);
		createControls();
	}
	
	private void createControls() {
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setLayout(new GridLayout(2, false));
	
		Label l = new Label(this, SWT.NONE);
		l.setText("Forma w\u0142asno\u015bci:"); 
		
		// Items follow the order of CalcPaymentOwnershipTypeList.ALL and index 0 is preselected;
		// isValid maps the text back to a type by title.
		fOwnershipType = MFormUtils.getToolkit().createCombo(this, SWT.READ_ONLY);
		for (int i=0; i<CalcPaymentOwnershipTypeList.ALL.length; i++)
			fOwnershipType.add(CalcPaymentOwnershipTypeList.ALL[i].getTitle());
		fOwnershipType.select(0);
		fOwnershipType.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
				.create());
		
		final Composite field = new Composite(this, SWT.NONE);
		field.setLayout(GridLayoutFactory.fillDefaults().numColumns(7).create());
		field.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
		l = new Label(field, SWT.WRAP);
		l.setText("Cena:");
		fPrice = MFormUtils.getToolkit().createText(field, "", SWT.BORDER | SWT.RIGHT | SWT.SINGLE | SWT.MULTI);
		fPrice.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		fPrice.setTextLimit(15);
		fPrice.addKeyListener(numberOnlyHandler);
		// The cast succeeds only if NumberOnlyHandler also implements FocusListener; otherwise it
		// throws ClassCastException.
		fPrice.addFocusListener((FocusListener)numberOnlyHandler);

		l = new Label(field, SWT.NONE);
		l.setText("Waluta: ");
		fCurrency = MFormUtils.getToolkit().createCombo(field, SWT.READ_ONLY);
		
		cms = Platform5000UI.getDefault().getCurrencyManagerService();
		// When offline, the combo holds only the fixed offline currency and the currency manager
		// is not asked for its list.
		if(!Platform5000UI.getDefault().isOffline()) {
			Collection<Currency> c = cms.getAll();
			for(Iterator<Currency> it = c.iterator(); it.hasNext(); ) {
				Currency cr = it.next();
				fCurrency.add(cr.getSymbol());
			}
			
			fCurrency.setText(cms.getDefault().getSymbol());
		} else {
			fCurrency.add(offlineCurrency.getSymbol());
			fCurrency.setText(offlineCurrency.getSymbol());
		} 
		
		// Commission 
		try {
		commission = Platform5000UI.getDefault()
				.getUserPreferenceStore()
				.getDouble("com.seldafen.rcp.calc.last.commission");
		} catch ( Exception  ex) {
			ex.printStackTrace();
		}
		
		l = new Label(field, SWT.WRAP);
		l.setText("Prowizja agencji:");

		fCommission = MFormUtils
				.getToolkit()
				.createText(field, nf.format(commission).replace(".", ","),
						SWT.BORDER | SWT.RIGHT | SWT.SINGLE);
		
		fCommission.setTextLimit(5);
		fCommission.addKeyListener(numberOnlyHandler);

		l = new Label(field, SWT.WRAP);
		l.setText(" %");
	}
	
	/**
	 * @return the price
	 */
	public Price getPrice() {
		return price;
	}

	/**
	 * @param p the price to show in the form
	 */
	public void setPrice(Price p) {
		// The value is rounded before formatting, so 1234.6 is shown as 1235 and the fraction is
		// lost.
		fPrice.setText(nf.format(Math.round(p.getValue())));
		if(Platform5000UI.getDefault().isOffline()) fCurrency.setText(offlineCurrency.getSymbol());
		else fCurrency.setText(p.getCurrency().getSymbol());
	}
	
	/**
	 * sets focus to the first field
	 * @see org.eclipse.swt.widgets.Control#setFocus()
	 */
	public boolean setFocus() {
			fPrice.setFocus();
		return super.setFocus();
	}
	
	/**
	 * @param commision
	 *            the commision to set
	 *            
	 */
	
	public void setCommission(double commision) {
		
		// Zero or a negative value leaves the field showing its previous text.
		if (commision <= 0.0) return;
		
		fCommission.setText(nf.format(commision).replace(".", ","));
	}
	
	/**
	 * @return the commision
	 */
	public double getCommission() {
		return commission;
	}
	
	/**
	 * @return the priceInDefaultCurrency
	 */
	public Price getPriceInDefaultCurrency() {
		return priceInDefaultCurrency;
	}
	
	/**
	 * @param calcOwnershipType
	 *            the calcOwnershipType to set
	 */
	public void setCalcOwnershipType(CalcPaymentOwnershipType calcOwnershipType) {
		// Only the widget changes; getCalcOwnershipType reports the type after the next isValid.
		fOwnershipType.setText(calcOwnershipType.getTitle());
	}

	/**
	 * @return the calcOwnershipType
	 */
	public CalcPaymentOwnershipType getCalcOwnershipType() {
		return calcOwnershipType;
	}
	
	/**
	*	@return null if form is valid or error message if not
	*/
	public String isValid() {
		// Earlier results are cleared so a failed validation cannot leave stale values behind.
		calcOwnershipType = null;
		price = null;
		priceInDefaultCurrency = null;
		commission = 0.0;
		
		if(fOwnershipType.getSelectionIndex() < 0) 
			return "Nie wybrano formy w\u0142asno\u015bci!";
		// If several types share a title, the first one in ALL wins.
		for(int i = 0; i < CalcPaymentOwnershipTypeList.ALL.length; i ++) {
			if(CalcPaymentOwnershipTypeList.ALL[i].getTitle().equals(fOwnershipType.getText())) {
				calcOwnershipType = CalcPaymentOwnershipTypeList.ALL[i];
				break;
			}
		}
		if(calcOwnershipType == null) 
			return "Nie wybrano formy w\u0142asno\u015bci!";
		
		if(fPrice.getText() == null || "".equals(fPrice.getText())) 
			return "Nie wpisano ceny!";
		
		if(fCurrency.getText() == null || "".equals(fCurrency.getText())) 
			return "Nie wybrano waluty!";
		try {
			// A parse or conversion failure lands in the catch below; price can already be set
			// while priceInDefaultCurrency stays null.
			float priceValue = nf.parse(fPrice.getText()).floatValue();
			if(Platform5000UI.getDefault().isOffline()) {
				price = new Price(priceValue, offlineCurrency);
				priceInDefaultCurrency = cms.convert(price, offlineCurrency);
			} else {
				price = new Price(priceValue, cms.getCurrency(fCurrency.getText()));
				priceInDefaultCurrency = cms.convert(price, cms.getDefault());
			}
		} catch(Exception e) {
			e.printStackTrace();
			return "Wpisano nieprawid\u0142ow\u0105 cen\u0119!";
		}
		// An empty commission still counts as valid, with commission left at 0.0 and the
		// preference store unchanged.
		if(fCommission.getText() == null || "".equals(fCommission.getText())) return null;
		
		try {
			// The value is stored in the preferences only after it parses successfully.
			commission = nf.parse(fCommission.getText()).doubleValue();
			
			// store last commission value to preference store 
			Platform5000UI
					.getDefault()
					.getUserPreferenceStore()
					.setValue("com.seldafen.rcp.calc.last.commission",
							commission);
		} catch(Exception e) {
			e.printStackTrace();
			return "Wpisano nieprawid\u0142ow\u0105 prowizj\u0119 agencji!";
		}	
		
		return null;
	}

}
