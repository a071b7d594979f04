/*
 * Lets the user either add a new customer or reuse one of the similar customers shown in a table.
 * Two radio buttons and the table selection all feed dialogChanged, which records the choice in
 * createNew and selectedCustomer. The page completes when a new customer is chosen, or when the
 * reuse option is on and a row is selected. The similar customers arrive through setSimilarList
 * once createControl has built the table, and the result is read through isCreateNew and
 * getSelectedCustomer.
 */
package com.seldafen.agencja3000.common.ui.wizards;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewCustomerFoundPage extends WizardPage {

	private ICustomerAddWizard wizard;

	private Button createNewButton;
	private Button selectSimilarButton;
	private MTableViewer similarTable;

	/**
	 * The same list is given to the table as its input.
	 */
	private List<Customer> similarList;

	/**
	 * False until dialogChanged first runs. setCreateNew changes it without touching the radios,
	 * and the next dialogChanged overwrites it from them.
	 */
	private boolean createNew;

	private Customer selectedCustomer;

	/**
	 * Read only in createControl, so setSelectOtherLabel changes the radio text only when called
	 * before the controls are built.
	 */
	private String selectSimilarLabel = "Użyj danych istniejącego kontrahenta";

	protected NewCustomerFoundPage() {
		super("customerFoundPage");
		init();
	}

	public NewCustomerFoundPage(ICustomerAddWizard wizard) {
		super("customerFoundPage");
		this.wizard = wizard;
		init();
	}

	private void init() {
		this.setTitle("Znalezieni kontrahenci");
		this.setDescription("Znaleziono w bazie dane kontrahentów o podanych danych:");
		setPageComplete(false);
	}

	/**
	 * With neither radio selected nothing changes. With reuse selected, the first element of the
	 * table selection is taken, and an empty selection leaves the page incomplete.
	 */
	private void dialogChanged() {
		if (createNewButton.getSelection()) {
			createNew = true;
			selectedCustomer = null;
			setPageComplete(true);
		} else if (selectSimilarButton.getSelection()) {
			createNew = false;
			selectedCustomer = (Customer) ((IStructuredSelection) similarTable
					.getSelection()).getFirstElement();
			setPageComplete(selectedCustomer != null);
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		client.setLayout(new GridLayout(1, false));

		createNewButton = new Button(client, SWT.RADIO);
		createNewButton.setText("Dodaj nowego kontrahenta");
		// Because the new-customer option starts selected, the first showing completes the page at
		// once through setVisible.
		createNewButton.setSelection(true);

		Label label = new Label(client, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(label);

		selectSimilarButton = new Button(client, SWT.RADIO);
		selectSimilarButton.setText(selectSimilarLabel);

		// The table fills the remaining space, with a 500 by 200 pixel size hint.
		GridData gdTable = new GridData(GridData.FILL_BOTH);
		gdTable.widthHint = 500;
		gdTable.heightHint = 200;
		similarTable = new MTableViewer(client, SWT.BORDER);
		similarTable.getTable().setLayoutData(gdTable);
		bindColumns();

		SelectionAdapter radioListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dialogChanged();
			}
		};
		createNewButton.addSelectionListener(radioListener);
		selectSimilarButton.addSelectionListener(radioListener);
		// This listener is added after the one in bindColumns, and JFace notifies selection
		// listeners in the order added, so a row click has already switched the radios to the
		// reuse option when dialogChanged reads them. Calling setSelection on a radio sends no SWT
		// selection event, so radioListener does not run for that switch and this listener carries
		// the update.
		similarTable.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				dialogChanged();
			}});
		setControl(client);
	}

	/**
	 * Each binding computes one table cell per Customer in getValue.
	 */
	private void bindColumns() {
		similarTable.bindColumn(new ObjectDataBinding<Customer>(
				"Numer kontrahenta", "secondaryId", SWT.RIGHT) {
			@Override
			public Object getValue(Customer item) {
				return item.getSecondaryId();
			}
		});
		similarTable.bindColumn(new ObjectDataBinding<Customer>("Typ", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				// Type 1 shows as individual and every other type as company, matching the type 2
				// company rule of the add page.
				if (item.getType() == 1) {
					return "Indywidualny";
				} else {
					return "Firma";
				}
			}
		});
		similarTable.bindColumn(new ObjectDataBinding<Customer>("Imię", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				// A customer without a main employe shows "<brak>" in the name and surname columns
				// and an empty cell for PESEL and mobile.
				return item.getMainEmploye() != null ? item.getMainEmploye()
						.getName() : "<brak>";
			}
		});
		similarTable.bindColumn(new ObjectDataBinding<Customer>("Nazwisko", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getMainEmploye() != null ? item.getMainEmploye()
						.getSurname() : "<brak>";
			}
		});
		similarTable.bindColumn(new ObjectDataBinding<Customer>("Pesel", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getMainEmploye() != null ? item.getMainEmploye()
						.getPesel() : "";
			}
		});
		similarTable.bindColumn(new ObjectDataBinding<Customer>("E-mail", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getEmail();
			}
		});
		similarTable.bindColumn(new ObjectDataBinding<Customer>("Telefon", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getPhone();
			}
		});
		similarTable.bindColumn(new ObjectDataBinding<Customer>("Telefon komórkowy", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getMainEmploye() != null ? item.getMainEmploye()
						.getMobile() : "";
			}
		});
		similarTable.bindColumn(new ObjectDataBinding<Customer>("Firma", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getCompanyName();
			}
		});
		similarTable.bindColumn(new ObjectDataBinding<Customer>("NIP", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getNip();
			}
		});
		similarTable.bindColumn(new ObjectDataBinding<Customer>("Miasto", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				// The address and its city may each be null; either case gives an empty cell.
				return	item.getAddress() != null && 
						item.getAddress().getCity() != null ? 
								item.getAddress().getCity().toString() : ""; 
			}
		});
		similarTable.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Choosing a row switches the radios to the reuse option.
				createNewButton.setSelection(false);
				selectSimilarButton.setSelection(true);
			}});
	}

	private void setFocus() {
		createNewButton.setFocus();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Recomputes the choice on every showing so createNew and selectedCustomer match the
			// radios and table as they are now.
			dialogChanged();
			setFocus();
		}
	}

	/**
	 * Needs createControl to have run, since it feeds the table directly.
	 */
	public void setSimilarList(List<Customer> similar) {
		this.similarList = similar;
		similarTable.setInput(similar);
	}

	public List<Customer> getSimilarList() {
		return similarList;
	}

	public boolean isCreateNew() {
		return createNew;
	}

	public void setCreateNew(boolean createNew) {
		this.createNew = createNew;
	}

	/**
	 * Null when adding a new customer or when no row is selected.
	 */
	public Customer getSelectedCustomer() {
		return selectedCustomer;
	}

	public void setSelectOtherLabel(String selectOtherLabel) {
		this.selectSimilarLabel = selectOtherLabel;
	}

}
