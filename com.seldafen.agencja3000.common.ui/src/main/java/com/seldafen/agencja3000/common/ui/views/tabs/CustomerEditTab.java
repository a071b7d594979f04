/*
 * Builds and runs a customer editing tab: a section of main-contact (owner) and company fields
 * with an address editor and phone/fax fields, plus a table of contact persons that can be added,
 * edited and removed through buttons, a popup menu or a double-click. New and deleted contacts are
 * only staged in employesToAdd and employesToRemove; getEmployes merges those lists with the
 * customer's own contacts for display, and doSave writes the form values, the staged changes and
 * the owner data into the Customer. createTabControl must run before the other methods, since they
 * use the widgets it creates and the editor it stores. Read-only mode skips the popup menu, the
 * dirty listeners and every add/edit/remove action.
 */
package com.seldafen.agencja3000.common.ui.views.tabs;

import com.seldafen.agencja3000.common.ui.dialogs.EmployeDialog;
import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MAddressEditor;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class CustomerEditTab implements IEditorTab {
	protected final Log log = LogFactory.getLog(this.getClass());

	/**
	 * Set by createTabControl and isShowTab; getCustomer reads the customer through it, so it must
	 * be assigned before anything calls getCustomer.
	 */
	private IEditorView editor;
	private Composite parent;

	/**
	 * Pending new contacts, each created with id 0 by addEmploye; they reach the customer only in
	 * doSave.
	 */
	private List<Employe> employesToAdd = new ArrayList<Employe>();
	/**
	 * Pending deletions; removeEmploye puts only contacts with a non-zero id here, and doSave
	 * applies them.
	 */
	private List<Employe> employesToRemove = new ArrayList<Employe>();

	private Section dataSection;
	private Section employeSection;

	private Text ownerName;
	private Text ownerSurname;
	private Text ownerPosition;
	private Text ownerEmail;
	private Text ownerMobile;
	private Text ownerPhone;
	private Text ownerGg;
	private Text ownerSkype;
	private Text ownerPesel;

	private Text companyName;
	private Text nip;
	private Text website;
	private Text description;
	private Composite customerDataComposite;

	private MAddressEditor customerAddress;

	private Composite phonesComposite;
	private Text phone1;
	private Text fax1;
	private Text phone2;
	private Text fax2;
	private Text phone3;

	private MTableViewer empViewer;
	private Composite employeManageBtns;
	private Button addEmployeeBtn;
	private Button editEmployeeBtn;
	private Button removeEmployeeBtn;

	private Menu tablePopup;
	private MenuItem addEmployeeMenuItem;
	private MenuItem editEmployeeMenuItem;
	private MenuItem removeEmployeeMenuItem;

	/**
	 * The row selected in the contacts table; edit and remove act on it, and null disables them.
	 */
	private Employe currentEmployee;

	/**
	 * The column selector for this table.
	 */
	protected MColumnSelector columnSelector = null;

	/**
	 * Key handed to the column selector for this contacts table.
	 */
	private String tableID = "com.seldafen.agencja3000.customer.edit.employe.list";

	@Override
	public void createTabControl(final IEditorView editor, Composite parent) {
		this.editor = editor;
		this.parent = parent;
		parent.setLayout(new GridLayout(2, true));

		// Permission is checked only for an existing customer; if it is denied, the tab gets a
		// single label and returns, so every widget field stays null.
		if (getCustomer() != null) {
			try {
				Platform5000UI.exec(ActivityList.CUSTOMER_READ, getCustomer());
			} catch (AuthorizationException e1) {
				editor.getToolkit().createLabel(parent, "Brak uprawnień!");
				return;
			}
		}

		GridLayout layout = null;

		// A FieldException from a field definition ends the data section early (caught below), but
		// the contacts section is still built.
		try {
			layout = new GridLayout(2, false);
			layout.horizontalSpacing = 5;
			layout.verticalSpacing = 6;
			layout.marginWidth = 0;
			layout.marginLeft = 0;
			layout.marginRight = 5;

			dataSection = editor.getToolkit().createFormSection(parent,
					"Dane kontrahenta", 2, false, true);
			Composite client = (Composite) dataSection.getClient();
			client.setLayout(layout);

			FieldManager manager = FieldManager.getInstance(Employe.class);

			// Stays null for a new customer or one without a main employee, and createField then
			// gets null as the source object.
			Employe owner = null;
			if (getCustomer() != null && getCustomer().getMainEmploye() != null) {
				owner = getCustomer().getMainEmploye();
			}

			// Name and surname pass an extra flag, the inverse of read-only, that the other owner
			// fields do not.
			ownerName = (Text) MFormUtils.createField(client, owner,
					manager.getField("name"), 0, getEditor().isReadOnly(),
					!getEditor().isReadOnly());
			ownerSurname = (Text) MFormUtils.createField(client, owner,
					manager.getField("surname"), 0, getEditor().isReadOnly(),
					!getEditor().isReadOnly());

			ownerPesel = (Text) MFormUtils.createField(client, owner,
					manager.getField("pesel"), 0, getEditor().isReadOnly());
			ownerEmail = (Text) MFormUtils.createField(client, owner,
					manager.getField("email"), 0, getEditor().isReadOnly());
			ownerPhone = (Text) MFormUtils.createField(client, owner,
					manager.getField("phone"), 0, getEditor().isReadOnly());
			ownerMobile = (Text) MFormUtils.createField(client, owner,
					manager.getField("mobile"), 0, getEditor().isReadOnly());
			ownerGg = (Text) MFormUtils.createField(client, owner,
					manager.getField("gg"), 0, getEditor().isReadOnly());
			ownerSkype = (Text) MFormUtils.createField(client, owner,
					manager.getField("skype"), 0, getEditor().isReadOnly());

			// Position and company name fields exist only when there is no customer or its type is
			// 2; otherwise ownerPosition and companyName stay null.
			if (getCustomer() == null || getCustomer().getType() == 2) {
				ownerPosition = (Text) MFormUtils.createField(client, owner,
						manager.getField("personPosition"), 0,
						getEditor().isReadOnly());
			}
			// Field definitions now come from Customer instead of Employe.
			manager = FieldManager.getInstance(Customer.class);

			if (getCustomer() == null || getCustomer().getType() == 2) {
				companyName = (Text) MFormUtils.createField(client,
						getCustomer(), manager.getField("companyName"), 0,
						getEditor().isReadOnly());
			}
			nip = (Text) MFormUtils.createField(client, getCustomer(),
					manager.getField("nip"), 0, getEditor().isReadOnly());
			website = (Text) MFormUtils.createField(client, getCustomer(),
					manager.getField("website"), 0, getEditor().isReadOnly());
			description = (Text) MFormUtils.createField(client,
					getCustomer(), 
					manager.getField("description"), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL,
					getEditor().isReadOnly());


			// Kept so isValid can validate, and createTabControl can adapt, the whole data section
			// client.
			customerDataComposite = client;

			manager = FieldManager.getInstance(Address.class);

			// Null for a new customer; the phone and fax fields below are then built from a null
			// Address.
			Address a = getCustomer() == null ? null : getCustomer()
					.getAddress();

			customerAddress = new MAddressEditor(client, getEditor().isReadOnly());
			customerAddress.setAddress(a);
		    // Spans both columns of the two-column client layout.
		    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		    gd.horizontalSpan = 2;
		    customerAddress.setLayoutData(gd);
			
			editor.getToolkit().adapt(customerAddress);

			phonesComposite = editor.getToolkit().createComposite(client);
			editor.getToolkit().fillControl(phonesComposite, true);
			// Editable mode uses four columns and creates phone/fax pairs alternately so each pair
			// shares a row; read-only mode uses two columns and creates all phones, then all
			// faxes.
			layout = new GridLayout(4, false);

			if (getEditor().isReadOnly()) {
				layout = new GridLayout(2, false);
				layout.horizontalSpacing = 5;
				layout.verticalSpacing = 6;
				layout.marginWidth = 0;
				layout.marginLeft = 0;
				layout.marginRight = 5;
			} else {
				layout.horizontalSpacing = 5;
				layout.verticalSpacing = 6;
				layout.marginWidth = 0;
				layout.marginLeft = 0;
				layout.marginRight = 5;
			}
			phonesComposite.setLayout(layout);

			if (getEditor().isReadOnly()) {
				phone1 = (Text) MFormUtils.createField(phonesComposite, a,
						manager.getField("phone"), 0, getEditor().isReadOnly());
				phone2 = (Text) MFormUtils.createField(phonesComposite, a,
						manager.getField("phone2"), 0, getEditor().isReadOnly());
				phone3 = (Text) MFormUtils.createField(phonesComposite, a,
						manager.getField("phone3"), 0, getEditor().isReadOnly());
				fax1 = (Text) MFormUtils.createField(phonesComposite, a,
						manager.getField("fax"), 0, getEditor().isReadOnly());
				fax2 = (Text) MFormUtils.createField(phonesComposite, a,
						manager.getField("fax2"), 0, getEditor().isReadOnly());

			} else {
				phone1 = (Text) MFormUtils.createField(phonesComposite, a,
						manager.getField("phone"), 0, getEditor().isReadOnly());
				fax1 = (Text) MFormUtils.createField(phonesComposite, a,
						manager.getField("fax"), 0, getEditor().isReadOnly());

				phone2 = (Text) MFormUtils.createField(phonesComposite, a,
						manager.getField("phone2"), 0, getEditor().isReadOnly());
				fax2 = (Text) MFormUtils.createField(phonesComposite, a,
						manager.getField("fax2"), 0, getEditor().isReadOnly());

				phone3 = (Text) MFormUtils.createField(phonesComposite, a,
						manager.getField("phone3"), 0, getEditor().isReadOnly());
			}

			// Tab order is phones first, then faxes, whatever the creation order; it is set only
			// when all five fields exist.
			if (phone1 != null && phone2 != null && phone3 != null
					&& fax1 != null && fax2 != null) {
				phonesComposite.setTabList(new Control[] { phone1, phone2,
						phone3, fax1, fax2 });
			}

			phonesComposite.layout(true);
		} catch (FieldException e1) {
			e1.printStackTrace();
		}

		// The title gets an extra suffix only for an existing customer of type 2.
		employeSection = editor.getToolkit().createFormSection(
				parent,
				"Osoby kontaktowe"
						+ (getCustomer() != null && 2 == getCustomer().getType() ? " w firmie" : ""), 1,
				false, false);
		Composite client = (Composite) employeSection.getClient();

        // With the light edition installed, the contacts section is left out of the layout and
        // disabled.
        GridDataFactory.fillDefaults().span(2,1).grab(true, true).exclude(Platform5000UI.getDefault().isLightInstalled()).applyTo(employeSection);
        employeSection.setEnabled(!Platform5000UI.getDefault().isLightInstalled());

		empViewer = new MTableViewer(client, SWT.FLAT);
		empViewer.getTable()
				.setLayoutData(
						GridDataFactory.fillDefaults().grab(true, true)
								.hint(SWT.DEFAULT, 100).create());
		// Placeholder input; refreshEmployeList sets the real contact list below.
		empViewer.setInput(new ArrayList<Object>());
		bindColumns(empViewer);

		// Attached after bindColumns so the table already has its columns.
		columnSelector = new MColumnSelector(tableID);
		columnSelector.setTable(empViewer.getTable());

		employeManageBtns = editor.getToolkit().createComposite(client);
		GridData gd = new GridData();
		employeManageBtns.setLayoutData(gd);
		layout = new GridLayout(3, false);
		employeManageBtns.setLayout(layout);

		createEmployeeButtons(employeManageBtns);
		createEmployeePopupMenu();
		// Runs after the buttons and popup menu exist, because it enables or disables them; with
		// no selection, edit and remove start disabled.
		setCurrentEmployee(null);
		refreshEmployeList();

		// Any change in these controls marks the editor dirty; read-only editors get no listeners.
		if (!getEditor().isReadOnly()) {
			for (Control c : new Control[] { ownerName, ownerSurname,
					ownerPosition, ownerEmail, ownerMobile, ownerPhone, ownerGg,
					ownerSkype, ownerPesel, website, companyName, nip,
					customerAddress, phone1, fax1, phone2, fax2, phone3,
					description }) {
				editor.setDirtyListener(c);
			}
		}

		editor.getToolkit().adapt(customerDataComposite);
		editor.getToolkit().adapt(phonesComposite);

		// Applies the modify permission now and again on every resize through the listener below.
		updateForm();

		parent.layout(true);
		parent.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {
				updateForm();
			}
		});

	}

	/**
	 * Metoda tworzy menu kontekstowe.
	 */
	private void createEmployeePopupMenu() {
		// Read-only editors get no popup, so the menu item fields stay null; setCurrentEmployee
		// returns before touching them in that mode.
		if (getEditor().isReadOnly()) {
			return;
		}

		tablePopup = new Menu(empViewer.getTable());
		empViewer.getTable().setMenu(tablePopup);
		addEmployeeMenuItem = new MenuItem(tablePopup, SWT.NONE);
		addEmployeeMenuItem.setText("Dodaj");

		addEmployeeMenuItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				addEmploye();
			}
		});

		editEmployeeMenuItem = new MenuItem(tablePopup, SWT.NONE);
		editEmployeeMenuItem.setText("Edytuj");

		editEmployeeMenuItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				editEmploye();
			}
		});

		removeEmployeeMenuItem = new MenuItem(tablePopup, SWT.NONE);
		removeEmployeeMenuItem.setText("Usuń");

		removeEmployeeMenuItem.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				removeEmploye();
			}
		});
	}

	/**
	 * Buttons are created in every mode; updateForm hides their composite when editing is not
	 * allowed.
	 */
	private void createEmployeeButtons(Composite client) {
		addEmployeeBtn = editor.getToolkit().createButton(client, "Dodaj",
				SWT.NONE);
		addEmployeeBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				addEmploye();
			}
		});

		editEmployeeBtn = editor.getToolkit().createButton(client, "Edytuj",
				SWT.NONE);
		editEmployeeBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				editEmploye();
			}
		});

		removeEmployeeBtn = editor.getToolkit().createButton(client, "Usuń",
				SWT.NONE);
		removeEmployeeBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				removeEmploye();
			}
		});
	}

	/**
	 * Treats the form as read-only when the editor is, or when the user lacks CUSTOMER_MODIFY.
	 * Example: an editable editor without that permission leaves ro true, so the data section is
	 * disabled and the contact buttons are hidden; in a read-only editor the section's enabled
	 * state is left untouched.
	 */
	private void updateForm() {
		boolean ro = getEditor().isReadOnly();
		if (!ro && !Platform5000UI.can(ActivityList.CUSTOMER_MODIFY, getCustomer())) {
			ro = true;
		}
		
		if(!getEditor().isReadOnly()){
			dataSection.setEnabled(!ro);
		}
		employeManageBtns.setVisible(!ro);
	}

	/**
	 * Each column shows one Employe property. The method also wires double-click to editing and
	 * keeps currentEmployee in step with the table selection.
	 */
	private void bindColumns(MTableViewer viewer) {
		viewer.bindColumn(new ObjectDataBinding<Employe>("Imię", SWT.NONE) {
			@Override
			public Object getValue(Employe item) {
				return item.getName() != null ? item.getName() : null;
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Employe>("Nazwisko", SWT.NONE) {
			@Override
			public Object getValue(Employe item) {
				return item.getSurname() != null ? item.getSurname() : null;
			}
		});
		viewer.bindColumn(new ObjectDataBinding<Employe>("Pesel", SWT.NONE) {
			@Override
			public Object getValue(Employe item) {
				return item.getPesel() != null ? item.getPesel() : null;
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Employe>("Email", SWT.NONE) {
			@Override
			public Object getValue(Employe item) {
				return item.getEmail() != null ? item.getEmail() : null;
			}
		});
		viewer.bindColumn(new ObjectDataBinding<Employe>("Tel.", SWT.NONE) {
			@Override
			public Object getValue(Employe item) {
				return item.getPhone() != null ? item.getPhone() : null;
			}
		});
		viewer.bindColumn(new ObjectDataBinding<Employe>("Tel. kom.", SWT.NONE) {
			@Override
			public Object getValue(Employe item) {
				return item.getMobile() != null ? item.getMobile() : null;
			}
		});
		viewer.bindColumn(new ObjectDataBinding<Employe>("GG", SWT.NONE) {
			@Override
			public Object getValue(Employe item) {
				return item.getGg() != null ? item.getGg() : null;
			}
		});
		viewer.bindColumn(new ObjectDataBinding<Employe>("Skype", SWT.NONE) {
			@Override
			public Object getValue(Employe item) {
				return item.getSkype() != null ? item.getSkype() : null;
			}
		});
		viewer.bindColumn(new ObjectDataBinding<Employe>("Stanowisko",
				SWT.NONE) {
			@Override
			public Object getValue(Employe item) {
				return item.getPersonPosition() != null ? item
						.getPersonPosition() : null;
			}
		});

		empViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				editEmploye();
			}
		});

		empViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// Selections that are not structured are ignored; a structured one whose
						// first element is not an Employe (for example an empty one) clears the
						// current contact.
						if (event.getSelection() instanceof IStructuredSelection) {
							IStructuredSelection selection = (IStructuredSelection) event
									.getSelection();
							if (selection.getFirstElement() instanceof Employe) {
								Employe empl = (Employe) selection
										.getFirstElement();
								setCurrentEmployee(empl);
							} else {
								setCurrentEmployee(null);
							}
						}
					}
				});

	}

	private void refreshEmployeList() {
		// syncExec runs the update on the UI thread and waits for it; the input is a fresh list
		// built by getEmployes each time.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				empViewer.setInput(getEmployes());
			}
		});
	}

	/**
	 * The new contact is only staged; the customer gains it in doSave.
	 */
	private void addEmploye() {

		if (getEditor().isReadOnly()) {
			return;
		}

		EmployeDialog d = new EmployeDialog(Display.getDefault()
				.getActiveShell());
		d.create();
		d.setTitle("Dodanie osoby kontaktowej");

		if (d.open() == EmployeDialog.OK) {
			// Id 0 marks an unsaved contact; removeEmploye, editEmploye and doSave branch on it.
			Employe e = new Employe(0);
			e.setName(d.getName());
			e.setSurname(d.getSurname());
			e.setPersonPosition(d.getPosition());
			e.setEmail(d.getEmail());
			e.setMobile(d.getMobile());
			e.setPhone(d.getPhone());
			e.setGg(d.getGg());
			e.setSkype(d.getSkype());
			e.setPesel(d.getPesel());
			employesToAdd.add(e);
			getEditor().setDirty(true);
			refreshEmployeList();
		}
	}

	private void removeEmploye() {
		if (getEditor().isReadOnly()) {
			return;
		}

		if (getCurrentEmployee() == null) {
			return;
		}

		Employe e = getCurrentEmployee();
		boolean b = MessageDialog
				.openConfirm(
						Display.getDefault().getActiveShell(),
						"Usuwanie osoby kontaktowej",
						"Czy usunąć zaznaczoną osobę kontaktową "
								+ (e != null ? "(" + e.toString() + ") " : "")
								+ "?");
		if (b) {
			// A saved contact (non-zero id) is staged for deletion, while a new one (id 0) is just
			// dropped from the pending adds, so it is never saved. Example: removing an added
			// contact with id 0 empties its slot in employesToAdd and leaves employesToRemove
			// unchanged.
			if (e.getId() != 0) {
				employesToRemove.add(e);
			}
			if (e.getId() == 0) {
				employesToAdd.remove(e);
			}
			getEditor().setDirty(true);
			refreshEmployeList();
		}
	}

	/**
	 * Pre-fills the dialog with the selected contact; the setters run before create().
	 */
	private void editEmploye() {
		if (getEditor().isReadOnly()) {
			return;
		}

		if (getCurrentEmployee() == null) {
			return;
		}

		Employe e = getCurrentEmployee();

		EmployeDialog d = new EmployeDialog(Display.getDefault()
				.getActiveShell());

		d.setName(e.getName());
		d.setSurname(e.getSurname());
		d.setPosition(e.getPersonPosition());
		d.setEmail(e.getEmail());
		d.setMobile(e.getMobile());
		d.setPhone(e.getPhone());
		d.setGg(e.getGg());
		d.setSkype(e.getSkype());
		d.setPesel(e.getPesel());

		d.create();
		d.setTitle("Edycja osoby kontaktowej");

		// Cancel leaves the contact unchanged and the editor clean.
		if (d.open() == EmployeDialog.OK) {
			// Saved contacts are updated at once in the customer's own collection, found by id,
			// rather than staged; new contacts are taken out of employesToAdd, changed, and added
			// back, which moves them to the end of the list.
			if (e.getId() != 0) {
				for (Employe emp : getCustomer().getEmployes()) {
					if (emp.getId() == e.getId()) {
						emp.setName(d.getName());
						emp.setSurname(d.getSurname());
						emp.setPersonPosition(d.getPosition());
						emp.setEmail(d.getEmail());
						emp.setMobile(d.getMobile());
						emp.setPhone(d.getPhone());
						emp.setGg(d.getGg());
						emp.setSkype(d.getSkype());
						emp.setPesel(d.getPesel());
						break;
					}
				}
			} else {
				employesToAdd.remove(e);
				e.setName(d.getName());
				e.setSurname(d.getSurname());
				e.setPersonPosition(d.getPosition());
				e.setEmail(d.getEmail());
				e.setMobile(d.getMobile());
				e.setPhone(d.getPhone());
				e.setGg(d.getGg());
				e.setSkype(d.getSkype());
				e.setPesel(d.getPesel());
				employesToAdd.add(e);
			}

			getEditor().setDirty(true);
			refreshEmployeList();
		}
	}

	/**
	 * Writes the company fields, then the address phones, then applies the staged adds and
	 * removes, and finally copies the owner fields into the main employee.
	 */
	public void doSave() {
		Customer c = getCustomer();
		c.setCompanyName(MFormUtils.getValue(companyName));
		c.setDescription(MFormUtils.getValue(description));
		c.setNip(MFormUtils.getValue(nip));
		c.setWebsite(MFormUtils.getValue(website));

		// A new Address with id 0 is used when the address editor returns none.
		Address a = customerAddress.getAddress();
		if (a == null) {
			a = new Address(0);
		}
		a.setPhone(MFormUtils.getValue(phone1));
		a.setPhone2(MFormUtils.getValue(phone2));
		a.setPhone3(MFormUtils.getValue(phone3));
		a.setFax(MFormUtils.getValue(fax1));
		a.setFax2(MFormUtils.getValue(fax2));
		c.setAddress(a);
		if (employesToAdd != null && employesToAdd.size() > 0) {
			for (Employe e : employesToAdd) {
				// getCustomerMainEmploye also copies the owner fields into the main employee on
				// every call. Staged contacts with the main employee's id are skipped; with no
				// main employee, every staged contact is added.
				if (c.getMainEmploye() == null || e.getId() != getCustomerMainEmploye().getId()) {
					c.add(e);
				}
			}
		}

		if (employesToRemove != null && employesToRemove.size() > 0) {
			for (Employe e : employesToRemove) {
				// The main employee is never removed here, even if it is staged for deletion.
				if (e.getId() != getCustomerMainEmploye().getId()) {
					c.remove(e);
				}
			}
		}

		// A customer without a main employee gets the new owner, already filled from the fields.
		if (c.getMainEmploye() == null) {
			c.setMainEmploye(getCustomerMainEmploye());
			return;
		}

		// Updates the main employee object itself, then below the entry with the same id in the
		// contacts collection.
		c.getMainEmploye().setName(MFormUtils.getValue(ownerName));
		c.getMainEmploye().setSurname(MFormUtils.getValue(ownerSurname));
		c.getMainEmploye().setPersonPosition(MFormUtils.getValue(ownerPosition));
		c.getMainEmploye().setEmail(MFormUtils.getValue(ownerEmail));
		c.getMainEmploye().setMobile(MFormUtils.getValue(ownerMobile));
		c.getMainEmploye().setPhone(MFormUtils.getValue(ownerPhone));
		c.getMainEmploye().setGg(MFormUtils.getValue(ownerGg));
		c.getMainEmploye().setSkype(MFormUtils.getValue(ownerSkype));
		c.getMainEmploye().setPesel(MFormUtils.getValue(ownerPesel));

		for (Employe e : c.getEmployes()) {
			if (e.getId() == getCustomerMainEmploye().getId()) {
				e.setName(MFormUtils.getValue(ownerName));
				e.setSurname(MFormUtils.getValue(ownerSurname));
				e.setPersonPosition(MFormUtils.getValue(ownerPosition));
				e.setEmail(MFormUtils.getValue(ownerEmail));
				e.setMobile(MFormUtils.getValue(ownerMobile));
				e.setPhone(MFormUtils.getValue(ownerPhone));
				e.setGg(MFormUtils.getValue(ownerGg));
				e.setSkype(MFormUtils.getValue(ownerSkype));
				e.setPesel(MFormUtils.getValue(ownerPesel));
				break;
			}
		}

	}

	/**
	 * Builds the table rows in four passes: staged adds (duplicates by equals dropped), then
	 * customer contacts whose id is not already listed, then removal of ids staged for deletion,
	 * then removal of the main employee. Example: staged add with id 0, customer contacts 5 (main)
	 * and 7, and 7 staged for deletion give a list holding only the new contact.
	 */
	private List<Employe> getEmployes() {
		List<Employe> employes = new ArrayList<Employe>();
		for (Employe e : employesToAdd) {
			if (!employes.contains(e)) {
				employes.add(e);
			}
		}
		if (getCustomer() != null) {
			for (Employe e : getCustomer().getEmployes()) {
				boolean found = false;
				for (Employe emp : employes) {
					if (emp.getId() == e.getId()) {
						found = true;
						break;
					}
				}
				if (!found) {
					employes.add(e);
				}
			}
		}

		for (Employe e : employesToRemove) {
			Employe found = null;
			for (Employe emp : employes) {
				if (emp.getId() == e.getId()) {
					found = emp;
					break;
				}
			}
			if (found != null) {
				employes.remove(found);
			}
		}
		if (getCustomer() != null && getCustomer().getMainEmploye() != null) {
			Employe found = null;
			for (Employe emp : employes) {
				// Called for each row checked, so each call also copies the owner fields into the
				// main employee when the editor is editable.
				if (emp.getId() == getCustomerMainEmploye().getId()) {
					found = emp;
					break;
				}
			}
			if (found != null) {
				employes.remove(found);
			}
		}
		return employes;
	}

	/**
	 * Side effect: unless read-only, the owner field values are written into the returned
	 * employee. A customer without a main employee gets a new Employe with id 0, which doSave
	 * attaches to the customer.
	 */
	private Employe getCustomerMainEmploye() {
		// Requires a customer; getCustomer must not return null here.
		Employe e = getCustomer().getMainEmploye();
		if (e == null) {
			e = new Employe(0);
		}

		if (!getEditor().isReadOnly()) {
			e.setName(MFormUtils.getValue(ownerName));
			e.setSurname(MFormUtils.getValue(ownerSurname));
			e.setPersonPosition(MFormUtils.getValue(ownerPosition));
			e.setEmail(MFormUtils.getValue(ownerEmail));
			e.setMobile(MFormUtils.getValue(ownerMobile));
			e.setPhone(MFormUtils.getValue(ownerPhone));
			e.setGg(MFormUtils.getValue(ownerGg));
			e.setSkype(MFormUtils.getValue(ownerSkype));
			e.setPesel(MFormUtils.getValue(ownerPesel));
		}
		return e;
	}

	/**
	 * Also stores the editor, since getCustomer depends on it. Existing customers need
	 * CUSTOMER_READ in a read-only editor and CUSTOMER_MODIFY otherwise; without a customer the
	 * tab is hidden only in offline mode.
	 */
	@Override
	public boolean isShowTab(IEditorView editor) {
		this.editor = editor;
		if (getCustomer() != null) {
			if (editor.isReadOnly()) {
				if (!Platform5000UI.can(ActivityList.CUSTOMER_READ, getCustomer())) {
					return false;
				}
			} else {
				if (!Platform5000UI.can(ActivityList.CUSTOMER_MODIFY, getCustomer())) {
					return false;
				}
			}
		} else {
			log.debug("Brak danych kontrahenta!");
			if (Platform5000UI.getDefault().isOffline()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns null when valid, otherwise the first error message, checked in order: data section
	 * fields, at least one of email, phone or mobile, email format, PESEL, NIP, required NIP,
	 * address, and phone fields.
	 */
	@Override
	public String isValid() {
		if (getEditor().isReadOnly()) {
			return null;
		}
		String res = MFormUtils.isValid(customerDataComposite);
		if (res != null) {
			return res;
		}

		// If email, phone and mobile are all empty, none of the checks below run and the
		// contact-data message is returned.
		if ((ownerEmail != null && ownerEmail.getText().length() != 0)
				|| (ownerPhone != null && ownerPhone.getText().length() != 0)
				|| (ownerMobile != null && ownerMobile.getText().length() != 0)) {
			if (ownerEmail != null && ownerEmail.getText().length() > 0
					&& !PlatformValidator.isValidEmail(ownerEmail.getText())) {
				return "Nieprawidłowy adres email!";
			}
			if (ownerPesel != null && ownerPesel.getText().length() > 0
					&& !PlatformValidator.isValidPesel(ownerPesel.getText())) {
				return "Nieprawidłowy numer Pesel!";
			}
			
			if (nip != null
					&& nip.getText().length() > 0
					&& !PlatformValidator.isValidNip(nip.getText())) {
				return "Nieprawidłowy Nip!";
			}
			
			// With the company.nip.required preference on and a company name given, a blank NIP
			// fails. Example: company name "X" with NIP "  " trims to length 0 and returns the
			// NIP-required message.
			if(companyName!=null && companyName.getText().length()>0 && Platform5000UI.getDefault().getAgencyPreferenceStore().getBoolean("company.nip.required") && nip.getText().trim().length() ==0 ){
				return "Musisz podać numer NIP-u";
			}
			
			// An empty address passes; only a partly filled one is validated.
			if (!customerAddress.isEmpty() && !customerAddress.isValid()) {
				return "Nieprawidłowy adres kontrahenta";
			}

			res = MFormUtils.isValid(phonesComposite);
			if (res != null) {
				return res;
			}

		} else {
			return "Musisz podaś email albo telefon kontrahenta";
		}

		return null;
	}

	@Override
	public void setFocus() {
		// Focus goes to the owner name only when editable and the field was built.
		if (!getEditor().isReadOnly() && ownerName != null) {
			ownerName.setFocus();
		}

		layoutForm();
	}

	public IEditorView getEditor() {
		return editor;
	}

	/**
	 * Null when the editor holds no customer, as for a new one; many methods check for that case.
	 */
	public Customer getCustomer() {
		return (Customer) getEditor().getObject(Platform5000UI.getDefaultLocale());
	}

	/**
	 * No resources are disposed here.
	 */
	@Override
	public void dispose() {

	}

	public Employe getCurrentEmployee() {
		return currentEmployee;
	}

	/**
	 * Stores the selection, then toggles edit and remove; read-only returns first because the
	 * popup menu items were never created.
	 */
	public void setCurrentEmployee(Employe currentEmployee) {
		this.currentEmployee = currentEmployee;
		if (getEditor().isReadOnly()) {
			return;
		}

		if (currentEmployee == null) {
			editEmployeeBtn.setEnabled(false);
			removeEmployeeBtn.setEnabled(false);
			editEmployeeMenuItem.setEnabled(false);
			removeEmployeeMenuItem.setEnabled(false);
		} else {
			editEmployeeBtn.setEnabled(true);
			removeEmployeeBtn.setEnabled(true);
			editEmployeeMenuItem.setEnabled(true);
			removeEmployeeMenuItem.setEnabled(true);
		}
	}
	
	
	/**
	 * Layout form
	 */
	protected void layoutForm() {
	
		// parent is null until createTabControl runs, so earlier calls do nothing. The parent is
		// laid out with all its children, and a MultipleEditViewPart editor is also asked to lay
		// itself out again.
		if (parent != null && !parent.isDisposed()) {
			parent.layout(true, true);
			
			if (getEditor() != null
					&& getEditor() instanceof MultipleEditViewPart) {
			((MultipleEditViewPart) getEditor()).layoutMultiEditor();
			}
		}
	}
	
}
