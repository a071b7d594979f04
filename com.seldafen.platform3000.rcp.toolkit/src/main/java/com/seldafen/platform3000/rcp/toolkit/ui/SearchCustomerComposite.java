/*
 * A customer search panel: eight labelled text fields in a four-column grid, two buttons and a
 * results table. Enter in a field or the "Szukaj" button runs a filtered search, and the other
 * button loads every customer. Either way a background Job queries the CustomerDAO, optionally
 * drops customers the user may not read, and passes the list back to the UI thread through
 * setInput. setInput selects the first row, and setSelected stores that customer and fires
 * SWT.Modify so listeners on this composite can read getSelected. Picking a row in the table also
 * goes through setSelected.
 */
package com.seldafen.platform3000.rcp.toolkit.ui;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.rcp.client.CustomerDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SearchCustomerComposite extends Composite {

	private Text secondaryIdField;
	private Text companyNameField;
	private Text nameField;
	private Text surnameField;
	private Text emailField;
	private Text phoneField;
	private Text peselField;
	private Text nipField;
	private Button searchAllButton;
	private Button searchButton;
	private MTableViewer viewer;
	private Customer selected;
	/**
	 * When true, search removes every found customer for which Platform5000UI.can with
	 * CUSTOMER_READ returns false; it defaults to true.
	 */
	private boolean checkActivities = true;
	private MColumnSelector columnSelector;
	private GridData gridDataTable;
	private GridData gridDataFields;
	
	/**
	 * Enter without Ctrl runs a filtered search; setting doit to false stops the key from getting
	 * any further default handling by the field.
	 */
	private KeyListener searchKeyListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.character ==SWT.CR &&
				e.widget instanceof Control && (e.stateMask & SWT.CTRL)==0) {
				search(false);
				e.doit = false;
			}
		};
	};
	
	public SearchCustomerComposite(Composite parent) {
		super(parent, SWT.NONE);
		createControls();
	}
	
	private void createControls() {
		
		gridDataFields = new GridData(GridData.FILL_HORIZONTAL);
		gridDataFields.widthHint = 70;
		gridDataTable = new GridData(GridData.FILL_BOTH);
		gridDataTable.widthHint = 500;
		gridDataTable.heightHint = 150;
		gridDataTable.horizontalSpan = 4;
		// The composite gives itself GridData, so it expects its parent to use a GridLayout.
		this.setLayoutData(GridDataFactory.fillDefaults().grab(true,true).create());
		// Four columns hold label, field, label, field, so the eight labelled fields fill four
		// rows.
		this.setLayout(new GridLayout(4,false));
		
		new Label(this,SWT.NONE).setText("Numer:");
		secondaryIdField = MFormUtils.getToolkit().createText(this,"",SWT.SINGLE | SWT.BORDER);
		new Label(this,SWT.NONE).setText("Nazwa firmy:");
		companyNameField = MFormUtils.getToolkit().createText(this,"",SWT.SINGLE | SWT.BORDER);
		new Label(this,SWT.NONE).setText("Imię:");
		nameField = MFormUtils.getToolkit().createText(this,"",SWT.SINGLE | SWT.BORDER);
		new Label(this,SWT.NONE).setText("Nazwisko:");
		surnameField = MFormUtils.getToolkit().createText(this,"",SWT.SINGLE | SWT.BORDER);
		new Label(this,SWT.NONE).setText("E-mail:");
		emailField = MFormUtils.getToolkit().createText(this,"",SWT.SINGLE | SWT.BORDER);
		new Label(this,SWT.NONE).setText("Telefon:");
		phoneField = MFormUtils.getToolkit().createText(this,"",SWT.SINGLE | SWT.BORDER);
		new Label(this,SWT.NONE).setText("Pesel:");
		peselField = MFormUtils.getToolkit().createText(this,"",SWT.SINGLE | SWT.BORDER);
		new Label(this,SWT.NONE).setText("NIP:");
		nipField = MFormUtils.getToolkit().createText(this,"",SWT.SINGLE | SWT.BORDER);
		
		// At this point the only children are the labels and text fields, so each Text gets the
		// field layout and the Enter listener; the buttons and table created below are not
		// touched.
		for (Control control : getChildren()) {
			if (control instanceof Text) {
				control.setLayoutData(gridDataFields);
				control.addKeyListener(searchKeyListener);
			}
		}
		
		Composite buttonsClient = new Composite(this,SWT.NONE);
		// The button row spans all four columns and sits at the bottom right.
		buttonsClient.setLayoutData(GridDataFactory.swtDefaults().span(4, 1).align(GridData.END, GridData.END).create());
		buttonsClient.setLayout(new RowLayout(SWT.HORIZONTAL));

		searchAllButton = new Button(buttonsClient,SWT.NONE);
		searchAllButton.setText("Pokaż wszystkich");
		searchAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				search(true);
			};
		});
		
		searchButton = new Button(buttonsClient,SWT.NONE);
		searchButton.setText("Szukaj");
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				search(false);
			};
		});
		
		viewer = new MTableViewer(this,SWT.BORDER);
		viewer.getTable().setLayoutData(gridDataTable);
		viewer.setShowSortColumn(false);
		bindColumns();
		
		// The selector is keyed by a fixed identifier and attached to the results table.
		columnSelector = new MColumnSelector("searchCustomerComposite");
		columnSelector.setTable(viewer.getTable());
	}

	private void bindColumns() {

		// Only this column is bound with the property name "secondaryId" in addition to its header
		// and alignment.
		viewer.bindColumn(new ObjectDataBinding<Customer>("Numer kontrahenta", "secondaryId", SWT.RIGHT) {
			@Override
			public Object getValue(Customer item) {
				return item.getSecondaryId();
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Customer>("Imię", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				// Name and surname show "<brak>" when the customer has no main employee, while
				// mobile and Pesel show null in that case.
				return item.getMainEmploye()!=null ? item.getMainEmploye().getName() : "<brak>"; 
			}
		});
		
		viewer.bindColumn(new ObjectDataBinding<Customer>("Nazwisko", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getMainEmploye()!=null ? item.getMainEmploye().getSurname() : "<brak>";
			}
		});
		
		viewer.bindColumn(new ObjectDataBinding<Customer>("E-mail", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getEmail();
			}
		});	

		viewer.bindColumn(new ObjectDataBinding<Customer>("Telefon", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getPhone();
			}
		});	
		
		viewer.bindColumn(new ObjectDataBinding<Customer>("Telefon komórkowy", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getMainEmploye()!=null ? item.getMainEmploye().getMobile() : null;
			}
		});	
		
		viewer.bindColumn(new ObjectDataBinding<Customer>("Typ", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				// Type 1 is shown as an individual customer, and every other value as a company.
				return item.getType()==1 ? "Indywidualny" : "Firma";
			}
		});	
		
		viewer.bindColumn(new ObjectDataBinding<Customer>("Firma", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getCompanyName();
			}
		});	
		
		viewer.bindColumn(new ObjectDataBinding<Customer>("Pesel", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getMainEmploye()!=null ? item.getMainEmploye().getPesel() : null;
			}
		});	
		
		viewer.bindColumn(new ObjectDataBinding<Customer>("NIP", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				return item.getNip();
			}
		});	
		
		viewer.bindColumn(new ObjectDataBinding<Customer>("Miasto", SWT.NONE) {
			@Override
			public Object getValue(Customer item) {
				// Both the address and its city are null-checked before toString is called.
				return item.getAddress()!=null && item.getAddress().getCity()!=null ? item.getAddress().getCity().toString() : null;
			}
		});
		
		// An empty selection or a null first element leaves selected unchanged, so clearing the
		// table selection does not clear getSelected.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (!event.getSelection().isEmpty()) {
					Customer customer = (Customer)((IStructuredSelection)event.getSelection()).getFirstElement();
					if (customer!=null) {
						setSelected(customer);
					}
				}
			}
		});
	}

	/**
	 * all == true loads every customer through dao.getCustomers() and skips the form; false builds
	 * a Filter from the non-empty fields. The query runs in a Job off the UI thread.
	 */
	private void search(final boolean all) {
		Job refresh = new Job("Wyszukiwanie") {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Wyszukiwanie, proszę czekać",2);
				CustomerDAO dao = Platform5000UI.getDefault().getCustomerDAO();
				final List<Customer> found = new ArrayList<Customer>(); 

				if (all) {
					found.addAll(dao.getCustomers());
				} else {
					final Filter customerFilter = new Filter();
					// The Job runs on a worker thread, and SWT widgets may only be read on the UI
					// thread, so syncExec blocks until the filter has been filled from the fields.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							String tmp = null;
							tmp = MFormUtils.getValue(secondaryIdField);
							// Each field adds one like-criterion only when it is non-null and
							// non-empty, so blank fields put no constraint on the search.
							if (tmp!=null && !"".equals(tmp)) {
								customerFilter.set(Criteria.like("secondaryId", tmp));
							}	
							tmp = MFormUtils.getValue(companyNameField);
							if (tmp!=null && !"".equals(tmp)) {
								customerFilter.set(Criteria.like("companyName", tmp));
							}
							tmp = MFormUtils.getValue(nameField);
							if (tmp!=null && !"".equals(tmp)) {
								customerFilter.set(Criteria.like("name", tmp));
							}
							tmp = MFormUtils.getValue(surnameField);
							if (tmp!=null && !"".equals(tmp)) {
								customerFilter.set(Criteria.like("surname", tmp));
							}
							tmp = MFormUtils.getValue(emailField);
							if (tmp!=null && !"".equals(tmp)) {
								customerFilter.set(Criteria.like("email", tmp));
							}
							tmp = MFormUtils.getValue(phoneField);
							if (tmp!=null && !"".equals(tmp)) {
								customerFilter.set(Criteria.like("phone", tmp));
							}
							tmp = MFormUtils.getValue(peselField);
							if (tmp!=null && !"".equals(tmp)) {
								customerFilter.set(Criteria.like("pesel", tmp));
							}
							tmp = MFormUtils.getValue(nipField);
							if (tmp!=null && !"".equals(tmp)) {
								customerFilter.set(Criteria.like("nip", tmp));
							}
						}
					});
					// If the filter is rejected, the stack trace is printed and found stays empty,
					// so the table is cleared and the selection becomes null.
					try {
						found.addAll(dao.getCustomers(customerFilter));
					} catch (PlatformFilterException e) {
						e.printStackTrace();
					}
					monitor.worked(1);
				}
				if (isCheckActivities()) {
					// The loop walks backwards so that remove(i) never shifts an element that has
					// not been checked yet.
					for (int i = found.size()-1; i>=0;i--) {
						if (!Platform5000UI.can(ActivityList.CUSTOMER_READ, found.get(i))) {
							found.remove(i);
						}
					}
				}
				monitor.worked(1);
				// The viewer must be updated on the UI thread; asyncExec queues setInput without
				// making the Job wait for it.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setInput(found);
					}
				});				
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// The user-flagged Job is handed to the progress service for a dialog over the active
		// shell before it is scheduled, so its progress can be shown from the start.
		refresh.setPriority(Job.LONG);
		refresh.setUser(true);
		PlatformUI.getWorkbench().getProgressService().showInDialog(Display.getDefault().getActiveShell(), refresh);
		refresh.schedule();
	}

	@Override
	public boolean setFocus() {
		// The number field takes focus first, so typing can begin right after the panel is shown.
		secondaryIdField.setFocus();
		return super.setFocus();
	}

	public Customer getSelected() {
		return selected;
	}
	
	/**
	 * When the table is empty, a non-null customer is shown as the only row so that the preset
	 * choice is visible. The Modify event is posted asynchronously on every call, including calls
	 * with null.
	 */
	public void setSelected(Customer customer) {
		this.selected = customer;
		if (customer!=null && getItemCount()==0) {
			List<Customer> list = new ArrayList<Customer>();
			list.add(customer);
			viewer.setInput(list);
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				notifyListeners(SWT.Modify, new Event());
			}
		});
	}
	
	/**
	 * A null list leaves the table and selection as they are. An empty list clears the table and
	 * sets selected to null. Otherwise the first row is selected.
	 */
	public void setInput(List<Customer> customers) {
		if (customers==null) {
			return;
		}
		viewer.setInput(customers);
		Customer customer = null;
		if (customers.size()>0) {
			// Table.setSelection does not notify selection listeners, so the first customer is
			// read back from the viewer and passed to setSelected directly.
			viewer.getTable().setSelection(0);
			customer = (Customer)((IStructuredSelection)viewer.getSelection()).getFirstElement(); 
		}
		setSelected(customer);
	}
	
	/**
	 * Each time the panel becomes visible, focus moves to the number field.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setFocus();
		}
	}

	private boolean isCheckActivities() {
		return checkActivities;
	}

	/**
	 * The value is read when a search Job runs, so a change affects the next search and leaves the
	 * current table as it is.
	 */
	public void setCheckActivities(boolean checkActivities) {
		this.checkActivities = checkActivities;
	}

	/**
	 * Returns 0 before the viewer exists, which makes setSelected treat the table as empty.
	 */
	public int getItemCount() {
		if (viewer!=null) {
			return viewer.getTable().getItemCount();
		}
		return 0;
	}
	
}
