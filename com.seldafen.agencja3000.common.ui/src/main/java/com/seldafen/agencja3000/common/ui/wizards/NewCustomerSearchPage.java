/*
 * Collects search data for a new customer, lets the user check the database for similar customers,
 * and returns the entered data as a Customer. createControl builds radio buttons for the customer
 * type plus text fields, and every type change or edit clears the cached search result and reruns
 * updateDialog. updateDialog validates the input and sets the page message, the search button
 * state and page completion. The search button runs searchForOthers, which asks the owning wizard
 * for similar customers and stores them in others. The page is complete only after a search that
 * follows the latest edit, or when a resolved default customer is selected.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.utils.CustomerTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.FormValidator;
import com.seldafen.platform3000.rcp.toolkit.binding.ValidationException;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewCustomerSearchPage extends WizardPage {

	private Composite client;

	/**
	 * Result of the last search. Null means no search has run since the last edit or type change,
	 * and an empty list means the search found nothing. updateDialog relies on null to keep the
	 * page incomplete.
	 */
	private List<Customer> others;
	private boolean canUseDefaultCustomer;
	/**
	 * Resolved once in the constructor from the agency preference. Stays null when the preference
	 * is empty, nothing matches, or the lookup fails.
	 */
	private Customer defaultCustomer;

	private Button defaultCustomerButton;
	private Button privateCustomerButton;
	private Button companyCustomerButton;
	private ICustomerAddWizard wizard;

	private Text companyNameField;
	private Text nipField;
	private Text nameField;
	private Text surnameField;
	private Text emailField;
	private Text phoneField;

	private Button searchButton;
	/**
	 * Counts completed searches. It is incremented inside each searchForOthers run and read by the
	 * wizard through getSearchCount.
	 */
	private int searchCount = 0;

	private Label resultLabel;
	/**
	 * Read only in createControl, so setDefaultEmail must be called before the control is created
	 * for the email field to be prefilled.
	 */
	private String defaultEmail;

	/**
	 * Leaves wizard null and canUseDefaultCustomer false, so no default customer is resolved and
	 * the default radio button is never created.
	 */
	protected NewCustomerSearchPage() {
		super("customerSearchPage");
		init();
	}

	public NewCustomerSearchPage(ICustomerAddWizard wizard,
			boolean canUseDefaultCustomer) {
		super("customerSearchPage");
		this.wizard = wizard;
		this.canUseDefaultCustomer = canUseDefaultCustomer;
		init();

		// Runs after the fields are assigned, because resolveDefaultCustomer returns at once while
		// canUseDefaultCustomer is false.
		resolveDefaultCustomer();
	}

	private void init() {
		setTitle("Podaj dane kontrahenta");
		setDescription("Podaj dane kontrahenta");

		setPageComplete(false);

	}

	/**
	 * Looks up customers whose secondary id equals the stored preference and takes the first match
	 * when there are several. Any exception is printed and leaves defaultCustomer null.
	 */
	private void resolveDefaultCustomer() {
		if (!canUseDefaultCustomer)
			return;

		String defaultCustomerId = Platform5000UI.getDefault()
				.getAgencyPreferenceStore()
				.getString("customer.default.number");
		if (defaultCustomerId != null && !"".equals(defaultCustomerId)) {
			try {
				List<Customer> defaultCustomers = Platform5000UI.getDefault()
						.getCustomerDAO()
						.getBySecondaryId(new String[] { defaultCustomerId });
				if (defaultCustomers != null && defaultCustomers.size() > 0) {
					defaultCustomer = defaultCustomers.get(0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Checks the fields for the selected type and turns the outcome into page state: a
	 * ValidationException shows its text as an information message and disables search and
	 * completion. A company needs one of company name, NIP, surname, email or phone; a private
	 * person needs one of NIP, surname, email or phone. First name alone satisfies neither, so
	 * typing only "Jan" for a private person shows the error. Fields count as empty after
	 * trimming.
	 */
	protected void updateDialog() {
		try {
			if (companyCustomerButton.getSelection()) {
				if ((companyNameField.getText() == null || ""
						.equals(companyNameField.getText().trim()))
						&& (nipField.getText() == null || ""
								.equals(nipField.getText().trim()))
						&& (surnameField.getText() == null || ""
								.equals(surnameField.getText().trim()))
						&& (emailField.getText() == null || ""
								.equals(emailField.getText().trim()))
						&& (phoneField.getText() == null || ""
								.equals(phoneField.getText().trim()))) {
					throw new ValidationException(
							"Podaj nazwę firmy, numer NIP, nazwisko, email lub telefon!");
				}
			} else if (privateCustomerButton.getSelection()) {
				if ((nipField.getText() == null || ""
						.equals(nipField.getText().trim()))
						&& (surnameField.getText() == null || ""
								.equals(surnameField.getText().trim()))
						&& (emailField.getText() == null || ""
								.equals(emailField.getText().trim()))
						&& (phoneField.getText() == null || ""
								.equals(phoneField.getText().trim())))
					throw new ValidationException(
							"Podaj numer NIP, nazwisko, email lub telefon!");
			}
			// Format checks run only on filled fields, so an empty NIP or email never fails here.
			// With the default radio selected, neither type button is selected and every check is
			// skipped.
			if (companyCustomerButton.getSelection()
					|| privateCustomerButton.getSelection()) {
				if (nipField.getText() != null
						&& !"".equals(nipField.getText().trim())) {
					FormValidator
							.validateTaxid(nipField,
									"Podaj prawidłowy numer NIP w formacie XXX-XXX-XX-XX!");
				}
				if (emailField.getText() != null
						&& !"".equals(emailField.getText().trim())) {
					FormValidator.validateEmail(emailField, false,
							"Podaj prawidłowy adres e-mail!");
				}
			}
		} catch (ValidationException ex) {
			setMessage(ex.getMessage(), WizardPage.INFORMATION);
			setPageComplete(false);
			searchButton.setEnabled(false);
			return;
		}

		/*
		 * Określ, czy dane można poszukać w bazie i czy można zakończyć
		 */
		setMessage(null, WizardPage.NONE);
		searchButton.setEnabled(true);

		// With the default customer chosen, the page is complete without a search. Otherwise
		// others must have been set by a search after the latest change.
		if (canUseDefaultCustomer && defaultCustomerButton != null
				&& defaultCustomerButton.getSelection()
				&& defaultCustomer != null) {
			setPageComplete(true);
		} else {
			setPageComplete(others != null);
		}
	}

	@Override
	public void createControl(Composite parent) {
		// Two-column grid: labels go in the first column and growing text fields in the second,
		// while buttons, separators and the result label span both.
		client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(2, false));

		if (canUseDefaultCustomer) {
			// The default radio is shown but disabled when no default customer was resolved, and
			// its text then carries a placeholder name.
			String name = defaultCustomer != null ? new CustomerTitle(
					defaultCustomer).toString() : "niezdefiniowany";
			defaultCustomerButton = new Button(client, SWT.RADIO);
			defaultCustomerButton.setText("Domyślny kontrahent (" + name + ")");
			defaultCustomerButton.setEnabled(defaultCustomer != null);

			/*
			 * Puste miejsce
			 */
			GridDataFactory.fillDefaults().span(2, 1)
					.applyTo(MFormUtils.getToolkit().createLabel(client, "", SWT.SEPARATOR | SWT.HORIZONTAL));
		}

		privateCustomerButton = new Button(client, SWT.RADIO);
		privateCustomerButton.setText("Osoba prywatna");

		companyCustomerButton = new Button(client, SWT.RADIO);
		companyCustomerButton.setText("Firma");

		if (defaultCustomerButton != null) {
			GridDataFactory.fillDefaults().span(2, 1)
					.applyTo(defaultCustomerButton);
		}
		GridDataFactory.fillDefaults().span(2, 1).applyTo(privateCustomerButton);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(companyCustomerButton);

		/*
		 * Puste miejsce (separator)
		 */
		Label label = new Label(client, SWT.NONE);
		label.setText(" ");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(label);

		final Label companyLabel = new Label(client, SWT.NONE);
		companyLabel.setText("Nazwa firmy:");
		GridDataFactory.fillDefaults().hint(150, SWT.DEFAULT).applyTo(companyLabel);

		companyNameField = MFormUtils.getToolkit().createText(client, "", SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(companyNameField);

		final Label nipLabel = new Label(client, SWT.NONE);
		nipLabel.setText("Numer NIP:");
		GridDataFactory.fillDefaults().hint(150, SWT.DEFAULT).applyTo(nipLabel);
		nipField = MFormUtils.getToolkit().createText(client, "", SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nipField);

		final Label nameLabel = new Label(client, SWT.NONE);
		nameLabel.setText("Imię:");
		GridDataFactory.fillDefaults().hint(150, SWT.DEFAULT).applyTo(nameLabel);
		nameField = MFormUtils.getToolkit().createText(client, "", SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameField);

		final Label surnameLabel = new Label(client, SWT.NONE);
		surnameLabel.setText("Nazwisko:");
		surnameField = MFormUtils.getToolkit().createText(client, "", SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(surnameField);

		GridDataFactory.fillDefaults().span(2, 1)
				.applyTo(MFormUtils.getToolkit().createLabel(client, "", SWT.SEPARATOR | SWT.HORIZONTAL));

		Label emailLabel = new Label(client, SWT.NONE);
		emailLabel.setText("E-mail:");
		emailField = MFormUtils.getToolkit().createText(client, "", SWT.BORDER);
		// Set before the modify listeners are registered, so prefilling does not trigger
		// updateDialog.
		emailField.setText(defaultEmail != null ? defaultEmail : "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(emailField);

		Label phoneLabel = new Label(client, SWT.NONE);
		phoneLabel.setText("Tel.:");
		phoneField = MFormUtils.getToolkit().createText(client, "", SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(phoneField);

		searchButton = new Button(client, SWT.NONE);
		searchButton.setText("Sprawdź");
		searchButton.setToolTipText("Sprawdź, czy kontrahent istnieje w bazie");
		searchButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// On failure the stale result is dropped and updateDialog runs before the error
				// message is set. updateDialog clears the message on valid input and would
				// otherwise hide the error.
				try {
					searchForOthers();
				} catch (Exception ex) {
					ex.printStackTrace();
					others = null;
					resultLabel.setText("\n\n");
					updateDialog();
					setMessage("Nie udało się wyszukać podobnych kontrahentów.",
							WizardPage.ERROR);
				}
			}
		});
		// Stays disabled until updateDialog finds the input valid.
		searchButton.setEnabled(false);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER)
				.span(2, 1).applyTo(searchButton);

		resultLabel = new Label(client, SWT.WRAP);
		resultLabel.setText("\n\n");
		GridDataFactory.fillDefaults().span(2, 1).applyTo(resultLabel);

		// Shared by all type radios. The default radio disables every field, while the other types
		// enable them. For a private person the company name row is both excluded from the grid
		// and hidden, so no gap remains; client.layout applies this.
		Listener typeBtnListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (canUseDefaultCustomer && defaultCustomerButton != null
						&& defaultCustomerButton.getSelection()) {
					companyNameField.setEnabled(false);
					nipField.setEnabled(false);
					nameField.setEnabled(false);
					surnameField.setEnabled(false);
					emailField.setEnabled(false);
					phoneField.setEnabled(false);
				} else {
					companyNameField.setEnabled(true);
					nipField.setEnabled(true);
					nameField.setEnabled(true);
					surnameField.setEnabled(true);
					emailField.setEnabled(true);
					phoneField.setEnabled(true);

					((GridData) companyLabel.getLayoutData()).exclude = privateCustomerButton
							.getSelection();
					((GridData) companyNameField.getLayoutData()).exclude = privateCustomerButton
							.getSelection();
					companyLabel.setVisible(!privateCustomerButton.getSelection());
					companyNameField.setVisible(!privateCustomerButton.getSelection());
				}
				client.layout(true);

				// Changing the type invalidates any earlier search result.
				others = null;
				updateDialog();
			}
		};
		if (defaultCustomerButton != null)
			defaultCustomerButton.addListener(SWT.Selection, typeBtnListener);
		privateCustomerButton.addListener(SWT.Selection, typeBtnListener);
		companyCustomerButton.addListener(SWT.Selection, typeBtnListener);
		// The default radio is preselected only when a default customer exists and the user
		// preference asks for it; otherwise private person is the initial type.
		if (canUseDefaultCustomer
				&& defaultCustomerButton != null
				&& defaultCustomer != null
				&& Platform5000UI
						.getDefault()
						.getUserPreferenceStore()
						.getBoolean("com.seldafen.rcp.select.default.customer"))
			defaultCustomerButton.setSelection(true);
		else
			privateCustomerButton.setSelection(true);
		// Applies the initial selection to the field states and runs the first validation. The
		// event argument is not read, so null is passed.
		typeBtnListener.handleEvent(null);

		// Every edit clears others, so a new search is needed before the page can complete again.
		Listener textListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				others = null;
				updateDialog();
			}
		};
		companyNameField.addListener(SWT.Modify, textListener);
		nipField.addListener(SWT.Modify, textListener);
		nameField.addListener(SWT.Modify, textListener);
		surnameField.addListener(SWT.Modify, textListener);
		emailField.addListener(SWT.Modify, textListener);
		phoneField.addListener(SWT.Modify, textListener);

		setControl(client);
	}

	/**
	 * The runnable runs in the UI thread (fork false) and cannot be cancelled, which lets it
	 * update resultLabel and client directly. updateDialog afterwards recomputes completion now
	 * that others is set. Exceptions propagate to the button listener.
	 */
	protected void searchForOthers() throws InvocationTargetException,
			InterruptedException {
		getContainer().run(false, false, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Szukanie podobnych kontrahentów", IProgressMonitor.UNKNOWN);

				Customer c = getCustomerData();
				// getSimilar also stores the list on the found page, and the wizard's page
				// skipping depends on that list.
				others = wizard.getSimilar(c);

				// A null result becomes an empty list, so that null keeps meaning "not searched".
				if (others == null) {
					others = new ArrayList<Customer>();
				}

				if (others.size() == 0)
					resultLabel
							.setText("Nie znaleziono kontrahenta w bazie, zostanie on dodany.");
				else
					resultLabel
							.setText("Znaleziono kontrahenta o podobnych danych.\n"
									+ "Kliknij \"Dalej\", aby zobaczyć listę kontrahentów.");
				searchCount++;

				client.layout(true);

				monitor.done();
			}
		});
		updateDialog();
	}

	/**
	 * Focuses the first field relevant to the selected type. The null checks guard against calls
	 * made before createControl has built the widgets.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (companyCustomerButton != null
					&& companyCustomerButton.getSelection())
				companyNameField.setFocus();
			else if (privateCustomerButton != null
					&& privateCustomerButton.getSelection() && nameField != null)
				nameField.setFocus();
		}
	}

	/**
	 * Returns the resolved default customer instance itself when that radio is active. Otherwise
	 * it builds a new customer with id 0 from the fields. Empty fields become null, but text is
	 * not trimmed here, so "  " is kept. The company name is set only for the company type.
	 */
	public Customer getCustomerData() {
		if (canUseDefaultCustomer && defaultCustomerButton != null
				&& defaultCustomerButton.getSelection()
				&& defaultCustomer != null)
			return defaultCustomer;

		Customer c = new Customer(0);
		// 2 - firma, 1 - osoba prywatna
		c.setType(companyCustomerButton.getSelection() ? 2 : 1);
		if (companyCustomerButton.getSelection()) {
			c.setCompanyName("".equals(companyNameField.getText()) ? null
					: companyNameField.getText());
		} else {
			c.setCompanyName(null);
		}
		c.setNip("".equals(nipField.getText()) ? null : nipField.getText());

		c.setMainEmploye(new Employe(0));
		c.getMainEmploye().setName(
				"".equals(nameField.getText()) ? null : nameField.getText());
		c.getMainEmploye().setSurname(
				"".equals(surnameField.getText()) ? null : surnameField
						.getText());
		c.getMainEmploye()
				.setEmail(
						"".equals(emailField.getText()) ? null : emailField
								.getText());
		c.getMainEmploye()
				.setPhone(
						"".equals(phoneField.getText()) ? null : phoneField
								.getText());

		return c;
	}

	public int getSearchCount() {
		return searchCount;
	}

	public Customer getDefaultCustomer() {
		return defaultCustomer;
	}

	/**
	 * Uses the same four-part test as updateDialog and getCustomerData, so all three agree on
	 * whether the default customer is in use.
	 */
	public boolean isDefaultCustomerSelected() {
		if (canUseDefaultCustomer && defaultCustomerButton != null
				&& defaultCustomerButton.getSelection()
				&& defaultCustomer != null)
			return true;
		return false;
	}

	public void setDefaultEmail(String initEmail) {
		defaultEmail = initEmail;
	}

}
