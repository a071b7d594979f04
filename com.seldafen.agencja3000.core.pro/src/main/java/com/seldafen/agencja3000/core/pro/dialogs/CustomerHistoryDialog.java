/*
 * Shows a read-only dialog with the change history of one customer, picked from a combo box, in
 * two parts: the versions of the customer's own data and the versions of its contact persons. The
 * caller must call setCustomers before the dialog is created, because createDialogArea builds the
 * combo and all three tables from that list and then loads the first customer. Loading happens in
 * viewHistory, which runs a job whose work is pushed onto the UI thread. That work fills the
 * shared history and employe fields and puts them into the tables. Picking a contact person then
 * filters the employe list that is already loaded, in displayEmployeHistory, and loads nothing
 * further.
 */
package com.seldafen.agencja3000.core.pro.dialogs;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MHistoryColorProvider;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog extends TitleAreaDialog, so the title and image set in create appear in its header
 * area; its only button closes it.
 */
public class CustomerHistoryDialog extends TitleAreaDialog {

	private List<Customer> customers;
	/**
	 * Maps the text each customer shows in the combo (its toString) to the customer itself, so a
	 * combo selection can be turned back into a Customer; if two customers give the same text, the
	 * later one in the list wins and the combo shows that title twice.
	 */
	private Map<String, Customer> allCustomers = new HashMap<String, Customer>();
	private Combo fCustomers;

	private MTableViewer fHistory;
	/**
	 * Every stored version of the selected customer, replaced as a whole each time viewHistory
	 * runs; it becomes an empty list when loading fails or reading is not authorized.
	 */
	private List<Customer> history = new ArrayList<Customer>();

	private MTableViewer fEmployeList;
	/**
	 * Every stored version of every contact person of the selected customer, with several entries
	 * per person; displayEmployeHistory reads it later, so it must hold the current customer's
	 * data whenever a person is picked.
	 */
	private List<Employe> employe = new ArrayList<Employe>();
	private MTableViewer fEmployeHistory;

	/**
	 * Created once their tables exist and run again after every load, each one tied to one history
	 * table and to its "Data modyfikacji" and "Zmodyfikował" columns.
	 */
	private MHistoryColorProvider historyColorProvider1, historyColorProvider2;
	protected MColumnSelector columnSelector1 = null, columnSelector2 = null;

	private String mainTableID = "com.seldafen.agencja3000.customer.history";
	private String employeTableID = "com.seldafen.agencja3000.customer.employe.history";

	/**
	 * Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog and the
	 * FILL_BOTH tables grow with it.
	 */
	public CustomerHistoryDialog(Shell parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Historia zmian");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Without customers no widgets are built and null is returned, so setCustomers must be
		// called with a non-empty list before the dialog is opened.
		if (getCustomers() != null && getCustomers().size() != 0) {
			Composite dialogArea = (Composite) super.createDialogArea(parent);

			Composite client = new Composite(dialogArea, SWT.NONE);
			client.setLayoutData(new GridData(GridData.FILL_BOTH));
			client.setLayout(new GridLayout());
			fCustomers = MFormUtils.getToolkit().createCombo(client, SWT.READ_ONLY);
			fCustomers.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fCustomers.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					// The combo is read-only, so its text is one of the added titles; the key
					// check still guards the lookup before a new load is started.
					if (allCustomers.containsKey(fCustomers.getText())) {
						viewHistory(allCustomers.get(fCustomers.getText()));
					}
				}
			});

			// --- zainicjalizuj tablicę...
			String[] customerTitle = new String[getCustomers().size()];
			// Fills the lookup map and the title array in one pass; the titles are then sorted on
			// their own, so combo order may differ from list order, e.g. titles "beta", "Alfa" are
			// shown as "Alfa", "beta" by the case-insensitive sort.
			for (int i = 0, customerCount = customerTitle.length; i < customerCount; i++) {
				allCustomers.put(getCustomers().get(i).toString(), getCustomers().get(i));
				customerTitle[i] = getCustomers().get(i).toString();
			}
			// ...posortuj...
			Arrays.sort(customerTitle, String.CASE_INSENSITIVE_ORDER);
			// ...i umieść w comboBox
			for (int i = 0, titleCount = customerTitle.length; i < titleCount; i++) {
				fCustomers.add(customerTitle[i]);
			}
			// wybierz pierwszy element
			fCustomers.setText(getCustomers().get(0).toString());

			// --- historia danych podstawowych
			Label lHistoryList = new Label(client, SWT.NONE);
			lHistoryList.setText("Zmiany podstawowych danych:");
			fHistory = new MTableViewer(client, SWT.BORDER);
			GridData gridData = new GridData(GridData.FILL_BOTH);
			// Hints of 600 by 200 give the main table its starting size; create later packs the
			// shell around these hints.
			gridData.widthHint = 600;
			gridData.heightHint = 200;
			fHistory.getTable().setLayoutData(gridData);
			fHistory.setInput(new ArrayList<Customer>());
			bindHistoryColumns();
			// włączamy zarządzanie ustawieniami tabeli
			columnSelector1 = new MColumnSelector(mainTableID);
			// Column settings of the main history table are kept under the main table id.
			columnSelector1.setTable(fHistory.getTable());
			// The provider gets the table and the titles of its date and author columns, which
			// must match the titles bound in bindHistoryColumns.
			historyColorProvider1 = new MHistoryColorProvider(fHistory.getTable(), "Data modyfikacji", new String[] {"Data modyfikacji", "Zmodyfikował"});
			// --- historia osób kontaktowych
			Label lEmployeList = new Label(client, SWT.NONE);
			lEmployeList.setText("Zmiany danych osób kontaktowych:");
			// The second client is nested in the first and has two columns, so the list of persons
			// sits to the left of their history table.
			client = new Composite(client, SWT.NONE);
			client.setLayoutData(new GridData(GridData.FILL_BOTH));
			client.setLayout(new GridLayout(2, false));
			// The person list is a plain one-column list: sorting, the sort marker, the header and
			// the grid lines are all switched off.
			fEmployeList = new MTableViewer(client, SWT.BORDER | SWT.WRAP);
			fEmployeList.setAllowSorting(false);
			fEmployeList.setShowSortColumn(false);
			fEmployeList.getTable().setHeaderVisible(false);
			fEmployeList.getTable().setLinesVisible(false);
			gridData = new GridData(GridData.FILL_VERTICAL);
			gridData.widthHint = 150;
			gridData.heightHint = 100;
			// Binds the single name column, the resize listener and the selection listener that
			// drives the right-hand table.
			bindEmployeColumns();
			fEmployeList.getTable().setLayoutData(gridData);
			fEmployeList.setInput(new ArrayList<Customer>());
			// The right-hand table shows every version of the person selected on the left.
			fEmployeHistory = new MTableViewer(client, SWT.BORDER);
			gridData = new GridData(GridData.FILL_BOTH);
			gridData.widthHint = 450;
			gridData.heightHint = 100;
			fEmployeHistory.getTable().setLayoutData(gridData);
			fEmployeHistory.setInput(new ArrayList<Employe>());
			bindEmployeHistoryColumns();
			// włączamy zarządzanie ustawieniami tabeli
			columnSelector1 = new MColumnSelector(employeTableID);
			columnSelector1.setTable(fEmployeHistory.getTable());
			historyColorProvider2 = new MHistoryColorProvider(fEmployeHistory.getTable(), "Data modyfikacji", new String[] {"Data modyfikacji", "Zmodyfikował"});
			// --- wyświetl dane pierwszego elementu...
			viewHistory(getCustomers().get(0));

			return client;
		}
		return null;
	}

	/**
	 * Binds one column per customer field, in the order shown; a missing main contact or address
	 * gives "" or "<brak>" instead of a null dereference.
	 */
	private void bindHistoryColumns() {
		// --- data modyfikacji ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Data modyfikacji", SWT.NONE) {
			@Override
			public String getText(Customer element) {
				// getText shows the date formatted through the date preference, while getValue
				// keeps the raw date object; a missing date leaves the cell empty.
				return (element.getModifyDate() != null) ? DatePreference.getDefault().getDateAndTime(element.getModifyDate()) : "";
			}

			@Override
			public Object getValue(Customer element) {
				return element.getModifyDate();
			}
		});
		// --- kto modyfikował ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Zmodyfikował", SWT.NONE) {

			@Override
			public Object getValue(Customer element) {
				// The author is shown through its toString, or as an empty cell when none is
				// recorded.
				return (element.getModifiedBy() != null) ? element.getModifiedBy().toString() : "";
			}
		});
		// --- numer ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Numer", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getSecondaryId();
			}
		});
		// --- Imię ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Imię", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				// Name and surname come from the main contact person; when there is none these
				// cells show "<brak>", while the other contact columns stay empty.
				return element.getMainEmploye() != null ? element.getMainEmploye().getName() : "<brak>";
			}
		});
		// --- Nazwisko ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Nazwisko", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getMainEmploye() != null ? element.getMainEmploye().getSurname() : "<brak>";
			}
		});
		// --- Pesel ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Pesel", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getMainEmploye() != null ? element.getMainEmploye().getPesel() : "";
			}
		});
		// --- Email ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Email", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getEmail();
			}
		});
		// --- Tel. ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Tel", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getMainEmploye() != null ? element.getMainEmploye().getPhone() : "";
			}
		});
		// --- Tel. kom. ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Tel. kom.", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getMainEmploye() != null ? element.getMainEmploye().getMobile() : "";
			}
		});
		// --- GG ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("GG", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getMainEmploye() != null ? element.getMainEmploye().getGg() : "";
			}
		});
		// --- Skype ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Skype", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getMainEmploye() != null ? element.getMainEmploye().getSkype() : "";
			}
		});
		// --- Firma ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Firma", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getCompanyName();
			}
		});
		// --- NIP ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("NIP", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getNip();
			}
		});
		// --- Strona www ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Strona WWW", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				return element.getWebsite();
			}
		});
		// --- Kod pocztowy ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Kod pocztowy", SWT.NONE) {

			@Override
			public Object getValue(Customer element) {
				Address address = element.getAddress();
				return (address != null && address.getPostCode() != null) ? address.getPostCode() : "";
			}
		});
		// --- Miasto ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Miasto", SWT.NONE) {

			@Override
			public Object getValue(Customer element) {
				Address address = element.getAddress();
				// The city column shows the city's parent locality, not the city object itself.
				return (address != null && address.getCity() != null) ? address.getCity().getParentLocality() : "";
			}
		});
		// --- Ulica ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Ulica", SWT.NONE) {

			@Override
			public Object getValue(Customer element) {
				Address address = element.getAddress();
				return (address != null && address.getStreet() != null) ? address.getStreet().getName() : "";
			}
		});
		// --- Numer budynku ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Numer budynku", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				Address address = element.getAddress();
				return (address != null && address.getLocationNumber() != null) ? address.getLocationNumber() : "";
			}
		});
		// --- Numer lokalu ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Numer lokalu", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				Address address = element.getAddress();
				return (address != null && address.getApartmentNumber() != null) ? address.getApartmentNumber() : "";
			}
		});
		// --- Telefon 1 ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Telefon 1", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				Address address = element.getAddress();
				return (address != null && address.getPhone() != null) ? address.getPhone() : "";
			}
		});
		// --- Telefon 2 ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Telefon 2", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				Address address = element.getAddress();
				return (address != null && address.getPhone2() != null) ? address.getPhone2() : "";
			}
		});
		// --- Telefon 3 ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Telefon 3", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				Address address = element.getAddress();
				return (address != null && address.getPhone3() != null) ? address.getPhone3() : "";
			}
		});
		// --- Fax 1 ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Fax 1", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				Address address = element.getAddress();
				return (address != null && address.getFax() != null) ? address.getFax() : "";
			}
		});
		// --- Fax 2 ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Fax 2", SWT.NONE) {
			@Override
			public Object getValue(Customer element) {
				Address address = element.getAddress();
				return (address != null && address.getFax2() != null) ? address.getFax2() : "";
			}
		});
		// --- Usunięty ---
		// status usunięcia kontrahenta
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Usunięty", SWT.CENTER) {
			@Override
			public Object getValue(Customer element) {
				// The boolean flag becomes the text "tak" or "nie", centred by SWT.CENTER.
				return element.isDeleted() ? "tak" : "nie";
			}
		});
		// --- Data usunięcia ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Data usunięcia", SWT.NONE) {
			@Override
			public String getText(Customer element) {
				return (element.getDeleteDate() != null) ? DatePreference.getDefault().getDateAndTime(element.getDeleteDate()) : "";
			}

			@Override
			public Object getValue(Customer element) {
				return element.getDeleteDate();
			}
		});
		// --- kto usunął ---
		fHistory.bindColumn(new ObjectDataBinding<Customer>("Usunął", SWT.NONE) {

			@Override
			public Object getValue(Customer element) {
				return (element.getDeletedBy() != null) ? element.getDeletedBy().toString() : "";
			}
		});
		// --- Sortuj po dacie modyfikacji
		TableColumn[] columns = fHistory.getTable().getColumns();
		for (TableColumn column : columns) {
			if ("Data modyfikacji".equals(column.getText())) {
				fHistory.getTable().setSortColumn(column);
				fHistory.getTable().setSortDirection(SWT.UP);
				break;
			}
		}
	}

	/**
	 * Sets up the left-hand person list: one name column, a resize hook and the link from a
	 * selected person to the right-hand table.
	 */
	private void bindEmployeColumns() {
		fEmployeList.bindColumn(new ObjectDataBinding<Employe>("Imię i nazwisko", SWT.NONE) {

			@Override
			public Object getValue(Employe element) {
				// Name and surname are joined with a space, and " (usunięty)" is added for deleted
				// persons, e.g. name "A" and surname "B" give "A B (usunięty)".
				return element.getName() + " " + element.getSurname() + (element.isDeleted() ? " (usunięty)" : "");
			}
		});
		// Dopasuj szerokość kolumny do szerokości tabeli
		fEmployeList.getTable().addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				// On every resize the only column, index 0, is stretched to the table's client
				// width, since the header is hidden and the column cannot be resized by hand.
				if (e.widget instanceof Table) {
					Table table = (Table) e.widget;
					table.getColumn(0).setWidth(table.getClientArea().width);
				}
			}
		});
		// --- co zrobić po zaznaczeniu ---
		fEmployeList.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only a structured selection whose first element is an Employe refreshes the
				// right-hand table; other selections, such as an empty one, are ignored.
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					if (selection.getFirstElement() instanceof Employe) {
						Employe selectedEmploye = (Employe) selection.getFirstElement();
						displayEmployeHistory(selectedEmploye);
					}
				}
			}
		});
	}

	/**
	 * Binds the contact person history columns; a missing name or surname shows "<brak>", and any
	 * other missing field leaves an empty cell.
	 */
	private void bindEmployeHistoryColumns() {
		// --- data modyfikacji ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("Data modyfikacji", SWT.NONE) {
			@Override
			public String getText(Employe element) {
				return (element.getModifyDate() != null) ? DatePreference.getDefault().getDateAndTime(element.getModifyDate()) : "";
			}

			@Override
			public Object getValue(Employe element) {
				return element.getModifyDate();
			}
		});
		// --- kto modyfikował ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("Zmodyfikował", SWT.NONE) {

			@Override
			public Object getValue(Employe element) {
				return (element.getModifiedBy() != null) ? element.getModifiedBy().toString() : "";
			}
		});
		// --- Imię ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("Imię", SWT.NONE) {
			@Override
			public Object getValue(Employe element) {
				return element.getName() != null ? element.getName() : "<brak>";
			}
		});
		// --- Nazwisko ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("Nazwisko", SWT.NONE) {
			@Override
			public Object getValue(Employe element) {
				return element.getSurname() != null ? element.getSurname() : "<brak>";
			}
		});
		// --- Pozycja ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("Pozycja", SWT.NONE) {
			@Override
			public Object getValue(Employe element) {
				return element.getPersonPosition() != null ? element.getPersonPosition() : "";
			}
		});
		// --- Email ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("Email", SWT.NONE) {
			@Override
			public Object getValue(Employe element) {
				return element.getEmail() != null ? element.getEmail() : "";
			}
		});
		// --- Telefon komórkowy ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("Tel. komórkowy", SWT.NONE) {
			@Override
			public Object getValue(Employe element) {
				return element.getMobile() != null ? element.getMobile() : "";
			}
		});
		// --- Telefon stacjonarny ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("Tel. stacjonarny", SWT.NONE) {
			@Override
			public Object getValue(Employe element) {
				return element.getPhone() != null ? element.getPhone() : "";
			}
		});
		// --- GG ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("GG", SWT.NONE) {
			@Override
			public Object getValue(Employe element) {
				return element.getGg() != null ? element.getGg() : "";
			}
		});
		// --- Skype ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("Skype", SWT.NONE) {
			@Override
			public Object getValue(Employe element) {
				return element.getSkype() != null ? element.getSkype() : "";
			}
		});
		// --- Pesel ---
		fEmployeHistory.bindColumn(new ObjectDataBinding<Employe>("Pesel", SWT.NONE) {
			@Override
			public Object getValue(Employe element) {
				return element.getPesel() != null ? element.getPesel() : "";
			}
		});
		// Sortuj po dacie modyfikacji
		TableColumn[] columns = fEmployeHistory.getTable().getColumns();
		for (TableColumn column : columns) {
			if ("Data modyfikacji".equals(column.getText())) {
				fEmployeHistory.getTable().setSortColumn(column);
				fEmployeHistory.getTable().setSortDirection(SWT.UP);
				break;
			}
		}
	}

	/**
	 * Pobiera z bazy danych historię danego kontrahenta oraz wyświetla w tabelach
	 * 
	 * @param customer
	 *            kontrahent
	 */
	private void viewHistory(final Customer customer) {
		final Customer refreshCustomer = customer;
		// A new job is made on each call; its run hands all work to the display thread with
		// syncExec, so the DAO calls and the widget updates happen there while the job thread
		// waits.
		final Job refresh = new Job("Odświeżanie") {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// Every path adds up to four ticks. When authorized: read check 1, customer
				// history 1, contact history 1, table update 1. Without permission: check 1, then
				// 2 at once, then the final 1.
				monitor.beginTask("Pobieranie historii danych kontrahenta", 4);
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						// This test passes only when a non-null customer was given; a null
						// customer skips loading and just puts the current history and employe
						// lists into the tables again.
						if (refreshCustomer instanceof Customer) {
							boolean authorized = true;
							try {
								// A thrown AuthorizationException is taken to mean no read
								// permission for this customer; any other outcome lets loading go
								// on.
								Platform5000UI.exec(ActivityList.CUSTOMER_READ, refreshCustomer);
							} catch (AuthorizationException e) {
								e.printStackTrace();
								authorized = false;
							}
							monitor.worked(1);
							if (authorized) {
								try {
									// If this load throws, history is cleared so the previous
									// customer's rows are not shown. The same holds for employe below.
									history = Platform5000UI.getDefault().getCustomerDAO().getCustomerHistory(refreshCustomer.getId());
								} catch (PlatformException e) {
									e.printStackTrace();
									history = new ArrayList<Customer>();
								}
								monitor.worked(1);

								try {
									employe = Platform5000UI.getDefault().getCustomerDAO().getEmployeHistory(refreshCustomer.getId());
								} catch (PlatformException e) {
									e.printStackTrace();
									employe = new ArrayList<Employe>();
								}
								monitor.worked(1);
							} else {
								// Without permission both lists are emptied, so no data of an
								// earlier customer stays visible.
								history = new ArrayList<Customer>();
								employe = new ArrayList<Employe>();
								monitor.worked(2);
							}
						}
						try {
							// Everything from here runs on every call, even when loading was
							// skipped or failed.
							fHistory.setInput(history);
							fHistory.refresh();
							// lista osób kontaktowych bez powtórzeń, od najnowszego wpisu
							boolean employeExist = false;
							List<Employe> employeList = new ArrayList<Employe>();
							// Walks the versions from last to first and keeps the first one met
							// for each id, so each person appears once, in reverse list order;
							// e.g. ids [5, 7, 5] keep the entries at index 2 (id 5) and index 1
							// (id 7). The work grows with the square of the version count.
							for (int i = employe.size() - 1, lowest = 0; i >= lowest; i--) {
								employeExist = false;
								for (Employe check : employeList) {
									// Persons are matched only by getId compared with ==, the same
									// test displayEmployeHistory uses when filtering.
									if (check.getId() == employe.get(i).getId()) {
										employeExist = true;
										break;
									}
								}
								if (!employeExist) {
									employeList.add(employe.get(i));
								}
							}

							fEmployeList.setInput(employeList);
							fEmployeList.refresh();
							// The right-hand table is emptied first, so it stays empty when the
							// customer has no contact persons.
							fEmployeHistory.setInput(new ArrayList<Employe>());
							fEmployeHistory.refresh();
							if (employeList.size() > 0) {
								// The first person is selected in the table, read back from the
								// viewer and shown by calling displayEmployeHistory directly,
								// without relying on the selection listener.
								fEmployeList.getTable().setSelection(0);
								IStructuredSelection selection = (IStructuredSelection) fEmployeList.getSelection();
								if (selection.getFirstElement() instanceof Employe) {
									Employe selectedEmploye = (Employe) selection.getFirstElement();
									displayEmployeHistory(selectedEmploye);
								}
							}
							// wywołaj ponownie kolorowanie tabeli
							historyColorProvider1.run();
							historyColorProvider2.run();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						monitor.worked(1);
					}
				});
				// The job ends with OK status on every path; failures are only printed and show up
				// as empty tables.
				monitor.done();
				return Status.OK_STATUS;
			}
		};

		// Marks the job as long-running; showInDialog then ties a progress dialog to the active
		// shell before the job is scheduled.
		refresh.setPriority(Job.LONG);
		PlatformUI.getWorkbench().getProgressService().showInDialog(Display.getDefault().getActiveShell(), refresh);
		refresh.schedule();
	}

	/**
	 * Builds the right-hand rows by filtering the shared employe list to the entries whose id
	 * matches emp, keeping their order; it loads nothing, so it shows data only after viewHistory
	 * has filled employe.
	 */
	private void displayEmployeHistory(Employe emp) {
		List<Employe> employeHistory = new ArrayList<Employe>();
		for (Employe e : employe) {
			if (e.getId() == emp.getId()) {
				employeHistory.add(e);
			}
		}
		try {
			fEmployeHistory.setInput(employeHistory);
			fEmployeHistory.refresh();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The button bar has a single default OK button labelled "&Zamknij", where the ampersand
		// makes the next letter its mnemonic; pressing it closes the dialog with the OK result.
		createButton(parent, IDialogConstants.OK_ID, "&Zamknij", true);
	}

	@Override
	public void create() {
		// super.create builds the shell and the dialog area first, so the title, image and pack
		// calls act on widgets that already exist.
		super.create();
		setTitle("Historia zmian danych kontrahenta");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/history_title.png"));
		// pack(true) sizes the shell to the preferred size of its content, which follows the width
		// and height hints of the three tables.
		getShell().pack(true);
	}

	private List<Customer> getCustomers() {
		return customers;
	}

	/**
	 * The list reference is stored as given and read only while the dialog area is built, so
	 * changes made to it after creation do not reach the combo.
	 */
	public void setCustomers(List<Customer> customers) {
		this.customers = customers;
	}

}
