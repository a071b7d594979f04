/*
 * A modal dialog for entering one contact person: first name, surname, PESEL, email, landline,
 * mobile, GG, Skype and position. Callers may preset values through the setters before the dialog
 * area is built; createDialogArea then copies every non-null value into its text field via
 * updateDialog. On OK the values are read back from the fields into the same String fields, which
 * the getters return afterwards. First name and surname are required; the rest stay null when left
 * blank.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EmployeDialog extends TitleAreaDialog {

	/**
	 * Hold both the preset values shown when the dialog opens and the results read on OK;
	 * okPressed resets them all to null before reading the fields again.
	 */
	private String name, surname, position, email, mobile, phone;
	private String gg, skype, pesel;
	/**
	 * Text widgets are null until createDialogArea runs, which is why updateDialog checks each one
	 * before writing to it.
	 */
	private Text fName, fSurname, fPosition, fEmail, fMobile, fPhone;
	private Text fGg, fSkype, fPesel;
	private Composite pageclient;

	public EmployeDialog(Shell parent) {
		super(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.
	 * Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Osoba kontaktowa");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		pageclient = new Composite(parent, SWT.NONE);
		pageclient.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// Two columns, so each label and its text field form one row; rows appear in the order
		// they are created below, not in field declaration order.
		pageclient.setLayout(new GridLayout(2, false));

		// grid decorations for this page
		GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
		// Labels get a 100-pixel width hint and inputs 180, so both columns keep their widths when
		// most fields are empty.
		gdLabel.widthHint = 100;
		GridData gdData = new GridData(GridData.FILL_HORIZONTAL);
		gdData.widthHint = 180;

		// add items to page
		Label lName = new Label(pageclient, SWT.NONE);
		lName.setText("Imię:");
		// copyData gives every control its own GridData, because one GridData instance must not be
		// shared between several SWT controls.
		lName.setLayoutData(GridDataFactory.copyData(gdLabel));
		fName = MFormUtils.getToolkit().createText(pageclient, "", SWT.SINGLE | SWT.BORDER);
		fName.setLayoutData(GridDataFactory.copyData(gdData));

		Label lSurname = new Label(pageclient, SWT.NONE);
		lSurname.setText("Nazwisko:");
		lSurname.setLayoutData(GridDataFactory.copyData(gdLabel));
		fSurname = MFormUtils.getToolkit().createText(pageclient, "", SWT.SINGLE | SWT.BORDER);
		fSurname.setLayoutData(GridDataFactory.copyData(gdData));

		Label lPesel = new Label(pageclient, SWT.NONE);
		lPesel.setText("Pesel:");
		lPesel.setLayoutData(GridDataFactory.copyData(gdLabel));
		fPesel = MFormUtils.getToolkit().createText(pageclient, "", SWT.SINGLE | SWT.BORDER);
		fPesel.setLayoutData(GridDataFactory.copyData(gdData));

		Label lEmail = new Label(pageclient, SWT.NONE);
		lEmail.setText("Email:");
		lEmail.setLayoutData(GridDataFactory.copyData(gdLabel));
		fEmail = MFormUtils.getToolkit().createText(pageclient, "", SWT.SINGLE | SWT.BORDER);
		fEmail.setLayoutData(GridDataFactory.copyData(gdData));

		Label lPhone = new Label(pageclient, SWT.NONE);
		lPhone.setText("Tel.:");
		lPhone.setLayoutData(GridDataFactory.copyData(gdLabel));
		fPhone = MFormUtils.getToolkit().createText(pageclient, "", SWT.SINGLE | SWT.BORDER);
		fPhone.setLayoutData(GridDataFactory.copyData(gdData));

		Label lMobile = new Label(pageclient, SWT.NONE);
		lMobile.setText("Tel. kom.:");
		lMobile.setLayoutData(GridDataFactory.copyData(gdLabel));
		fMobile = MFormUtils.getToolkit().createText(pageclient, "", SWT.SINGLE | SWT.BORDER);
		fMobile.setLayoutData(GridDataFactory.copyData(gdData));

		Label lGg = new Label(pageclient, SWT.NONE);
		lGg.setText("GG:");
		lGg.setLayoutData(GridDataFactory.copyData(gdLabel));
		fGg = MFormUtils.getToolkit().createText(pageclient, "", SWT.SINGLE | SWT.BORDER);
		fGg.setLayoutData(GridDataFactory.copyData(gdData));

		Label lSkype = new Label(pageclient, SWT.NONE);
		lSkype.setText("Skype:");
		lSkype.setLayoutData(GridDataFactory.copyData(gdLabel));
		fSkype = MFormUtils.getToolkit().createText(pageclient, "", SWT.SINGLE | SWT.BORDER);
		fSkype.setLayoutData(GridDataFactory.copyData(gdData));

		Label lPosition = new Label(pageclient, SWT.NONE);
		lPosition.setText("Stanowisko:");
		lPosition.setLayoutData(GridDataFactory.copyData(gdLabel));
		fPosition = MFormUtils.getToolkit().createText(pageclient, "", SWT.SINGLE | SWT.BORDER);
		fPosition.setLayoutData(GridDataFactory.copyData(gdData));

		// layout composite and return
		pageclient.layout(true);
		// Runs only after all nine fields exist, so each preset value set before the dialog opened
		// is shown.
		updateDialog();
		return pageclient;
	}

	/**
	 * Sets the title area after super.create, because the title widgets exist only once the base
	 * dialog has been created.
	 */
	public void create() {
		super.create();
		setTitle("Osoba kontaktowa");
		setTitleImage(Platform5000UI.createImage(this.getShell(), "images/edit_title.png"));
		// Packing after the title and image are set sizes the shell to fit both the title area and
		// the form.
		this.getShell().pack();
	}

	/**
	 * A null value leaves its field at the empty text it was created with; a field that has not
	 * been built yet is skipped.
	 */
	private void updateDialog() {
		if (name != null && fName != null)
			fName.setText(name);
		if (surname != null && fSurname != null)
			fSurname.setText(surname);
		if (position != null && fPosition != null)
			fPosition.setText(position);
		if (email != null && fEmail != null)
			fEmail.setText(email);
		if (mobile != null && fMobile != null)
			fMobile.setText(mobile);
		if (phone != null && fPhone != null)
			fPhone.setText(phone);
		if (gg != null && fGg != null)
			fGg.setText(gg);
		if (skype != null && fSkype != null) {
			fSkype.setText(skype);
		}
		if (pesel != null && fPesel != null) {
			fPesel.setText(pesel);
		}
	}

	protected void okPressed() {
		// Clearing first means a blank optional field leaves its value null; if validation stops
		// early, every value not yet read stays null too.
		name = null;
		surname = null;
		position = null;
		email = null;
		mobile = null;
		phone = null;
		gg = null;
		skype = null;
		pesel = null;

		// Only the exact empty string is refused, so a name of only spaces passes; on failure the
		// warning shows, focus moves to the field and the dialog stays open.
		if (fName.getText() == null || "".equals(fName.getText())) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Błąd", "Podaj imię!");
			fName.setFocus();
			return;
		}
		// Stored before the surname check, so a missing surname leaves the name set and the
		// surname still null.
		setName(fName.getText());

		if (fSurname.getText() == null || "".equals(fSurname.getText())) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Błąd", "Podaj nazwisko!");
			fSurname.setFocus();
			return;
		}
		setSurname(fSurname.getText());

		// Optional fields are stored only when non-empty, so an empty field keeps the null set
		// above rather than an empty string.
		if (fPosition.getText() != null && !"".equals(fPosition.getText()))
			setPosition(fPosition.getText());

		if (fEmail.getText() != null && !"".equals(fEmail.getText()))
			setEmail(fEmail.getText());

		if (fMobile.getText() != null && !"".equals(fMobile.getText()))
			setMobile(fMobile.getText());

		if (fPhone.getText() != null && !"".equals(fPhone.getText()))
			setPhone(fPhone.getText());

		if (fGg.getText() != null && !"".equals(fGg.getText()))
			setGg(fGg.getText());

		if (fSkype.getText() != null && !"".equals(fSkype.getText())) {
			setSkype(fSkype.getText());
		}

		if (fPesel.getText() != null && !"".equals(fPesel.getText())) {
			setPesel(fPesel.getText());
		}

		// Reached only when both required fields are filled; the base class closes the dialog with
		// the OK return code.
		super.okPressed();
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		// Returns null if the field was left blank or OK was never pressed with valid input.
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mobile
	 *            the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * @return the surname
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * @param surname
	 *            the surname to set
	 */
	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getGg() {
		return gg;
	}

	public void setGg(String gg) {
		this.gg = gg;
	}

	public String getSkype() {
		return skype;
	}

	public void setSkype(String skype) {
		this.skype = skype;
	}

	public String getPesel() {
		return pesel;
	}

	public void setPesel(String pesel) {
		this.pesel = pesel;
	}

}
