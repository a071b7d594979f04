/*
 * Edits only the result, result description and price of an event in a JFace title dialog. Values
 * passed to the setters before create() are pushed into the widgets by updateDialog while the area
 * is built. okPressed copies them back and closes the dialog. It does no validation, so OK always
 * closes. setReadOnly uses the widgets, so it must be called after create().
 */
package com.seldafen.platform3000.crm.core.dialogs;

import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.FocusHandler;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MPrice;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EventPropertiesDetailDialog extends TitleAreaDialog {

	private String resultDesc;
	private DictionaryValue result;
	private Price price;
	
	// resultDesc
	private Text fResultDesc;
	// result
	private Combo fResult;
	// price
	private MPrice fPrice;
	
	public EventPropertiesDetailDialog(Shell parent) {
		super(parent);
	}

	// Konfiguracja okna
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edycja oferty w zdarzeniu");
	}
	
	// Tworzenie interfejsu uzytkownika zwiazanego z aplikacja
	@Override
	protected Control createDialogArea(Composite parent) {

		GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
		gdLabel.widthHint = 80;

		GridData gdDesc = new GridData(GridData.FILL_BOTH);
		gdDesc.widthHint = 300;
		gdDesc.heightHint = 50;
		gdDesc.minimumHeight = 50;
		
		GridData gdData = new GridData(SWT.BEGINNING);
		gdData.widthHint = 150;
		
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite client = new Composite(dialogArea, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2, false));
		
		// rezultaty
		Label lResult = new Label(client, SWT.WRAP);
		lResult.setText("Rezultat:");
		lResult.setLayoutData(gdLabel);
		// Dictionary number 51 is repeated in okPressed, so both places should change together.
		fResult = MFormUtils.getToolkit().createDictionaryCombo(client, 51);
		fResult.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		// The combo gets a FocusHandler built from the shared toolkit's default background and
		// focus colors.
		fResult.addFocusListener(new FocusHandler(MFormUtils.getToolkit().getDefaultBackgroundColor(), 
				MFormUtils.getToolkit().getDefaultFocusColor()));
		Label lResultDesc = new Label(client, SWT.WRAP);
		lResultDesc.setText("Opis rezultatu:");
		// createFrom copies gdLabel, so each label gets its own GridData instance with the same
		// 80-pixel width hint.
		lResultDesc.setLayoutData(GridDataFactory.createFrom(gdLabel).create());
		fResultDesc = MFormUtils.getToolkit().createText(client, "", SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		fResultDesc.setLayoutData(gdDesc);

		// zdarzenie oferta
		Label lPrice = new Label(client, SWT.WRAP);
		lPrice.setText("Koszt:");
		lPrice.setLayoutData(GridDataFactory.createFrom(gdLabel).create());
		fPrice = new MPrice(client, Platform5000UI.getDefault().getCurrencyManagerService(), SWT.BORDER);
		fPrice.setLayoutData(gdData);
				
		client.layout(true);
		
		updateDialog();
		return client;
	}
	
	@Override
	public void create() {
		super.create();
		setTitle("Edycja oferty w zdarzeniu");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
		getShell().pack(true);
	}
	
	/**
	 * Writes only non-null fields into the widgets, so a widget for a null value keeps its initial
	 * state.
	 */
	private void updateDialog() {
		if (result != null) {
			MFormUtils.setDictionary(fResult, result);
		}
		if (resultDesc != null) {
			fResultDesc.setText(resultDesc);
		}
		if (price != null) {
			fPrice.setPrice(price);
		}
	}
	
	/**
	 * The OK button stays enabled here, so pressing OK still runs okPressed and copies back the
	 * values the disabled widgets show.
	 */
	public void setReadOnly(boolean readOnly) {
		fResultDesc.setEditable(!readOnly);
		fResult.setEnabled(!readOnly);
		fPrice.setEnabled(!readOnly);
	}
	
	@Override
	protected void okPressed() {
		// An empty description becomes null. The result and price are taken exactly as their
		// widgets return them, null included.
		resultDesc = null;
		if (fResultDesc.getText() != null 
				&& (!"".equals(fResultDesc.getText()))) {
			resultDesc = fResultDesc.getText();
		}

		result = MFormUtils.getDictionaryValue(fResult, 51);
		
		price = null;
		if (fPrice.getPrice() != null) {
			price = fPrice.getPrice();
		}
		
		// Reached after every field is updated, so the getters reflect the widgets once the dialog
		// closes with the OK return code.
		super.okPressed();
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public DictionaryValue getResult() {
		return result;
	}

	public void setResult(DictionaryValue result) {
		this.result = result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
	
}
