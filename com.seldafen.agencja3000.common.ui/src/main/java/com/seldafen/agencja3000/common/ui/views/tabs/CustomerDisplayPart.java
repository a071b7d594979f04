/*
 * Shows a read-only panel with a customer's owner details, company data and other contact people,
 * plus a button that opens the full customer record. The constructor builds the fixed owner
 * widgets once. setCustomer decides whether a refill is needed and then relayouts. fillForm hides
 * and excludes every owner row, disposes and rebuilds the contact-people rows, and reveals only
 * rows whose values are non-empty. A null customer or a failed read-permission check shows a
 * single message instead. The customerRead flag makes the CUSTOMER_READ activity run once per
 * newly shown customer rather than on every refill.
 */
package com.seldafen.agencja3000.common.ui.views.tabs;

import com.seldafen.agencja3000.common.ui.actions.CustomerOpenAction;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MLink;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyLabel;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;

public class CustomerDisplayPart extends Composite {
	private Composite parent;
	private IEditorView editor;
	private Customer customer;
	/**
	 * Set to true after fillForm runs CUSTOMER_READ, and reset by setCustomer whenever the shown
	 * customer changes. Refilling the same customer therefore does not record the activity again.
	 */
	private boolean customerRead = false;
	
	/**
	 * The owner client holds widgets created once and toggled on each fill; the contact-people
	 * client is emptied and refilled on every fill.
	 */
	private Section ownerSection;
	private Composite ownerClient;
	private Section contactPeopleSection;
	private Composite contactPeopleClient;
	
	/**
	 * Holds the open button and is hidden on every fill, together with all rows; only the
	 * readable-customer branch of fillForm shows it again.
	 */
	private Composite btnClient;
	
	private Button openCustomerBtn;
	
	/**
	 * Each label/value pair takes one row of the two-column owner grid. fillForm shows a pair by
	 * making both visible and giving them non-excluding layout data.
	 */
	private MReadOnlyLabel lNumber;
	private MReadOnlyValue fNumber;
	private MReadOnlyLabel lOwnerName;
	private MReadOnlyValue fOwnerName;
	private MReadOnlyLabel lOwnerSurname;
	private MReadOnlyValue fOwnerSurname;
	private MReadOnlyLabel lOwnerPesel;
	private MReadOnlyValue fOwnerPesel;
	private MReadOnlyLabel lOwnerEmail;
	private MLink fOwnerEmail;
	private MReadOnlyLabel lOwnerPhone;
	private MReadOnlyValue fOwnerPhone;
	private MReadOnlyLabel lOwnerMobile;
	private MReadOnlyValue fOwnerMobile;
	
	private MReadOnlyLabel lOwnerGg;
	private MLink fOwnerGg;
	private MReadOnlyLabel lOwnerSkype;
	private MLink fOwnerSkype;
	
	private MReadOnlyLabel lCompanyName;
	private MReadOnlyValue fCompanyName;
	private MReadOnlyLabel lNip;
	private MReadOnlyValue fNip;
	
	private MReadOnlyLabel lWebsite;
	private MLink fWebsite;
	
	private MReadOnlyLabel lAddress;
	private MReadOnlyValue fAddress;
	
	/**
	 * Both message labels are created hidden in ownerClient and span both columns when fillForm
	 * shows them.
	 */
	private Label lNoPerms;
	private Label lNoCustomer;
	
	/**
	 * Widgets are built immediately, so editor must be non-null and provide a toolkit at
	 * construction.
	 */
	public CustomerDisplayPart(Composite parent, IEditorView editor) {
		super(parent, SWT.NONE);
		this.parent = parent;
		this.editor = editor;
		createControls();
	}
	
	private void createControls() {
		ownerSection = editor.getToolkit().createFormSection(this, "Właściciel", 
				1, false, false);
		ownerSection.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		contactPeopleSection = editor.getToolkit().createFormSection(this, "Osoby kontaktowe właściciela", 
				1, false, false);
		contactPeopleSection.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		// The casts assume each section's client is a Composite.
		ownerClient = (Composite) ownerSection.getClient();
		contactPeopleClient = (Composite) contactPeopleSection.getClient();
		
		// Section clients get two columns (caption, value) with 7 px spacing and margins.
		GridLayoutFactory layoutFactory = GridLayoutFactory.fillDefaults()
			.numColumns(2).spacing(7, 7).margins(7, 7);
		
		// At this point the two sections are this part's only children, so both clients receive
		// the two-column layout.
		for(Control c : getChildren()) {
			if(c instanceof Section) {
				Composite comp = (Composite)((Section)c).getClient();
				comp.setLayout(layoutFactory.equalWidth(false).create());
				comp.setLayoutData(GridDataFactory.fillDefaults().create());
			}
		}
		
		lNumber = new MReadOnlyLabel(ownerClient);
		lNumber.setText("Numer:");
		fNumber = new MReadOnlyValue(ownerClient);
		
		lOwnerName = new MReadOnlyLabel(ownerClient);
		lOwnerName.setText("Imię:");
		fOwnerName = new MReadOnlyValue(ownerClient);
		lOwnerSurname = new MReadOnlyLabel(ownerClient);
		lOwnerSurname.setText("Nazwisko:");
		fOwnerSurname = new MReadOnlyValue(ownerClient);
		lOwnerPesel = new MReadOnlyLabel(ownerClient);
		lOwnerPesel.setText("Pesel:");
		fOwnerPesel = new MReadOnlyValue(ownerClient);
		lOwnerEmail = new MReadOnlyLabel(ownerClient);
		lOwnerEmail.setText("Email:");
		// Email, GG, Skype and website use MLink instead of a plain value.
		fOwnerEmail = new MLink(ownerClient, SWT.LEFT);
		fOwnerEmail.setReadOnly(true);
		lOwnerPhone = new MReadOnlyLabel(ownerClient);
		lOwnerPhone.setText("Tel.:");
		fOwnerPhone = new MReadOnlyValue(ownerClient);
		lOwnerMobile = new MReadOnlyLabel(ownerClient);
		lOwnerMobile.setText("Tel. kom.:");
		fOwnerMobile = new MReadOnlyValue(ownerClient);
		
		lOwnerGg = new MReadOnlyLabel(ownerClient);
		lOwnerGg.setText("GG:");
		fOwnerGg = new MLink(ownerClient, SWT.LEFT);
		fOwnerGg.setReadOnly(true);
		lOwnerSkype = new MReadOnlyLabel(ownerClient);
		lOwnerSkype.setText("Skype:");
		fOwnerSkype = new MLink(ownerClient, SWT.LEFT);
		fOwnerSkype.setReadOnly(true);
		
		lCompanyName = new MReadOnlyLabel(ownerClient);
		lCompanyName.setText("Nazwa firmy:");
		fCompanyName = new MReadOnlyValue(ownerClient);
		lNip = new MReadOnlyLabel(ownerClient);
		lNip.setText("NIP:");
		fNip = new MReadOnlyValue(ownerClient);
		
		lWebsite = new MReadOnlyLabel(ownerClient);
		lWebsite.setText("Strona WWW:");
		fWebsite = new MLink(ownerClient, SWT.LEFT);
		
		lAddress = new MReadOnlyLabel(ownerClient);
		lAddress.setText("Adres:");
		fAddress = new MReadOnlyValue(ownerClient);
		
		// The messages sit in ownerClient, so the reset loop in fillForm hides them together with
		// the data rows.
		lNoPerms = editor.getToolkit().createLabel(ownerClient, "Brak uprawnień do odczytu danych kontrahenta!");
		lNoPerms.setVisible(false);
		
		lNoCustomer = editor.getToolkit().createLabel(ownerClient, "Brak danych kontrahenta!");
		lNoCustomer.setVisible(false);
		
		// Each section client is adapted to the form toolkit and registered for border painting
		// once its owner widgets exist.
		for(Control c : getChildren()) {
			if(c instanceof Section) {
				Composite comp = (Composite)((Section)c).getClient();
				MFormUtils.getToolkit().adapt(comp);
				MFormUtils.getToolkit().paintBordersFor(comp);
			}
		}
		MFormUtils.getToolkit().adapt(this);
		
		// The button area is a direct child of this part and is stacked below the two sections by
		// the one-column layout set at the end.
		btnClient = new Composite(this, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(btnClient);
		GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 5).applyTo(btnClient);
		MFormUtils.getToolkit().adapt(btnClient);
		
		openCustomerBtn = new Button(btnClient, SWT.NONE);
		openCustomerBtn.setText("Otwórz dane kontrahenta");
		openCustomerBtn.setToolTipText("Otwórz pełne dane kontrahenta");
		// Width hint of 200 px; SWT.DEFAULT keeps the default height.
		openCustomerBtn.setLayoutData(GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).create());
		
		// A click builds a CustomerOpenAction for the customer current at click time, passes the
		// editor's read-only mode to it, and queues it with asyncExec, so it runs on the UI thread
		// after the listener returns.
		openCustomerBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CustomerOpenAction action = new CustomerOpenAction(getCustomer());
				action.setReadOnly(editor.isReadOnly());
				Display.getDefault().asyncExec(action);
			}
		});
		
		// In the one-column layout, sections and button area stack vertically, with 1 px margins
		// on top, left and bottom and none on the right.
		GridLayout gl = new GridLayout(1, false);
		gl.marginRight = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		
		gl.marginTop = 1;
		gl.marginLeft = 1;
		gl.marginBottom = 1;
		
		// GridData here assumes the parent uses a GridLayout.
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setLayout(gl);
		// fillForm is not called here, so no customer data or message is shown until the first
		// setCustomer call.
		layoutComposite();
	}
	
	/**
	 * update flushes pending paints, and layout(true, true) recomputes every descendant, so
	 * changed visibility and exclude flags take effect.
	 */
	private void layoutComposite() {
		update();
		layout(true, true);
	}

	public Customer getCustomer() {
		return customer;
	}
	
	/**
	 * A refill is skipped only when the new customer equals the current one and both modify dates
	 * are null or equal. With equal customers where one date is null and the other set, fill stays
	 * true. Passing null always refills and shows the no-customer message.
	 */
	public void setCustomer(Customer c) {
		boolean fill = true;
		// Worked case: old and new customers equal, both modified at the same time, so fill
		// becomes false and only the relayout at the end runs.
		if(customer != null && c != null && customer.equals(c)) {
			if(customer.getModifyDate() == null && c.getModifyDate() == null) fill = false;
			else if(customer.getModifyDate() != null && c.getModifyDate() != null) {
				if(customer.getModifyDate().equals(c.getModifyDate())) fill = false;
			}
		}
		// The read flag clears whenever the shown customer changes, including to or from null.
		if(customer == null || c == null || !customer.equals(c)) {
			// nowy klient
			customerRead = false;
		}
		// The field is assigned before fillForm, because fillForm reads the customer through
		// getCustomer.
		customer = c;
		if(fill) {
			fillForm();
		}
		// The relayout runs even when no refill happened.
		layoutComposite();
	}
	
	/**
	 * Runs in two phases. First, every owner widget is hidden and excluded from the grid, the
	 * contact section is hidden, its rows are disposed, and the button area is hidden. Then
	 * exactly one branch shows the no-customer message, the no-permission message, or the data.
	 */
	private void fillForm() {
		for(Control c : ownerClient.getChildren()) {
			c.setVisible(false);
			c.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		}
		contactPeopleSection.setVisible(false);
		contactPeopleSection.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		
		for(Control c : contactPeopleClient.getChildren()) {
			c.setVisible(false);
			c.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
			// Contact rows are recreated by showEmployee on every fill, so disposing them here
			// stops widgets from piling up across refills.
			c.dispose();
		}
		
		btnClient.setVisible(false);
		btnClient.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		
		if(getCustomer() == null) {
			lNoCustomer.setVisible(true);
			lNoCustomer.setLayoutData(GridDataFactory.fillDefaults()
				.span(2, 1).grab(true, false).create());
		} else if(getCustomer() != null && !Platform5000UI.can(ActivityList.CUSTOMER_READ, getCustomer())) {
			lNoPerms.setVisible(true);
			lNoPerms.setLayoutData(GridDataFactory.fillDefaults()
				.span(2, 1).grab(true, false).create());
		} else if(getCustomer() != null) {
			// In each block below, a row is shown only for a non-null, non-empty value. The
			// caption gets default layout data, and the value grabs the spare horizontal width.
			if(getCustomer().getSecondaryId() != null && !"".equals(getCustomer().getSecondaryId())) {
				lNumber.setVisible(true);
				lNumber.setLayoutData(GridDataFactory.fillDefaults().create());
				fNumber.setVisible(true);
				fNumber.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fNumber.setText(getCustomer().getSecondaryId());
			}
			
			// Every owner row below also requires this main employee to be non-null. The same
			// object is skipped in the contact-people loop.
			Employe owner = getCustomer().getMainEmploye();
			
			if(owner != null && owner.getName() != null && !"".equals(owner.getName())) {
				lOwnerName.setVisible(true);
				lOwnerName.setLayoutData(GridDataFactory.fillDefaults().create());
				fOwnerName.setVisible(true);
				fOwnerName.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fOwnerName.setText(owner.getName());
			}
			if(owner != null && owner.getSurname() != null && !"".equals(owner.getSurname())) {
				lOwnerSurname.setVisible(true);
				lOwnerSurname.setLayoutData(GridDataFactory.fillDefaults().create());
				fOwnerSurname.setVisible(true);
				fOwnerSurname.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fOwnerSurname.setText(owner.getSurname());
			}
			if(owner != null && owner.getPesel() != null && !"".equals(owner.getPesel())) {
				lOwnerPesel.setVisible(true);
				lOwnerPesel.setLayoutData(GridDataFactory.fillDefaults().create());
				fOwnerPesel.setVisible(true);
				fOwnerPesel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fOwnerPesel.setText(owner.getPesel());
			}
			if(owner != null && owner.getEmail() != null && !"".equals(owner.getEmail())) {
				lOwnerEmail.setVisible(true);
				lOwnerEmail.setLayoutData(GridDataFactory.fillDefaults().create());
				fOwnerEmail.setVisible(true);
				fOwnerEmail.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fOwnerEmail.setEmail(owner.getEmail());
			}
			if(owner != null && owner.getPhone() != null && !"".equals(owner.getPhone())) {
				lOwnerPhone.setVisible(true);
				lOwnerPhone.setLayoutData(GridDataFactory.fillDefaults().create());
				fOwnerPhone.setVisible(true);
				fOwnerPhone.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fOwnerPhone.setText(owner.getPhone());
			}
			if(owner != null && owner.getMobile() != null && !"".equals(owner.getMobile())) {
				lOwnerMobile.setVisible(true);
				lOwnerMobile.setLayoutData(GridDataFactory.fillDefaults().create());
				fOwnerMobile.setVisible(true);
				fOwnerMobile.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fOwnerMobile.setText(owner.getMobile());
			}
			
			if(owner != null && owner.getGg() != null && !"".equals(owner.getGg())) {
				lOwnerGg.setVisible(true);
				lOwnerGg.setLayoutData(GridDataFactory.fillDefaults().create());
				fOwnerGg.setVisible(true);
				fOwnerGg.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fOwnerGg.setGg(owner.getGg());
			}
			
			if(owner != null && owner.getSkype() != null && !"".equals(owner.getSkype())) {
				lOwnerSkype.setVisible(true);
				lOwnerSkype.setLayoutData(GridDataFactory.fillDefaults().create());
				fOwnerSkype.setVisible(true);
				fOwnerSkype.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fOwnerSkype.setSkype(owner.getSkype());
			}
			
			if(getCustomer().getCompanyName() != null && !"".equals(getCustomer().getCompanyName())) {
				lCompanyName.setVisible(true);
				lCompanyName.setLayoutData(GridDataFactory.fillDefaults().create());
				fCompanyName.setVisible(true);
				fCompanyName.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fCompanyName.setText(getCustomer().getCompanyName());
			}
			if(getCustomer().getNip() != null && !"".equals(getCustomer().getNip())) {
				lNip.setVisible(true);
				lNip.setLayoutData(GridDataFactory.fillDefaults().create());
				fNip.setVisible(true);
				fNip.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fNip.setText(getCustomer().getNip());
			}
			if(getCustomer().getWebsite() != null && !"".equals(getCustomer().getWebsite())) {
				lWebsite.setVisible(true);
				lWebsite.setLayoutData(GridDataFactory.fillDefaults().create());
				fWebsite.setVisible(true);
				fWebsite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fWebsite.setUrl(getCustomer().getWebsite());
			}
			// The address row needs only a non-null address; its text comes from toString.
			if(getCustomer().getAddress() != null) {
				lAddress.setVisible(true);
				lAddress.setLayoutData(GridDataFactory.fillDefaults().create());
				fAddress.setVisible(true);
				fAddress.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				fAddress.setText(getCustomer().getAddress().toString());
			}
			
			// osoby kontaktowe
			if(getCustomer().getEmployes() != null && getCustomer().getEmployes().size() > 1) {
				contactPeopleSection.setVisible(true);
				contactPeopleSection.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				
				for(Employe e : getCustomer().getEmployes()) {
					// When owner is null, e.equals(owner) is false, so every employee is listed.
					if(e.equals(owner)) continue; // pomin wlasciciela
					showEmployee(e, contactPeopleClient);
					// Two blank labels fill one whole row of the two-column grid, leaving a gap
					// between people.
					new Label(contactPeopleClient, SWT.LEFT).setText(" ");
					new Label(contactPeopleClient, SWT.LEFT).setText(" ");
				}
			}
			
			btnClient.setVisible(true);
			btnClient.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			
			// The flag is set even when exec throws AuthorizationException, which is only printed.
			// There is no retry for this customer until setCustomer changes it.
			if(!customerRead) {
				try {
					Platform5000UI.exec(ActivityList.CUSTOMER_READ, getCustomer());
				} catch (AuthorizationException e) {
					e.printStackTrace();
				}
				customerRead = true;
			}
		}
	}
	
	/**
	 * Appends caption/value pairs for the employee's non-empty fields in a fixed order (name,
	 * surname, PESEL, email, phone, mobile, GG, Skype). The widgets are new on each call and are
	 * disposed by the next fillForm. Unlike the owner rows, no company, NIP, website or address
	 * rows are added.
	 */
	private void showEmployee(Employe e, Composite comp) {
		if(e.getName() != null && !"".equals(e.getName())) {
			MReadOnlyLabel lName = new MReadOnlyLabel(comp);
			lName.setText("Imię:");
			MReadOnlyValue fName = new MReadOnlyValue(comp);
			fName.setText(e.getName());
		}
		if(e.getSurname() != null && !"".equals(e.getSurname())) {
			MReadOnlyLabel lSurname = new MReadOnlyLabel(comp);
			lSurname.setText("Nazwisko:");
			MReadOnlyValue fSurname = new MReadOnlyValue(comp);
			fSurname.setText(e.getSurname());
		}
		if(e.getPesel() != null && !"".equals(e.getPesel())) {
			MReadOnlyLabel lPesel = new MReadOnlyLabel(comp);
			lPesel.setText("Pesel:");
			MReadOnlyValue fPesel = new MReadOnlyValue(comp);
			fPesel.setText(e.getPesel());
		}
		if(e.getEmail() != null && !"".equals(e.getEmail())) {
			MReadOnlyLabel lEmail = new MReadOnlyLabel(comp);
			lEmail.setText("Email:");
			MLink fEmail = new MLink(comp, SWT.LEFT);
			fEmail.setEmail(e.getEmail());
			fEmail.setReadOnly(true);
		}
		if(e.getPhone() != null && !"".equals(e.getPhone())) {
			MReadOnlyLabel lPhone = new MReadOnlyLabel(comp);
			lPhone.setText("Tel.:");
			MReadOnlyValue fPhone = new MReadOnlyValue(comp);
			fPhone.setText(e.getPhone());
		}
		if(e.getMobile() != null && !"".equals(e.getMobile())) {
			MReadOnlyLabel lMobile = new MReadOnlyLabel(comp);
			lMobile.setText("Tel. kom.:");
			MReadOnlyValue fMobile = new MReadOnlyValue(comp);
			fMobile.setText(e.getMobile());
		}
		if(e.getGg() != null && !"".equals(e.getGg())) {
			MReadOnlyLabel lGg = new MReadOnlyLabel(comp);
			lGg.setText("GG:");
			MLink fGg = new MLink(comp, SWT.LEFT);
			fGg.setGg(e.getGg());
			fGg.setReadOnly(true);
		}
		if(e.getSkype() != null && !"".equals(e.getSkype())) {
			MReadOnlyLabel lSkype = new MReadOnlyLabel(comp);
			lSkype.setText("Skype:");
			MLink fSkype = new MLink(comp, SWT.LEFT);
			fSkype.setSkype(e.getSkype());
			fSkype.setReadOnly(true);
		}
	}
	
}
