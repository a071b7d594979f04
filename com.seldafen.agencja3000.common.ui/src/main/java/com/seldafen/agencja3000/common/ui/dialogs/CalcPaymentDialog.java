/*
 * Calculates the fees for buying a property from an ownership type, a price and a commission
 * entered in a settings composite. The results appear as label/value rows in a two-column table.
 * The OK button is relabelled "Przelicz" and recalculates without closing, while a separate button
 * exports the table rows. Offer values set through the setters before the dialog area is built are
 * copied into the settings, and a first calculation is queued. The VAT rate comes from the agency
 * preference store on every calculation.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.agencja3000.common.ui.client.CaclPaymentSettingsComposite;
import com.seldafen.platform3000.model.CalcPayment;
import com.seldafen.platform3000.model.CalcPaymentOwnershipType;
import com.seldafen.platform3000.model.LabelValueItem;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;
import com.seldafen.platform3000.rcp.toolkit.ExcelExport;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.forms.RowStyleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class CalcPaymentDialog extends TitleAreaDialog {
	/**
	 * A custom button id, handled in buttonPressed; every other id goes to the TitleAreaDialog
	 * handling.
	 */
	private static final int EXPORT_BUTTON = 1025;
	private CaclPaymentSettingsComposite paymentSettings;
	private MTableViewer fResult;
	private Price selectedOfferPrice;
	private CalcPaymentOwnershipType selectedOfferCalcOwnershipType;
	/**
	 * The three preset fields are read only in createDialogArea, so their setters take effect only
	 * when called before the dialog is created.
	 */
	private Float selectedOfferCommision;
	
	public CalcPaymentDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle()|SWT.RESIZE);
	}
	
	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Kalkulator opłat");
	}
	
	public void create() {
		super.create();
		setTitle("Kalkulator opłat przy kupnie nieruchomości");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/calc_title.png"));
		// Packing after the title and image are set lets the shell fit its contents.
		getShell().pack(true);
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite body = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(body, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout());
		
		paymentSettings = new CaclPaymentSettingsComposite(client);
		fResult = new MTableViewer(client, SWT.BORDER | SWT.SINGLE);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 550;
		gd.heightHint = 180;
		fResult.setAllowSorting(false);
		fResult.getTable().setHeaderVisible(false);
		fResult.getTable().setLayoutData(gd);
		// An empty list gives the viewer input before the columns are bound.
		fResult.setInput(new ArrayList<LabelValueItem>());
		bindColumns();
		// Queues a reset of the input to an empty list, which runs on a later turn of the event
		// loop.
		setInput(null);
		
		// Any non-null preset is copied into the settings. The calculation is queued with
		// asyncExec, so it runs on a later turn of the event loop rather than inside
		// createDialogArea.
		if (getSelectedOfferPrice()!=null || getSelectedOfferCalcOwnershipType()!=null || getSelectedOfferCommision()!=null) {
			if (getSelectedOfferCalcOwnershipType()!=null) paymentSettings.setCalcOwnershipType(getSelectedOfferCalcOwnershipType());
			if (getSelectedOfferPrice()!=null) paymentSettings.setPrice(getSelectedOfferPrice());
			if (getSelectedOfferCommision()!=null) paymentSettings.setCommission(getSelectedOfferCommision());
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					calculateValues(); 
				}
			});
		}
		return client;
	}
	
	private void bindColumns() {
		fResult.bindColumn(new ObjectDataBinding<LabelValueItem>("Opis", SWT.NONE) {
			public Object getValue(LabelValueItem item) {
				return item.getLabel();
			}
		});
		
		fResult.bindColumn(new ObjectDataBinding<LabelValueItem>("Wartość", SWT.RIGHT) {
			public Object getValue(LabelValueItem item) {
				return item.getValue();
			}
		});
		
		fResult.getTable().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				if (e.widget instanceof Table) {
					Table t = (Table)e.widget;
					// The first column is fixed at 270 and the second takes the rest of the client
					// area. For a client width of 550 the second column gets 280.
					t.getColumn(0).setWidth(270);
					t.getColumn(1).setWidth(t.getClientArea().width - t.getColumn(0).getWidth());
				}
			}
		});
		
		FontData data = fResult.getControl().getFont().getFontData()[0];
		data.setStyle(SWT.BOLD);
		// The bold font is derived from the table's font and is disposed together with the table.
		final Font bold = new Font(null, data);
		fResult.getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				bold.dispose();
			}
		});
		
		fResult.setRowStyleProvider(new RowStyleAdapter() {
			public Font getFont(Object o, int column) {
				if (o instanceof LabelValueItem) {
					LabelValueItem v = (LabelValueItem) o;
					// Matching is case-insensitive, so a row labelled "Suma" or "SUMA" is shown
					// bold; all other rows keep the default font.
					if (v.getLabel().toLowerCase().equals("suma")) return bold;
				}
				return super.getFont(o, column);
			}
		});
	}
	private void setInput(final List<LabelValueItem> values) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				 // A null list becomes an empty one; in both cases the viewer is updated later on
				 // the UI thread.
				 if(values == null) 
					 fResult.setInput(new ArrayList<LabelValueItem>());
		        else
		             fResult.setInput(values);
			}
		});
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		Button b;
		b = createButton(parent, EXPORT_BUTTON, "Eksport do Excela",false);
		b.setToolTipText("Eksportuj dane do pliku Excel");
		// The default button; because okPressed is overridden, it recalculates and does not close
		// the dialog.
		createButton(parent, IDialogConstants.OK_ID, "Przelicz", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Zamknij", false);
	}
	
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
			case EXPORT_BUTTON: {
				exportValues();
				break;
			}
			default: {
				super.buttonPressed(buttonId);
				break;
			}
		}
	}
	
	private void exportValues() {
		new ExcelExport(fResult.exportData()).run();
	}
	
	private void calculateValues() {
		// Clears any message left from the previous run before validating again.
		setMessage(null, IMessageProvider.NONE);
		// sprawdzamy warunki poprawności parametrów przy liczeniu opłat
		String s = paymentSettings.isValid();
		// A null or empty string means the settings are valid; otherwise the text is shown as
		// information and the table is left unchanged.
		if (s!=null && !"".equals(s)) {
			setMessage(s, IMessageProvider.INFORMATION);
			return;
		}
		double vat = 0.0;
		try{
			// Any exception while reading the rate shows an asynchronous error and stops, leaving
			// the table unchanged.
			vat = Platform5000UI.getDefault().getAgencyPreferenceStore().getDouble("vat");
		} catch (Exception ex) {
			ex.printStackTrace();
			new ErrorMessage("Brak ustawionej stawki VAT w preferencjach agencji!").showAssync();
			return;
		}
		
		try {
			// The rows come from CalcPayment built with a first argument of 0, the current
			// settings and the VAT rate. Any exception clears the table and shows an error message
			// instead.
			fResult.setInput(new CalcPayment(
					0,
					paymentSettings.getCalcOwnershipType(), 
					paymentSettings.getPrice(), 
					paymentSettings.getPriceInDefaultCurrency(), 
					paymentSettings.getCommission(),
					vat).getValues());
					
			fResult.refresh();
		} catch (Exception e) {
			e.printStackTrace();
			fResult.setInput(new ArrayList<LabelValueItem>());
			setMessage("Nie udało się obliczyć opłat dla podanych ustawień.", IMessageProvider.ERROR);
		}
		
	}

	protected void okPressed() {
		// Recalculating is all that OK does here; only Cancel ("Zamknij") closes the dialog.
		calculateValues();
	}

	/**
	 * @return the selectedOfferPrice
	 */
	public Price getSelectedOfferPrice() {
		return selectedOfferPrice;
	}

	/**
	 * @param selectedOfferPrice the selectedOfferPrice to set
	 */
	public void setSelectedOfferPrice(Price selectedOfferPrice) {
		this.selectedOfferPrice = selectedOfferPrice;
	}

	/**
	 * @return the selectedOfferCalcOwnershipType
	 */
	public CalcPaymentOwnershipType getSelectedOfferCalcOwnershipType() {
		return selectedOfferCalcOwnershipType;
	}

	/**
	 * @param selectedOfferCalcPaymentType the selectedOfferCalcOwnershipType to set
	 */
	public void setSelectedOfferCalcOwnershipType(
			CalcPaymentOwnershipType selectedOfferCalcPaymentType) {
		this.selectedOfferCalcOwnershipType = selectedOfferCalcPaymentType;
	}

	/**
	 * @return the selectedOfferCommision
	 */
	public Float getSelectedOfferCommision() {
		return selectedOfferCommision;
	}

	/**
	 * @param selectedOfferProvision the selectedOfferCommision to set
	 */
	public void setSelectedOfferCommision(Float selectedOfferProvision) {
		this.selectedOfferCommision = selectedOfferProvision;
	}
	
}
