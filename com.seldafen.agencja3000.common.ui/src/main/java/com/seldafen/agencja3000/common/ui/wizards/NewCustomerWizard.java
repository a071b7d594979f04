/*
 * Adds a customer in up to three steps: search, a list of similar customers, and the full add
 * form. The search page calls getSimilar, which stores the found list on the found page.
 * getNextPage and getPreviousPage skip the found page when that list is empty and pass the search
 * data and search count to the add page. performFinish either reuses a chosen existing customer or
 * saves the new one through the customer DAO. It then refreshes the customer list and, when
 * openEditor is set, opens the editor.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.agencja3000.common.ui.actions.CustomerOpenAction;
import com.seldafen.agencja3000.common.ui.handlers.RefreshListHandler;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewCustomerWizard extends Wizard implements INewWizard,
		ICustomerAddWizard {

	private Customer selectedCustomer;
	private String defaultEmail;
	private boolean openEditor = true;

	private NewCustomerSearchPage customerSearchPage;
	private NewCustomerFoundPage customerFoundPage;
	private NewCustomerAddPage customerAddPage;

	/**
	 * Without the add permission a warning is shown and the constructor throws, so callers get no
	 * wizard.
	 */
	public NewCustomerWizard() throws PlatformDataException {
		if (!Platform5000UI.can(ActivityList.CUSTOMER_ADD, null)) {
			MessageDialog.openWarning(
					Display.getDefault().getActiveShell(), "Brak uprawnień",
					"Nie masz uprawnień do dodawania kontrahentów!");
			throw new PlatformDataException(
					"Brak uprawnień do dodawania kontrahentów!");
		}

		this.setDefaultPageImageDescriptor(Platform5000UI
				.getSharedImageDescriptor("images/new_customer_title.png"));
	}

	/**
	 * The found page blocks finishing only when it holds a non-empty list. When creating a new
	 * customer the add page must be complete; otherwise, with openEditor set, an existing customer
	 * must be chosen.
	 */
	@Override
	public boolean canFinish() {
		if (!customerSearchPage.isPageComplete())
			return false;
		if (customerFoundPage.getSimilarList() != null
				&& customerFoundPage.getSimilarList().size() > 0
				&& !customerFoundPage.isPageComplete())
			return false;
		if (customerFoundPage.isCreateNew()) {
			if (!customerAddPage.isPageComplete())
				return false;
		} else {
			/*
			 * Jeśli ma otworzyć edytor, to musi być zaznaczony
			 * istniejący kontrahent.
			 */
			if(openEditor) {
				if (customerFoundPage.getSelectedCustomer() == null)
					return false;
			}
		}

		return true;
	}

	@Override
	public boolean performFinish() {
		if (!canFinish())
			return false;

		// An existing customer chosen on a completed found page takes precedence over the add
		// page.
		if (customerFoundPage.isPageComplete()
				&& customerFoundPage.getSelectedCustomer() != null) {
			selectedCustomer = customerFoundPage.getSelectedCustomer();
			performCustomerCreated(selectedCustomer);
			return true;
		} else {
			try {
				// A missing address is replaced with an empty one (id 0) before saving. The
				// customer is then reloaded by the id that put returns, so selectedCustomer holds
				// the stored state.
				Customer c = customerAddPage.getCustomer();
				if (c.getAddress() == null) {
					c.setAddress(new Address(0));
				}
				int i = Platform5000UI.getDefault().getCustomerDAO().put(c);
				c = Platform5000UI.getDefault().getCustomerDAO().getById(i);
				selectedCustomer = c;
				performCustomerCreated(selectedCustomer);

				RefreshListHandler
						.refresh("com.seldafen.agencja3000.customer.list");
				return true;
			} catch (PlatformException ex) {
				// Returning false after the error dialog keeps the wizard open.
				ex.printStackTrace();
				selectedCustomer = null;
				MessageDialog.openError(null, "Błąd",
						"Błąd dodawania kontrahenta: " + ex.getMessage());
				return false;
			}
		}
	}

	/**
	 * Opens the editor for the selectedCustomer field, so both paths in performFinish assign it
	 * before this call.
	 */
	protected void performCustomerCreated(Customer customer) {
		RefreshListHandler.refresh("com.seldafen.agencja3000.customer.list");

		if (openEditor) {
			CustomerOpenAction openAction = new CustomerOpenAction(selectedCustomer);
			openAction.setReadOnly(false);
			openAction.run();
		}
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Dodaj nowego kontrahenta");
	}

	@Override
	public void addPages() {
		// canUseDefaultCustomer is false here, so this wizard never offers the default customer.
		// defaultEmail and openEditor are read in this method, so setDefaultEmail and
		// setOpenEditor must be called before addPages.
		customerSearchPage = new NewCustomerSearchPage(this, false);
		customerSearchPage.setDefaultEmail(defaultEmail);
		customerFoundPage = new NewCustomerFoundPage(this);
		if(openEditor)
			customerFoundPage.setSelectOtherLabel("Edytuj dane istniejącego kontrahenta");
		else
			customerFoundPage.setSelectOtherLabel("Pomiń dodawanie kontrahenta");
		customerAddPage = new NewCustomerAddPage(this);

		addPage(customerSearchPage);
		addPage(customerFoundPage);
		addPage(customerAddPage);
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage prevPage = super.getPreviousPage(page);
		// Going back from the add page skips the found page when its list is null or empty.
		if (prevPage == customerFoundPage) {
			/*
			 * Jeśli nie ma podobnych kontrahentów, to strona z listą
			 * która się nie wyświetla, ma być pominięta
			 */
			if (customerFoundPage.getSimilarList() == null
					|| customerFoundPage.getSimilarList().size() == 0)
				return customerSearchPage;
		}
		return prevPage;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
		// A non-null empty list means a search ran and found nothing, so the found page is
		// bypassed and creating a new customer is marked. A null list leaves the found page in
		// place.
		if (nextPage == customerFoundPage) {
			/*
			 * Jeśli nie ma podobnych kontrahentów, to strona z listą
			 * która się nie wyświetla, ma być pominięta
			 */
			if (customerFoundPage.getSimilarList() != null
					&& customerFoundPage.getSimilarList().size() == 0) {
				customerFoundPage.setCreateNew(true);
				customerAddPage.setExternalSearchCount(customerSearchPage
						.getSearchCount());
				customerAddPage.setCustomer(customerSearchPage.getCustomerData());
				return customerAddPage;
			}
		} else if (nextPage == customerAddPage) {
			// Returning null means there is no next page, so Next stays disabled once an existing
			// customer is chosen. Otherwise the search data are copied again on each call, so
			// later edits on the search page reach the add page.
			if (customerFoundPage.getSelectedCustomer() != null) {
				/*
				 * Jeśli wybrano istniejącego kontrahenta, to nie pokazuj
				 * kreatora dodawania
				 */
				return null;
			}
			/*
			 * Przekaż liczbę wyszukiwań i dane z pierwszej strony
			 */
			customerAddPage.setExternalSearchCount(customerSearchPage
					.getSearchCount());
			customerAddPage.setCustomer(customerSearchPage.getCustomerData());
		}
		return nextPage;
	}

	@Override
	public List<Customer> getSimilar(Customer c) {
		// The DAO's similar customers are filtered to those the user may access before the list is
		// stored on the found page.
		List<Customer> similar = Platform5000UI.getDefault().getCustomerDAO()
				.getAccessibleCustomerList(
						Platform5000UI.getDefault().getCustomerDAO()
								.getSimilar(c));
		customerFoundPage.setSimilarList(similar);
		return similar;

	}

	public void setDefaultEmail(String initEmail) {
		defaultEmail = initEmail;
	}

	/**
	 * Ustawia, czy po zakończeniu otworzyć edytor kontrahenta
	 */
	public void setOpenEditor(boolean openEditor) {
		this.openEditor = openEditor;
	}
}
