/*
 * Lets the user choose who receives the exported offers: a request found by search, any customer
 * found by search, or, only when the wizard is a SendPropertiesWizard, an email address typed by
 * hand. Each choice sits in its own item of an expand bar, and expanding an item makes it the
 * current recipient kind. updateDialog then calls the validator for that kind, which sets page
 * completeness and an information message. Selecting a request or customer reloads that customer
 * and fills the matching employee combo, whose item labels map to email addresses through combo
 * data, and getRecipientEmail reads these back. The search tables are reloaded every time the page
 * becomes visible.
 */
package com.seldafen.platform3000.export.core.wizards;

import com.seldafen.agencja3000.common.ui.views.ViewsDataSelector;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.ui.EmailToCustomerComposite;
import com.seldafen.platform3000.rcp.toolkit.ui.SearchCustomerComposite;
import com.seldafen.platform3000.rcp.toolkit.ui.SearchRequestComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class RecipientPage extends WizardPage {
	
	/**
	 * Recipient kind keys; each is stored as the data of its expand item and compared with
	 * recipientType throughout the page.
	 */
	public static final String RECIPIENT_REQUEST = "request";
	public static final String RECIPIENT_CUSTOMER = "customer";
	public static final String RECIPIENT_CUSTOM_EMAIL = "customemail";
	
	private PrintPropertiesWizard wizard;
	private Composite parent;
	private ExpandBar expandBar;
	
	/**
	 * Current recipient kind; createControl replaces this initial value with the restored
	 * preference, and collapsing an item sets it to null.
	 */
	private String recipientType = RECIPIENT_REQUEST;
	private SearchRequestComposite searchRequestComposite;
	private Combo requestEmployeChooser;
	
	private SearchCustomerComposite searchCustomerComposite;
	private Combo customerEmployeChooser;
	
	private EmailToCustomerComposite emailToCustomerComposite;
	
	public RecipientPage(PrintPropertiesWizard wizard) {
		super("exportWizard");
		this.wizard = wizard;
		if (wizard instanceof SendPropertiesWizard) {
			setTitle("Wysyłka ofert emailem");
			setDescription("Wybierz osobę, do której zostanie wysłana oferta.");
		} else {
			setTitle("Wydruk ofert");
			setDescription("Wybierz osobę, dla której zostanie wykonany wydruk.");
		}
		
	}

	/**
	 * Recomputes completeness and the message for the current kind, and is called after every
	 * selection, modify, expand and collapse event. Request and customer kinds need a search
	 * selection before the employee combo is checked, custom email goes straight to the address
	 * check, and any other value, including null after a collapse, leaves the page incomplete.
	 */
	private void updateDialog() {
		if (RECIPIENT_REQUEST.equals(getRecipientType())) {
			if (getRequest() == null) {
				setPageComplete(false);
				setMessage("Wyszukaj i zaznacz poszukującego kontrahenta!", INFORMATION);
			} else {
				validateEmployeChooser(requestEmployeChooser);
			}
		} else if (RECIPIENT_CUSTOMER.equals(getRecipientType())) {
			if (getCustomer() == null) {
				setPageComplete(false);
				setMessage("Wyszukaj i zaznacz kontrahenta!", INFORMATION);
			} else {
				validateEmployeChooser(customerEmployeChooser);
			}
		} else if (RECIPIENT_CUSTOM_EMAIL.equals(getRecipientType())) {
			validateCustomEmail();
		} else {
			setPageComplete(false);
			setMessage("Wybierz rodzaj odbiorcy!", INFORMATION);
		}
	}

	@Override
	public void createControl(Composite parent) {
		this.parent = parent;
		
		expandBar = new ExpandBar (parent, SWT.V_SCROLL);
		expandBar.setLayout(new GridLayout());
		// Expanding an item works like a radio choice: the item's data becomes recipientType and
		// every other item is collapsed, so only one kind is open at a time.
		expandBar.addExpandListener(new ExpandListener() {
			public void itemExpanded(ExpandEvent e) {
				ExpandItem expandItem = (ExpandItem)e.item;
				recipientType = (String)expandItem.getData("com.seldafen.rcp.print.last.recipient.type");
				for (ExpandItem item: expandBar.getItems())
					if (item != expandItem)
						item.setExpanded(false);
				updateDialog();
				setFocus();
			}

			public void itemCollapsed(ExpandEvent e) {
				recipientType = null;
				updateDialog();
			}
		});
		
		// recompute item heights after the bar or its items change size
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
			    // The height update runs later on the UI thread, after this event has been
			    // handled; the disposed check covers a bar that is gone by then.
			    Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						if (expandBar == null || expandBar.isDisposed())
							return;
						
						for (ExpandItem item: expandBar.getItems())
							item.setHeight(item.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
					}
				});
			}
		};
		expandBar.addListener(SWT.Resize, listener);
		expandBar.addListener(SWT.Expand, listener);
		expandBar.addListener(SWT.Collapse, listener);
		
		// Restores the last recipient kind from user preferences. A value this wizard does not
		// offer, such as custom email in a print wizard or any unknown string, falls back to the
		// request search.
		recipientType = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.print.last.recipient.type");
		
		if (wizard instanceof SendPropertiesWizard) {
			if (!RECIPIENT_REQUEST.equals(recipientType) && !RECIPIENT_CUSTOMER.equals(recipientType) && !RECIPIENT_CUSTOM_EMAIL.equals(recipientType))
				recipientType = RECIPIENT_REQUEST;
		} else {
			if (!RECIPIENT_REQUEST.equals(recipientType) && !RECIPIENT_CUSTOMER.equals(recipientType))
				recipientType = RECIPIENT_REQUEST;
		}
		
		// Items go in at fixed indexes 0, 1 and 2, each tagged with its kind, and only the item
		// matching the restored kind starts expanded; the initial height is the client's preferred
		// height.
		Composite client = getRequestComposite(expandBar);
		ExpandItem expandItem = new ExpandItem (expandBar, SWT.NONE, 0);
		expandItem.setData("com.seldafen.rcp.print.last.recipient.type", RECIPIENT_REQUEST);
		expandItem.setText("Wyszukaj kontrahenta w poszukujących");
		expandItem.setHeight(client.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandItem.setControl(client);
		expandItem.setExpanded(RECIPIENT_REQUEST.equals(getRecipientType()));

		client = getCustomerComposite(expandBar);
		expandItem = new ExpandItem (expandBar, SWT.NONE, 1);
		expandItem.setData("com.seldafen.rcp.print.last.recipient.type", RECIPIENT_CUSTOMER);
		expandItem.setText("Wyszukaj dowolnego kontrahenta");
		expandItem.setHeight(client.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandItem.setControl(client);
		expandItem.setExpanded(RECIPIENT_CUSTOMER.equals(getRecipientType()));
		
		if (wizard instanceof SendPropertiesWizard) {
			client = getCustomEmailComposite(expandBar);
			expandItem = new ExpandItem (expandBar, SWT.NONE, 2);
			expandItem.setData("com.seldafen.rcp.print.last.recipient.type", RECIPIENT_CUSTOM_EMAIL);
			expandItem.setText("Wpisz dowolny adres email");
			expandItem.setHeight(client.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
			expandItem.setControl(client);
			expandItem.setExpanded(RECIPIENT_CUSTOM_EMAIL.equals(getRecipientType()));
		}
		
		setControl(expandBar);
		// Starts incomplete; setVisible fills the tables and runs updateDialog when the page is
		// shown.
		setPageComplete(false);
		layout();
	}

	/**
	 * Repaints the parent and relays out it and all its descendants, so the newly created bar gets
	 * its size.
	 */
	private void layout() {
		parent.update();
		parent.layout(true, true);
	}

	private Composite getRequestComposite(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		client.setLayoutData(gd);

		searchRequestComposite = new SearchRequestComposite(client);
		searchRequestComposite.setCheckActivities(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		searchRequestComposite.setLayoutData(gd);
		// On a new selection the employee combo is refilled from the request's customer before
		// revalidating. With no selection the combo keeps its old entries, but getRequest returns
		// null, so the page stays incomplete.
		searchRequestComposite.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				if (searchRequestComposite.getSelected() != null) {
					Request r = (Request)searchRequestComposite.getSelected();
					fillEmployeChooser(r.getCustomer(), requestEmployeChooser);
				}
				updateDialog();
			}
		});

		Label lEmploye = new Label(client, SWT.WRAP);
		lEmploye.setText("Osoba, dla której wykonywany jest wydruk:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		lEmploye.setLayoutData(gd);
		
		// Read-only, so its text can only be empty or one of the labels added in
		// fillEmployeChooser; getEmployeChooserData uses that text as the lookup key.
		requestEmployeChooser = MFormUtils.getToolkit().createCombo(client, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		requestEmployeChooser.setLayoutData(gd);
		requestEmployeChooser.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDialog();
			}
		});
		
		return client;
	}

	private Composite getCustomerComposite(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		client.setLayoutData(gd);

		searchCustomerComposite = new SearchCustomerComposite(client);
		searchCustomerComposite.setCheckActivities(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		searchCustomerComposite.setLayoutData(gd);
		// Same flow as for requests, but the selection is itself the customer whose employees fill
		// the combo.
		searchCustomerComposite.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				if (searchCustomerComposite.getSelected() != null) {
					fillEmployeChooser(searchCustomerComposite.getSelected(), customerEmployeChooser);
				}
				updateDialog();
			}
		});

		Label lEmploye = new Label(client, SWT.WRAP);
		lEmploye.setText("Osoba, dla której wykonywany jest wydruk:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		lEmploye.setLayoutData(gd);
		
		customerEmployeChooser = MFormUtils.getToolkit().createCombo(client, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		customerEmployeChooser.setLayoutData(gd);
		customerEmployeChooser.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDialog();
			}
		});
		
		return client;
	}

	private Composite getCustomEmailComposite(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		client.setLayoutData(gd);

		emailToCustomerComposite = new EmailToCustomerComposite(client);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		emailToCustomerComposite.setLayoutData(gd);
		
		emailToCustomerComposite.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				updateDialog();
			}
		});

		return client;
	}

	/**
	 * Requires a selected employee; for printing that is enough. For sending, the email mapped
	 * from the selected label must be non-empty and pass isValidEmail. For example, an employee
	 * shown with the missing-address placeholder maps to a null or empty email, so the page stays
	 * incomplete.
	 */
	private void validateEmployeChooser(Combo combo) {
		if (combo == null || combo.getSelectionIndex() < 0) {
			setPageComplete(false);
			setMessage("Zaznacz osobę, dla której wykonywany jest wydruk!", INFORMATION);
		} else if (wizard instanceof SendPropertiesWizard) {
			String email = getEmployeChooserData(combo);
			if (PlatformValidator.isEmpty(email)) {
				setPageComplete(false);
				setMessage("Wybrana osoba nie ma adresu email!", INFORMATION);
			} else if (!PlatformValidator.isValidEmail(email)) {
				setPageComplete(false);
				setMessage("Wybrana osoba ma nieprawidłowy adres email!", INFORMATION);
			} else {
				setPageComplete(true);
				setMessage(null, NONE);
			}
		} else {
			setPageComplete(true);
			setMessage(null, NONE);
		}
	}

	/**
	 * Applies the same email rules as the send path, but to the typed address; a missing composite
	 * counts as an empty address.
	 */
	private void validateCustomEmail() {
		String email = emailToCustomerComposite != null ? 
						emailToCustomerComposite.getEmail() : null;
		
		if (PlatformValidator.isEmpty(email)) {
			setPageComplete(false);
			setMessage("Wpisz adres email!", INFORMATION);
		} else if (!PlatformValidator.isValidEmail(email)) {
			setPageComplete(false);
			setMessage("Wpisz prawidłowy adres email!", INFORMATION);
		} else {
			setPageComplete(true);
			setMessage(null, NONE);
		}
	}

	/**
	 * Clears the combo and reloads the customer by id through the customer DAO, so the employee
	 * list is current. If the DAO throws, the customer passed in is used as it is; a null customer
	 * or employee list leaves the combo empty. Each employee becomes one item, "name surname [
	 * email ]", with a placeholder when the email is null or empty. The first item is preselected,
	 * so validation can pass without the user touching the combo.
	 */
	private void fillEmployeChooser(Customer customer, Combo combo) {
		if (combo != null)
			combo.removeAll();
		
		try {
			customer = Platform5000UI.getDefault().getCustomerDAO().getById(customer.getId());
		} catch (PlatformException e) {
			e.printStackTrace();
		}
		if (customer == null || customer.getEmployes() == null) {
			return;
		}
		for (Employe e: customer.getEmployes()) {
			StringBuffer sb = new StringBuffer();
			sb.append(e.getName() != null ? e.getName() : "");
			sb.append(" ");
			sb.append(e.getSurname() != null ? e.getSurname() : "");
			sb.append(" [ ");
			sb.append(e.getEmail() != null && !"".equals(e.getEmail()) ? e.getEmail() : "BRAK ADRESU EMAIL");
			sb.append(" ]");
			combo.add(sb.toString());
			// the item label is the key of the employe's email
			combo.setData(sb.toString(), e.getEmail());
		}
		if (combo.getItemCount() > 0)
			combo.select(0);
	}

	/**
	 * Loads requests and customers through ViewsDataSelector into the two search composites.
	 * Requests are copied into a list of Offer before being set as input. If loading throws, the
	 * stack trace is printed and the table gets an empty list.
	 */
	private void fillSearchTables() {
		if (searchRequestComposite != null) {
			
			List<Offer> offers = new ArrayList<>();
			List<Request> requests = new ArrayList<>();
	
			try {
				requests = ViewsDataSelector.getDefault().getRequests();
				if (requests != null)
					for (Request r: requests)
						offers.add(r);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			searchRequestComposite.setInput(offers);
		}

		if (searchCustomerComposite != null) {
			
			List<Customer> customers = new ArrayList<>();
	
			try {
				customers = ViewsDataSelector.getDefault().getCustomers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			searchCustomerComposite.setInput(customers);
		}
		
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			fillSearchTables();
			updateDialog();
			setFocus();
		}
	}
	
	/**
	 * Focus is set later on the UI thread, on the search or email control of the open kind; when
	 * no kind is open, nothing gets focus.
	 */
	private void setFocus() {
		Display.getDefault().asyncExec(
				new Runnable() {
					public void run() {
						if (RECIPIENT_REQUEST.equals(getRecipientType()) && searchRequestComposite != null) {
							searchRequestComposite.setFocus();
						} else if (RECIPIENT_CUSTOMER.equals(getRecipientType()) && searchCustomerComposite != null) {
							searchCustomerComposite.setFocus();
						} else if (RECIPIENT_CUSTOM_EMAIL.equals(getRecipientType()) && emailToCustomerComposite != null) {
							emailToCustomerComposite.setFocus();
						}
					}
				}
		);
	}
	
	public String getRecipientType() {
		return recipientType;
	}

	/**
	 * Returns a selection only while the request kind is open, so a selection left in a collapsed
	 * item is ignored; getCustomer follows the same rule.
	 */
	public Request getRequest() {
		if (RECIPIENT_REQUEST.equals(getRecipientType()) && searchRequestComposite.getSelected() != null)
			return (Request)searchRequestComposite.getSelected();
		return null;
	}

	public Customer getCustomer() {
		if (RECIPIENT_CUSTOMER.equals(getRecipientType()) && searchCustomerComposite.getSelected() != null)
			return searchCustomerComposite.getSelected();
		return null;
	}
	
	/**
	 * Looks up the email stored under the combo's current label. Any exception, such as one from a
	 * null combo, is printed and yields null, which validation treats as an empty address.
	 */
	private String getEmployeChooserData(Combo combo) {
		try {
			return (String)combo.getData(combo.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the selected employee's mapped email or the typed address, depending on the open
	 * kind, and null when no kind is open.
	 */
	public String getRecipientEmail() {
		if (RECIPIENT_REQUEST.equals(getRecipientType())) {
			return getEmployeChooserData(requestEmployeChooser);
		} else if (RECIPIENT_CUSTOMER.equals(getRecipientType())) {
			return getEmployeChooserData(customerEmployeChooser);
		} else if (RECIPIENT_CUSTOM_EMAIL.equals(getRecipientType())) {
			return emailToCustomerComposite != null ? emailToCustomerComposite.getEmail() : null;
		}
		return null;
	}
		
}
