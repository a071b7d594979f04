/*
 * Shows the current exchange rates next to a small converter between currencies. The rates group
 * lists every currency except the default one, with the date of the last update and a source link.
 * The converter group has an amount field and a target-currency combo; any change to either calls
 * convert, which writes the converted price into a read-only bold text. A default price and a
 * default target symbol can be set before the dialog area is built.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MLink;
import com.seldafen.platform3000.rcp.toolkit.forms.MPrice;

import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CurrenciesDialog extends TitleAreaDialog {
	
	/**
	 * Set in createDialogArea and used again by every convert call.
	 */
	private ICurrencyManager cms; 
	/**
	 * createDialogArea reassigns this from cms.getAll(), replacing any collection passed earlier
	 * to setCurrencies.
	 */
	private Collection<Currency> currencies;
	private MPrice fPrice;
	private Combo fCurrency;
	private Text fResult;
	private Price defaultPrice;
	/**
	 * Used as the combo text unless a default price makes the loop in createDialogArea choose
	 * another symbol.
	 */
	private String defaultConvertCurrencySymbol = "EUR";
	
	public CurrenciesDialog(Shell shell) {
		super(shell);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Przelicznik walut");
	}
	
	protected Control createDialogArea(Composite parent) {
		cms = Platform5000UI.getDefault().getCurrencyManagerService();
		currencies = cms.getAll();
		
		Label label1 = null, label2=null;
		GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
		gdLabel.widthHint = 40;
		GridData gdPrice = new GridData();
		gdPrice = new GridData(GridData.FILL_HORIZONTAL);
		gdPrice.widthHint = 150;
		
		
		Composite body = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(body, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2, false));
		
		/**
		 * Tabelka sredniego kursu
		 */
		Group group1 = new Group(client, SWT.FLAT);
		// With no update date, the group falls back to the generic "Aktualny kurs" title.
		if (cms.getLastUpdateDate() != null)
			group1.setText("Kurs z dnia " + DatePreference.getDefault().getDate(cms.getLastUpdateDate()));
		else 
			group1.setText("Aktualny kurs");
		group1.setLayoutData(new GridData(GridData.FILL_BOTH));
		group1.setLayout(new GridLayout(2, false));
		
		for (Currency currency : getCurrencies()) {
			// The default currency is skipped; each other currency adds one row holding its symbol
			// and its exchange value.
			if (currency.equals(cms.getDefault()))
					continue;
			
			label1 = new Label(group1, SWT.LEFT);
			label1.setText(currency.getSymbol());
			label1.setLayoutData(gdLabel);
			
			label2 = new Label(group1, SWT.RIGHT);
			label2.setText(currency.getExchange() + "");
			label2.setLayoutData(gdLabel);
		}
		
		// Two empty labels fill one row of the two-column grid, leaving a blank line before the
		// source.
		new Label(group1, SWT.NONE);
		new Label(group1, SWT.NONE);
		label1 = new Label(group1, SWT.WRAP);
		label1.setText("Źródło:");
		GridData gd = GridDataFactory.fillDefaults().span(2, 1).create();
		label1.setLayoutData(gd);
		
		label1 = new Label(group1, SWT.WRAP);
		label1.setText("NBP");
		MLink link = new MLink(group1, SWT.WRAP);
		link.setToolTipText("Kliknij, aby przejść do strony Narodowego Banku Polskiego");
		link.setLabel("http://www.nbp.pl/");
		link.setUrl("http://www.nbp.pl/");
		
		/**
		 * Przelicznik
		 */
		Group group2 = new Group(client, SWT.FLAT);
		group2.setText("Przelicznik");
		group2.setLayoutData(new GridData(GridData.FILL_BOTH));
		group2.setLayout(new GridLayout(2, false));
		
		
		label1 = new Label(group2, SWT.LEFT);
		label1.setText("Kwotę:");
		
		fPrice = new MPrice(group2, cms, SWT.BORDER);
		// Without a default price, the amount starts at 100 in the default currency.
		if (getDefaultPrice() != null)
			fPrice.setPrice(getDefaultPrice());
		else fPrice.setPrice(new  Price(100.0f, cms.getDefault()));
		fPrice.setLayoutData(gdPrice);
		fPrice.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				convert();				
			}
		});
		
		label1 = new Label(group2, SWT.LEFT);
		label1.setText("Przelicz na:");
		
		fCurrency = MFormUtils.getToolkit().createCombo(group2, SWT.READ_ONLY);
		String convertSymbol = getDefaultConvertCurrencySymbol();
		boolean convertSymbolSelected = false;
		for (Currency currency : currencies) {
			fCurrency.add(currency.getSymbol());
			// With a default price, the first currency whose symbol differs from the price's
			// currency becomes the target. For example, a price in PLN with currencies PLN, EUR
			// and USD selects EUR. Without a default price, defaultConvertCurrencySymbol is kept.
			if (getDefaultPrice() != null && !convertSymbolSelected && !currency.getSymbol().equals(getDefaultPrice().getCurrency().getSymbol())) {
				convertSymbol = currency.getSymbol();
				convertSymbolSelected = true;
			}
		}
		fCurrency.setText(convertSymbol);
		fCurrency.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				convert();
			}
		});
		new Label(group2, SWT.NONE);
		new Label(group2, SWT.NONE);
		
		fResult = new Text(group2, SWT.FLAT | SWT.RIGHT);
		fResult.setText("");
		fResult.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true,  false).create());
		fResult.setEditable(false);
		
		// The bold font reuses the result's font name and height, and it is disposed when the
		// result text is disposed.
		FontData defaultFont = fResult.getFont().getFontData()[0];
		FontData fontData = new FontData(defaultFont.getName(), defaultFont.getHeight(), SWT.BOLD);
		final Font font = new Font(Display.getDefault(), fontData);
		fResult.setFont(font);
		fResult.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		
		client.layout(true);
		// Fills the result once at start-up, because the modify listeners run only on later
		// changes.
		convert();
		
		return client;
		
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		Button b;
		// Close is the only button; it is the default button and takes focus.
		b = createButton(parent, IDialogConstants.CANCEL_ID, "&Zamknij",true);
		b.setFocus();
	}
	
	public void create() {
		super.create();
		setTitle("Przelicznik walut");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/calc_title.png"));
		getShell().pack(true);
	}


	private void convert() {
		fResult.setText("");
		// Looks up the target currency by the combo text and converts the current amount through
		// the manager. The result text is cleared first, so it stays empty if the conversion
		// throws.
		Currency currency = cms.getCurrency(fCurrency.getText());
		Price price = cms.convert(fPrice.getPrice(), currency);
		fResult.setText(price.toString());
	}

	public String getDefaultConvertCurrencySymbol() {
		return defaultConvertCurrencySymbol;
	}

	public void setDefaultConvertCurrencySymbol(
			String converterDefaultConvertCurrency) {
		this.defaultConvertCurrencySymbol = converterDefaultConvertCurrency;
	}

	public void setCurrencies(Collection<Currency> currencies) {
		this.currencies = currencies;
	}

	public Collection<Currency> getCurrencies() {
		return currencies;
	}

	public Price getDefaultPrice() {
		return defaultPrice;
	}

	public void setDefaultPrice(Price defaultPrice) {
		this.defaultPrice = defaultPrice;
	}

	
}
