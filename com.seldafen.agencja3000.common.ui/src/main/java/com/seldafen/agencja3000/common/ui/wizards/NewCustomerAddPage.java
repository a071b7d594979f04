/*
 * Collects a new customer's company name, NIP, contact name and surname, e-mail, phone and address
 * on one wizard page. createControl builds a two-column form and sends every edit of the six text
 * fields and the address editor to dialogChanged. dialogChanged re-runs all checks, shows the
 * first failure as the page message and sets page completion. The customer passed to setCustomer
 * picks the company or individual variant; setVisible applies that variant and, when the external
 * search count differs from the last one used, fills the fields from that customer. getCustomer
 * then builds a new Customer from whatever the fields hold.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.FormValidator;
import com.seldafen.platform3000.rcp.toolkit.binding.ValidationException;
import com.seldafen.platform3000.rcp.toolkit.forms.MAddressEditor;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Form page for a new customer's full data. Validation reads the type of the customer given to
 * setCustomer; without one the page is the company form.
 */
public class NewCustomerAddPage extends WizardPage implements Listener {

	private ICustomerAddWizard wizard;
	private Customer customer;

	/**
	 * setVisible prefills only while this differs from internalSearchCountValue. For example,
	 * after setExternalSearchCount(1) with the internal value at 0, the fields are filled and the
	 * internal value becomes 1, so showing the page again with the count still at 1 keeps the
	 * user's edits.
	 */
	private int externalSearchCount = 0;
	private int internalSearchCountValue = 0;

	/**
	 * Kept so setVisible can redo the layout after hiding or showing the company row.
	 */
	private Composite client;

	private Label companyNameLabel;
	private Text companyNameField;
	
	private Label nipLabel;
	private Text nipField;

	private MAddressEditor addressField;

	private Text nameField;

	private Text surnameField;

	private Text emailField;

	private Text phoneField;

	protected NewCustomerAddPage() {
		super("customerAddPage");
		init();
	}

	public NewCustomerAddPage(ICustomerAddWizard wizard) {
		super("customerAddPage");
		this.wizard = wizard;
		init();
	}

	private void init() {
		this.setTitle("Podaj pełne dane kontrahenta");
		this.setDescription("Podaj pełne dane dodawanego kontrahenta:");
		// The page stays incomplete until dialogChanged passes every check, so the wizard cannot
		// move on from an untouched form.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		client = new Composite(parent, SWT.NONE);
		// Each row is a label followed by its field, with a 120-pixel width hint on the labels;
		// the address label and editor span both columns.
		client.setLayout(new GridLayout(2, false));

		companyNameLabel = new Label(client, SWT.NONE);
		companyNameLabel.setText("Nazwa firmy:");
		GridDataFactory.fillDefaults().hint(120, SWT.DEFAULT).applyTo(companyNameLabel);

		companyNameField = MFormUtils.getToolkit().createText(client, "",
				SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				companyNameField);
		
		nipLabel = new Label(client, SWT.NONE);
		nipLabel.setText("Numer NIP:");
		GridDataFactory.fillDefaults().hint(120, SWT.DEFAULT).applyTo(nipLabel);

		nipField = MFormUtils.getToolkit().createText(client, "",
				SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				nipField);
		
		Label label = MFormUtils.createLabel(client, SWT.NONE, "Imię", true);
		GridDataFactory.fillDefaults().hint(120, SWT.DEFAULT).applyTo(label);

		nameField = MFormUtils.getToolkit().createText(client, "",
				SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				nameField);

		label = MFormUtils.createLabel(client, SWT.NONE, "Nazwisko", true);
		GridDataFactory.fillDefaults().hint(120, SWT.DEFAULT).applyTo(label);

		surnameField = MFormUtils.getToolkit().createText(client, "",
				SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				surnameField);

		label = new Label(client, SWT.NONE);
		label.setText("E-mail:");
		GridDataFactory.fillDefaults().hint(120, SWT.DEFAULT).applyTo(label);

		emailField = MFormUtils.getToolkit().createText(client, "",
				SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				emailField);

		label = new Label(client, SWT.NONE);
		label.setText("Telefon:");
		GridDataFactory.fillDefaults().hint(120, SWT.DEFAULT).applyTo(label);

		phoneField = MFormUtils.getToolkit().createText(client, "",
				SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				phoneField);

		label = new Label(client, 1);
		label.setText("Adres: ");
		label.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());

		addressField = new MAddressEditor(client, SWT.BORDER);
		addressField.setLayoutData(GridDataFactory.fillDefaults().span(2, 1)
				.create());
		// The address editor's inner controls are adapted to the same forms toolkit as the text
		// fields so they share its styling.
		Control[] addressControls = addressField.getControls();
		for (int i = 0; i < addressControls.length; i++) {
			MFormUtils.getToolkit().adapt(addressControls[i], true, true);
		}
		
		// The page itself is the SWT listener for these six fields; handleEvent passes only Modify
		// events on to dialogChanged.
		Control[] inputs = new Control[] { companyNameField, nipField, nameField, surnameField,
				emailField, phoneField };
		for (Control c : inputs) {
			c.addListener(SWT.Modify, this);
		}
		// The address editor reports changes through a ModifyListener of its own, so it is wired
		// apart from the text fields.
		addressField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});
		
		setControl(client);
	}

	/**
	 * Each FormValidator call and each explicit throw ends the checks with a ValidationException,
	 * so only the first failing rule in this order is reported. Reordering the checks changes
	 * which message the user sees.
	 */
	private void dialogChanged() {
		try {
			// Type 2 is the type whose company-name field is shown and required; with no customer
			// set the company fields are shown, as in setVisible.
			if (customer == null || customer.getType() == 2) {
				FormValidator.validateNonEmpty(companyNameField,
						"Podaj nazwę firmy!");
				// Whether NIP is mandatory for companies is read from the agency preference store
				// at each validation, so a changed setting applies at the next edit.
				if (Platform5000UI.getDefault().getAgencyPreferenceStore()
						.getBoolean("company.nip.required")) {
					FormValidator.validateNonEmpty(nipField,
							"Podaj numer NIP!");
				}

				// The NIP format check runs only on a non-empty value, so an empty NIP passes when
				// not required while anything typed must match the tax id format.
				if (nipField.getText() != null
						&& !"".equals(nipField.getText())) {
					FormValidator
							.validateTaxid(
									nipField,
									"Podaj prawidłowy numer NIP w formacie XXX-XXX-XX-XX!");
				}

				FormValidator.validateNonEmpty(nameField,
						"Podaj imię osoby kontaktowej!");
				FormValidator.validateNonEmpty(surnameField,
						"Podaj nazwisko osoby kontaktowej!");
			} else {
				if (nipField.getText() != null
						&& !"".equals(nipField.getText())) {
					FormValidator
							.validateTaxid(
									nipField,
									"Podaj prawidłowy numer NIP w formacie XXX-XXX-XX-XX!");
				}
				FormValidator.validateNonEmpty(nameField, "Podaj imię!");
				FormValidator.validateNonEmpty(surnameField, "Podaj nazwisko!");
			}
			// At least one of e-mail and phone is required after trimming, and only the e-mail
			// gets a format check. For example, a blank e-mail with phone "123" passes, while
			// e-mail "abc" fails whatever the phone holds.
			if ("".equals(emailField.getText().trim())
					&& "".equals(phoneField.getText().trim())) {
				throw new ValidationException(
						"Musisz podać numer telefonu lub e-mail!");
			} else if (emailField.getText().trim().length() > 0){
				FormValidator.validateEmail(emailField, false,
						"Podaj prawidłowy adres e-mail!");
			}

			// The address is optional: an empty editor is skipped, and a partly filled one must
			// pass isValid(false), whose error message becomes the page message.
			if (!addressField.isEmpty() && !addressField.isValid(false)) {
				throw new ValidationException(addressField.getErrorMessage());
			}
		} catch (ValidationException e) {
			// Failures are shown at INFORMATION level rather than as errors, and the page is
			// marked incomplete.
			setMessage(e.getMessage(), INFORMATION);
			setPageComplete(false);
			return;
		}
		// Reaching here means every check passed, so the message is cleared and the wizard may
		// advance.
		setMessage(null, NONE);
		setPageComplete(true);
	}

	@Override
	public void handleEvent(Event event) {
		if (event.type == SWT.Modify) {
			dialogChanged();
		}
	}

	/**
	 * Only stores the customer. The form switches variant and prefills on the next
	 * setVisible(true), while validation follows the new type from the next edit.
	 */
	public void setCustomer(Customer customerData) {
		this.customer = customerData;
	}

	/**
	 * Builds a fresh Customer with id 0 instead of returning the one given to setCustomer. Only
	 * the type is copied from that customer (type 2 without one). The company name is set only for
	 * type 2, and the address stays unset when the editor is empty.
	 */
	public Customer getCustomer() {
		Customer c = new Customer(0);
		c.setMainEmploye(new Employe(0));
		c.setType(customer != null ? customer.getType() : 2);
		if (c.getType() == 2) {
			c.setCompanyName(companyNameField.getText());
		}
		// NIP is copied for every type, unlike the company name, so an individual keeps whatever
		// was typed or prefilled there.
		c.setNip(nipField.getText());
		c.getMainEmploye().setName(nameField.getText());
		c.getMainEmploye().setSurname(surnameField.getText());
		c.getMainEmploye().setEmail(emailField.getText());
		c.getMainEmploye().setPhone(phoneField.getText());
		if (!addressField.isEmpty()) {
			c.setAddress(addressField.getAddress());
		}
		return c;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Setting exclude on the GridData removes the row from the grid instead of leaving a
			// blank gap, and layout(true) then recomputes positions. The casts hold because
			// createControl gave both widgets GridData through GridDataFactory.
			boolean showCompany = customer == null
					|| customer.getType() == 2;
			((GridData) companyNameLabel.getLayoutData()).exclude = !showCompany;
			((GridData) companyNameField.getLayoutData()).exclude = !showCompany;
			companyNameLabel.setVisible(showCompany);
			companyNameField.setVisible(showCompany);
			client.layout(true);

			// Focus goes to the first visible field: the company name for companies, the first
			// name otherwise.
			if (showCompany) {
				companyNameField.setFocus();
			} else {
				nameField.setFocus();
			}

			if (customer != null) {
				if (externalSearchCount != internalSearchCountValue) {
					// The company name is prefilled even for individuals, whose company field is
					// hidden.
					MFormUtils.setText(companyNameField, customer
							.getCompanyName());
					MFormUtils.setText(nipField, customer
							.getNip());
					MFormUtils.setText(nameField, customer.getMainEmploye().getName());
					MFormUtils.setText(surnameField, customer.getMainEmploye().getSurname());
					MFormUtils.setText(emailField, customer.getMainEmploye().getEmail());
					MFormUtils.setText(phoneField, customer.getMainEmploye().getPhone());
					internalSearchCountValue = externalSearchCount;
				}
			}
			// Re-validates after the variant switch and any prefill, so the message and completion
			// match what is now on screen.
			dialogChanged();
		}
	}

	/**
	 * Setting a value other than the last one applied makes the next setVisible(true) overwrite
	 * the fields from the current customer.
	 */
	public void setExternalSearchCount(int externalSearchCount) {
		this.externalSearchCount = externalSearchCount;
	}

}
