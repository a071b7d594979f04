/*
 * Collects customer search conditions in a form of ten text fields and two check boxes and turns
 * them into a Filter. A filter given to setFilter before the dialog area is built pre-fills the
 * widgets by criterion name in updateDialog. On OK, okPressed drops that filter and builds a fresh
 * one from the non-empty widgets, which the caller reads back through getFilter. Wyczyść only
 * blanks the widgets, so the stored filter changes only on OK.
 */
package com.seldafen.agencja3000.core.standard.dialogs;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CustomerSearchDialog extends TitleAreaDialog {

	/**
	 * Id of the reset button, above JFace's base for client buttons so it cannot clash with OK or
	 * Cancel.
	 */
	private static final int RESET_ID = IDialogConstants.CLIENT_ID + 1;

	/**
	 * secondaryId, email, companyName and nip take their field definitions from the Customer
	 * manager; the personal and contact fields take theirs from the Employe manager.
	 */
	private FieldManager customerFieldMgr = FieldManager.getInstance(Customer.class);
	private FieldManager employeFieldMgr = FieldManager.getInstance(Employe.class);

	/**
	 * Null until set; holds the preset criteria before opening and the criteria built from the
	 * form after OK.
	 */
	private Filter filter;

	private Composite client;
	private Text secondaryId;
	private Text name;
	private Text surname;
	private Text pesel;
	private Text email;
	private Text phone;
	private Text gg;
	private Text skype;
	private Text companyName;
	private Text nip;
	private Button hasProperties;
	private Button hasRequests;

	public CustomerSearchDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Formularz wyszukiwania kontrahenta");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Two-column grid; the empty Labels further down take the first column so each check box
		// sits in the second.
		client = new Composite(parent, SWT.None);
		client.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		client.setLayout(new GridLayout(2, false));

		try {
			// Each created widget is cast to Text; a FieldException stops creation at the failing
			// field and is only printed.
			secondaryId = (Text) MFormUtils.createField(client, null, customerFieldMgr.getField("secondaryId"), SWT.BORDER);
			name = (Text) MFormUtils.createField(client, null, employeFieldMgr.getField("name"), SWT.BORDER);
			surname = (Text) MFormUtils.createField(client, null, employeFieldMgr.getField("surname"), SWT.BORDER);
			pesel = (Text) MFormUtils.createField(client, null, employeFieldMgr.getField("pesel"), SWT.BORDER);
			email = (Text) MFormUtils.createField(client, null, customerFieldMgr.getField("email"), SWT.BORDER);
			phone = (Text) MFormUtils.createField(client, null, employeFieldMgr.getField("phone"), SWT.BORDER);
			gg = (Text) MFormUtils.createField(client, null, employeFieldMgr.getField("gg"), SWT.BORDER);
			skype = (Text) MFormUtils.createField(client, null, employeFieldMgr.getField("skype"), SWT.BORDER);
			companyName = (Text) MFormUtils.createField(client, null, customerFieldMgr.getField("companyName"), SWT.BORDER);
			nip = (Text) MFormUtils.createField(client, null, customerFieldMgr.getField("nip"), SWT.BORDER);

			new Label(client, SWT.None);
			hasProperties = new Button(client, SWT.CHECK | SWT.BORDER);
			hasProperties.setText("posiada oferty");
			new Label(client, SWT.None);
			hasRequests = new Button(client, SWT.CHECK | SWT.BORDER);
			hasRequests.setText("posiada poszukujących");
		} catch (FieldException e) {
			e.printStackTrace();
		}

		// A width hint of 200 pixels; SWT.DEFAULT keeps the natural height.
		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(secondaryId);

		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(name);

		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(surname);

		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(pesel);

		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(email);

		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(phone);

		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(gg);

		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(skype);

		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(companyName);

		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(nip);

		// The check boxes get the same layout data as the text fields so the second column lines
		// up.
		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(hasProperties);

		GridDataFactory.fillDefaults()
		.hint(200, SWT.DEFAULT)
		.grab(true, false)
		.applyTo(hasRequests);

		// Passing true makes the layout drop cached sizes of the freshly added children.
		client.layout(true);

		// Runs after every widget exists, because it writes into them.
		updateDialog();

		return client;
	}

	/**
	 * Copies a preset filter into the widgets by criterion name; a criterion with a null value or
	 * an unlisted name is skipped, and text values are cast to String. For the two check boxes a
	 * non-null value ticks the box and the value itself is not read. A null or empty filter leaves
	 * the form blank.
	 */
	private void updateDialog() {
		if(getFilter() == null || getFilter().getCriteria().size() == 0) {

		} else {
			for(Criteria c : getFilter().getCriteria()) {
				if(c.getName().equals("secondaryId") && c.getValue() != null) {
					MFormUtils.setText(secondaryId, (String) c.getValue());
				} else if(c.getName().equals("name") && c.getValue() != null) {
					MFormUtils.setText(name, (String) c.getValue());
				} else if(c.getName().equals("surname") && c.getValue() != null) {
					MFormUtils.setText(surname, (String) c.getValue());
				} else if(c.getName().equals("pesel") && c.getValue() != null) {
					MFormUtils.setText(pesel, (String) c.getValue());
				} else if(c.getName().equals("email") && c.getValue() != null) {
					MFormUtils.setText(email, (String) c.getValue());
				} else if(c.getName().equals("phone") && c.getValue() != null) {
					MFormUtils.setText(phone, (String) c.getValue());
				} else if(c.getName().equals("gg") && c.getValue() != null) {
					MFormUtils.setText(gg, (String) c.getValue());
				} else if(c.getName().equals("skype") && c.getValue() != null) {
					MFormUtils.setText(skype, (String) c.getValue());
				} else if(c.getName().equals("companyName") && c.getValue() != null) {
					MFormUtils.setText(companyName, (String) c.getValue());
				} else if(c.getName().equals("nip") && c.getValue() != null) {
					MFormUtils.setText(nip, (String) c.getValue());
				} else if(c.getName().equals("hasProperties") && c.getValue() != null) {
					hasProperties.setSelection(true);
				} else if(c.getName().equals("hasRequests") && c.getValue() != null) {
					hasRequests.setSelection(true);
				}
			}
		}
	}

	@Override
	public void create() {
		// setTitle needs the title area that super.create builds; pack(true) then sizes the shell
		// to its contents.
		super.create();
		setTitle("Formularz wyszukiwania kontrahenta");
		getShell().pack(true);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The reset button is added before the superclass adds OK and Cancel, and is not the
		// default button; the title image is set here because the shell exists by now.
		createButton(parent, RESET_ID, "Wyczyść", false);
		setTitleImage(Platform5000UI.createImage(getShell(), "images/search_title.png"));
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch(buttonId) {
		// Reset keeps the dialog open; every other id, OK and Cancel included, gets the standard
		// handling.
		case RESET_ID:
			resetFields();
			break;
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}

	private void resetFields() {
		secondaryId.setText("");
		name.setText("");
		surname.setText("");
		pesel.setText("");
		email.setText("");
		phone.setText("");
		gg.setText("");
		skype.setText("");
		companyName.setText("");
		nip.setText("");

		hasProperties.setSelection(false);
		hasRequests.setSelection(false);
	}

	@Override
	protected void okPressed() {
		// Each non-empty text field adds a like criterion under its field name, each ticked box an
		// equality criterion with true. For example, Kow in surname plus a ticked hasRequests
		// gives two criteria; an empty form gives a filter with no criteria.
		Filter f = new Filter();
		String tmp = null;
		tmp = MFormUtils.getValue(secondaryId);
		if(tmp != null && !"".equals(tmp))
			f.set(Criteria.like("secondaryId", tmp));
		tmp = MFormUtils.getValue(name);
		if(tmp != null && !"".equals(tmp))
			f.set(Criteria.like("name", tmp));
		tmp = MFormUtils.getValue(surname);
		if(tmp != null && !"".equals(tmp))
			f.set(Criteria.like("surname", tmp));
		tmp = MFormUtils.getValue(pesel);
		if(tmp != null && !"".equals(tmp))
			f.set(Criteria.like("pesel", tmp));
		tmp = MFormUtils.getValue(email);
		if(tmp != null && !"".equals(tmp))
			f.set(Criteria.like("email", tmp));
		tmp = MFormUtils.getValue(phone);
		if(tmp != null && !"".equals(tmp))
			f.set(Criteria.like("phone", tmp));
		tmp = MFormUtils.getValue(gg);
		if(tmp != null && !"".equals(tmp))
			f.set(Criteria.like("gg", tmp));
		tmp = MFormUtils.getValue(skype);
		if(tmp != null && !"".equals(tmp))
			f.set(Criteria.like("skype", tmp));
		tmp = MFormUtils.getValue(companyName);
		if(tmp != null && !"".equals(tmp))
			f.set(Criteria.like("companyName", tmp));
		tmp = MFormUtils.getValue(nip);
		if(tmp != null && !"".equals(tmp))
			f.set(Criteria.like("nip", tmp));

		if(hasProperties.getSelection()) {
			f.set(Criteria.eq("hasProperties", true));
		}

		if(hasRequests.getSelection()) {
			f.set(Criteria.eq("hasRequests", true));
		}

		// Stored before super.okPressed closes the dialog, so the caller can read it once open
		// returns OK.
		setFilter(f);
		registerUsageStats();

		super.okPressed();
	}

	/**
	 * Any exception from recording the usage entry is printed and swallowed, so it does not stop
	 * OK.
	 */
	private void registerUsageStats() {
		try {
			Platform5000UI.getDefault().getUsageStatsDAO().put("search_engine", 
					"simple:com.seldafen.agencja3000.common.ui.views.CustomerListView");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

}
