/*
 * Shows a dialog that lets the user choose whether offers go to the internet and to the internal
 * offer exchange, with one tri-state MCheckBox per export account and per offer bank flow. With a
 * property, every checkbox is two-state and starts from the property's flags or from the passed
 * settings. Without one, checkboxes may stay unset, which edits preset settings for many offers.
 * createDialogArea builds every control and records which panels are enabled. okPressed, which
 * needs those controls, copies the values into the two Boolean fields and into the caller's
 * PropertyExportSettings object.
 */
package com.seldafen.agencja3000.core.pro.dialogs;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.OfferBankFlow;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IExportDestinationType;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.offerbank.agencja3000.OfferBankMLSAgencja3000;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MCheckBox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Okno dialogowe wyboru kont eksportowych oraz obszaru wymiany do których ma być eksportowana oferta.<br/>
 * Okno dialogowe może zwrócić null dla ustawień które nie zostały ustawione lub nie mogą być zmieniane.
 */
public class PropertyExportSettingsDialog extends TitleAreaDialog {
	/**
	 * When null, the dialog edits preset settings: the title, the labels, whether checkboxes
	 * accept null, and whether permissions are checked all depend on this.
	 */
	private Property property;
	/**
	 * Read for the starting value of each account and flow checkbox, and written in okPressed, so
	 * the caller's object itself receives the choices.
	 */
	private PropertyExportSettings settings;
	/**
	 * Assigned only in okPressed, and null when its checkbox was disabled for lack of rights.
	 */
	private Boolean sendToInternet;
	private Boolean exportToOffferBank;
	private MCheckBox sendToInternetCheckBox;
	private MCheckBox exportToOfferBankCheckBox;
	/**
	 * okPressed checks whether this panel is enabled to decide whether to save the account
	 * choices.
	 */
	private Composite exportClient;
	private Composite offerBankClient;

	/**
	 * Keyed by export account id; filled by createExportAccountSettings and walked in okPressed in
	 * hash order, not display order.
	 */
	private Map<Integer, MCheckBox> exportAccountCheckBoxList = new HashMap<Integer, MCheckBox>();
	private Map<Integer, MCheckBox> offerBankFlowCheckBoxList = new HashMap<Integer, MCheckBox>();

	public PropertyExportSettingsDialog(Shell parentShell, Property property, PropertyExportSettings settings) {
		super(parentShell);
		this.property = property;
		this.settings = settings;
	}

	/**
	 * Leaves property null, so every checkbox allows an unset value and no permission check is
	 * done.
	 */
	public PropertyExportSettingsDialog(Shell parentShell, PropertyExportSettings settings) {
		super(parentShell);
		this.settings = settings; // predefined ustawienia
	}
	/**
	 * Czy wystawić na stronę www. Jeśli dla danego property nie można zmieniać tego ustawienia zwracane jest null.
	 */
	public Boolean getSendToInternet() { return sendToInternet; }
	/**
	 * Czy udostępnić w wymianie ofert. Jeśli dla danego property nie można zmieniać tego ustawienia zwracane jest null.
	 */
	public Boolean getExportToOffferBank() { return exportToOffferBank; }

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Zaawansowane ustawienia eksportu");
	}
	@Override
	public void create() {
		super.create();
		// With a property the title names its secondary id ("...eksportu oferty X do
		// internetu..."); without one it says "ofert".
		setTitle("Zaawansowane ustawienia eksportu "+(property == null ? "ofert" : "oferty "+property.getSecondaryId())+" do internetu oraz w systemie wymiany");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/export_title.png"));
		// Packs after the title and image are set so the shell is sized to fit them.
		getShell().pack();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialog = (Composite) super.createDialogArea(parent);

		Composite client = new Composite(dialog, SWT.NONE);
		// Four columns form two halves, and each heading and scroll panel spans two: export
		// settings on the left, offer exchange on the right.
		client.setLayout(GridLayoutFactory.fillDefaults().margins(5,5).numColumns(4).spacing(5, 5).create());

		Label label = null;
		label = new Label(client, SWT.NONE);
		label.setText("Ustawienia eksportu do internetu"+(property == null ? " (zapisywane tylko ustawione wartości)" : ""));
		GridDataFactory.fillDefaults().span(2, 1).applyTo(label);
		label = new Label(client, SWT.NONE);
		label.setText("Ustawienia wymiany ofert"+(property == null ? " (zapisywane tylko ustawione wartości)" : ""));
		GridDataFactory.fillDefaults().span(2, 1).applyTo(label);

		new Label(client, SWT.WRAP).setText("Wyślij do internetu:");
		this.sendToInternetCheckBox = new MCheckBox(client, SWT.NONE);
		// For a property the box shows its current flag as true or false; otherwise the user may
		// leave it unset.
		if (property != null) {
			sendToInternetCheckBox.setAllowNull(false);
			sendToInternetCheckBox.setValue(property.isSendToInternet());
		} else {
			sendToInternetCheckBox.setAllowNull(true);
		}
		
		new Label(client, SWT.WRAP).setText("Udostępnij w wewnętrznej wymianie:");
		this.exportToOfferBankCheckBox = new MCheckBox(client, SWT.NONE);
		if (property != null) {
			exportToOfferBankCheckBox.setAllowNull(false);
			exportToOfferBankCheckBox.setValue(property.isOfferBank());
		} else {
			exportToOfferBankCheckBox.setAllowNull(true);
		}

		// client for export account settings
		ScrolledComposite scrolledExport = new ScrolledComposite(client, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// The 350 pixel height hint caps the visible height, and longer account lists scroll.
		scrolledExport.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 350).span(2, 1).create());
		this.exportClient = new Composite(scrolledExport, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(7, 7).applyTo(exportClient);
		createExportAccountSettings(exportClient);
		// The content is sized by hand and the minimum size is set so the scroll bars match the
		// full list.
		exportClient.setSize(exportClient.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledExport.setContent(exportClient);
		scrolledExport.setMinSize(exportClient.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// client dla Offer Bank settings
		ScrolledComposite scrolledBank = new ScrolledComposite(client, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledBank.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 350).span(2, 1).create());
		this.offerBankClient = new Composite(scrolledBank, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(7, 7).applyTo(offerBankClient);
		createOfferBankFlowSettings(offerBankClient);
		offerBankClient.setSize(offerBankClient.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledBank.setContent(offerBankClient);
		scrolledBank.setMinSize(offerBankClient.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		
		// Rights are checked only for a single property; in preset mode everything stays editable.
		if (property != null) {
			StringBuffer sb = new StringBuffer();
			// A property that is not editable, or the lack of the export right, disables the
			// checkbox and the whole account panel, which okPressed then skips.
			if (!property.isEditable() || !Platform5000UI.can(ActivityList.EXPORT_TO_INTERNET, property)) {
				sb.append("Brak uprawnień do modyfikacji parametrów wysyłania do internetu!");
				sendToInternetCheckBox.setEnabled(false);
				scrolledExport.setEnabled(false);
				exportClient.setEnabled(false);
			}
			if (!property.isEditable() || !Platform5000UI.can(ActivityList.PROPERTY_OFFERBANK, property)) {
				// Puts the two messages on separate lines when both rights are missing.
				if (sb.length() > 0) sb.append("\n");
				sb.append("Brak uprawnień do modyfikacji parametrów wymiany ofert!");
				exportToOfferBankCheckBox.setEnabled(false);
				scrolledBank.setEnabled(false);
				offerBankClient.setEnabled(false);
			}
			// An empty message with NONE leaves the message area blank when all rights are
			// present.
			setMessage(sb.toString(), sb.length() > 0 ? IMessageProvider.INFORMATION : IMessageProvider.NONE);
		}
 		return dialog;
	}
	
	/**
	 * Metoda tworzy wybór kont eksportowych.
	 * Dla każdego konta eksportowego tworzony jest checkbox wskazujący czy oferta ma zostać tam wysłana
	 * oraz label opisujący konto eksportowe.
	 */
	private void createExportAccountSettings(Composite clientExport) {
		try {
			// for each export account
			ExportAccount[] accounts = Platform5000UI.getDefault().getAgencyAdminManager().getExportAccounts();
			for (int i=0 ; i< accounts.length ; i++) {
				ExportAccount account = accounts[i];
				Boolean accountSettings = null; 
				
				// Stays null when there are no settings or the settings hold no entry for this
				// account.
				if (settings != null) accountSettings = settings.getExportAccountSettings(account.getId());
				
				StringBuffer labelText = new StringBuffer();
				// Example: an FTP account with a department gives "Eksport <type>; \nfilia <name>,
				// <city>, <street>; \n<destination> [<login>]; ".
				labelText.append("Eksport "+account.getDestinationTypeName()+"; ");
				if (account.getDepartment() != null) labelText.append("\nfilia "+account.getDepartment().getName()+", "+account.getDepartment().getCity()+", "+account.getDepartment().getStreet()+"; ");
				// Only FTP accounts show their destination.
				if (account.getDestinationType() == IExportDestinationType.FTP) labelText.append("\n"+account.getDestination());
				labelText.append(" ["+account.getLogin()+"]; ");
				
				MCheckBox checkBox = new MCheckBox(clientExport, SWT.NONE);
				// Captions for send, do not send and default.
				checkBox.setText("wysyłaj", "nie wysyłaj", "domyślnie");
				if (property != null) {
					checkBox.setAllowNull(false);
					// For a property, an account with no stored entry defaults to send.
					checkBox.setValue(accountSettings == null ? true : accountSettings);
				} else {
					checkBox.setAllowNull(true);
				}
				
				Label label = new Label(clientExport, SWT.WRAP);
				label.setText(labelText.toString());

				// Account ids are keys, so a repeated id would keep only the last checkbox.
				exportAccountCheckBoxList.put(account.getId(), checkBox);
			}
		} catch (PlatformException e) {
			Label label = new Label(clientExport, SWT.WRAP);
			label.setText("Błąd pobierania kont eksportowych: "+e.getMessage());
			GridDataFactory.fillDefaults().span(2, 1).applyTo(label);
			e.printStackTrace();
		}
	}
	

	/**
	 * Adds a checkbox and a label for each agency flow of the offer bank source registered as
	 * "mls.agencja3000.com". If there is no such source, the panel stays empty and okPressed
	 * writes no flow.
	 */
	private void createOfferBankFlowSettings(Composite clientOfferBank) {
		OfferBankMLSAgencja3000 source = (OfferBankMLSAgencja3000)OfferBank.getInstance().getOfferBankSource("mls.agencja3000.com");
		
		if (source != null) {
			List<OfferBankFlow> flowList = source.getAgencyFlowList();
			for (OfferBankFlow offerBankFlow : flowList) {
				Boolean flowSettings = null;
				if (settings != null) flowSettings = settings.getOfferBankFlowSettings(offerBankFlow.getId());
								
				MCheckBox checkBox = new MCheckBox(clientOfferBank, SWT.NONE);
				checkBox.setText("udostępniaj", "nie udostępniaj", "nie ustawione");
				if (property != null) {
					checkBox.setAllowNull(false);
					// For a property, a flow with no stored entry defaults to share.
					checkBox.setValue(flowSettings == null ? true : flowSettings);
				} else {
					checkBox.setAllowNull(true);
				}
				int size = offerBankFlow.getAgencies().size();
				Label label = new Label(clientOfferBank, SWT.WRAP);
				// Example: a flow named North with 5 agencies gives "North (5 " plus the form
				// Plural.get picks from the three given for 5, then ")".
				label.setText(offerBankFlow.getName()+" ("+size+" "+Plural.get(size, "agencja", "agencje", "agencji")+")");

				offerBankFlowCheckBoxList.put(offerBankFlow.getId(), checkBox);
			}
		}
	}

	@Override
	protected void okPressed() {
		// A disabled checkbox yields null, so the caller can tell the setting could not be
		// changed; in preset mode an enabled box may also yield null.
		sendToInternet = sendToInternetCheckBox.isEnabled() ? sendToInternetCheckBox.getValue() : null;
		exportToOffferBank = exportToOfferBankCheckBox.isEnabled() ? exportToOfferBankCheckBox.getValue() : null;

		// zapisz ustawione wartości w ustawieniach eksportu
		if (exportClient.isEnabled()) {
			for (Integer account : exportAccountCheckBoxList.keySet()) {
				settings.setExportAccount(account, exportAccountCheckBoxList.get(account).getValue());
			}
		}
		if (offerBankClient.isEnabled()) {
			for (Integer flow : offerBankFlowCheckBoxList.keySet()) {
				settings.setOfferBankFlow(flow, offerBankFlowCheckBoxList.get(flow).getValue());
			}
		}
		
		// Closes the dialog with OK only after the fields and settings are filled, so the caller
		// reads the results after open returns.
		super.okPressed();
	}
}
