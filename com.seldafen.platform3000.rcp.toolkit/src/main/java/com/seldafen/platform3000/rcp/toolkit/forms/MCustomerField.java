/*
 * A customer picker made of a text field, which shows the chosen Customer's toString, and a small
 * ".." button. Both open a CustomerSelectDialog. Typing never edits the text: letter keys open the
 * dialog, Backspace or Delete clear the customer, and other keys except Escape are swallowed.
 * Changes reach listeners on this composite as SWT.Modify events.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.toolkit.dialogs.CustomerSelectDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

public class MCustomerField extends Composite implements SelectionListener {

	private Composite parent;

	private Customer customer = null;

	private Text fCustomerText;

	private Button fCustomerButton;

	private CustomerSelectDialog dlg;

	public MCustomerField(Composite parent, int style) {
		// The style argument goes to the text field and, masked to SWT.FLAT, to the button; the
		// composite itself uses SWT.NONE.
		super(parent, SWT.NONE);

		GridLayout gl = new GridLayout(2, false);
		gl.marginLeft = 1;
		gl.marginHeight = 1;
		gl.marginWidth = 1;
		gl.marginRight = 1;
		gl.marginTop = 1;
		gl.marginBottom = 1;

		setLayout(gl);

		// textfield

		fCustomerText = new Text(this, style);
		fCustomerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fCustomerText.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.BS || e.keyCode == SWT.DEL) {
					setCustomer(null);
					notifyListeners(SWT.Modify, new Event());
				}

				// Codes 97 to 122 are the ASCII lowercase letters, which SWT reports for letter
				// keys, so pressing a letter opens the dialog instead of typing it.
				if (e.keyCode >= 97 && e.keyCode <= 122) {
					selectCustomer();
				}

				// Cancelling every key except Escape keeps the text from being edited by hand,
				// while Escape still reaches the enclosing window.
				if (e.keyCode != SWT.ESC) {
					e.doit = false;
				}

			}
		});

		fCustomerText.addFocusListener(new FocusHandler(MFormUtils.getToolkit()
				.getDefaultBackgroundColor(), MFormUtils.getToolkit()
				.getDefaultFocusColor()));

		// button

		fCustomerButton = new Button(this, style & SWT.FLAT);
		fCustomerButton.setText("..");
		fCustomerButton.setToolTipText("Wybierz kontrahenta");
		fCustomerButton.setSize(18, 18);

		GridData gd = new GridData();
		gd.widthHint = 18;
		gd.heightHint = 18;
		fCustomerButton.setLayoutData(gd);

		fCustomerButton.addSelectionListener(this);

		this.parent = parent;

		// kontrolki zwiazane z focusem

		setTabList(new Control[] { fCustomerText });

		// dialog do wybierania,

		dlg = new CustomerSelectDialog(parent.getShell());

	}

	public Customer getCustomer() {
		return customer;
	}

	/**
	 * Keeps the dialog's preselection the same as the field, so reopening the dialog starts at the
	 * current customer; null clears both.
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;

		if (getCustomer() != null) {
			fCustomerText.setText(getCustomer().toString());
			if (dlg != null)
				dlg.setSelectedCustomer(getCustomer());
		}

		else {
			fCustomerText.setText("");
			if (dlg != null)
				dlg.setSelectedCustomer(null);

		}

		notifyListeners(SWT.Modify, new Event());
	}

	private void selectCustomer() {

		// The single dialog built in the constructor is reused for every selection and keeps the
		// customer last set on it.
		dlg.create();

		if (dlg.open() == Window.OK) {

			setCustomer(dlg.getSelectedCustomer());
			notifyListeners(SWT.Modify, new Event());

		}

	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		selectCustomer();

	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	public Text getTextControl() {
		return fCustomerText;
	}

	/**
	 * Focus goes to the text field, which is also the only tab stop set in the constructor.
	 */
	@Override
	public boolean setFocus() {
		return fCustomerText.setFocus();
	}

	public boolean forceFocus() {
		return fCustomerText.forceFocus();
	}

	/**
	 * The text field is switched along with the composite, guarded against being null or disposed.
	 */
	@Override
	public void setEnabled(boolean b) {
		if (fCustomerText != null && !fCustomerText.isDisposed())
			fCustomerText.setEnabled(b);
		super.setEnabled(b);
	}
}
