/*
 * Builds a search form of customer and offer fields above a results table, runs the query in a
 * background job and reports the chosen offers to listeners through asynchronous SWT.Modify
 * events. A search reads the fields on the UI thread into an offer filter and a customer filter,
 * looks up the matching customers first, limits offers to those customers, asks the subclass's
 * searchOfferByFilter for the offers, then hands them to setInput back on the UI thread. setInput
 * selects the first row, and the selected list is the state shared by getSelected,
 * getSelectedOffers and the subclasses' selection listeners. bindColumns is called from the
 * constructor, so subclass overrides run before the subclass constructor body.
 */
package com.seldafen.platform3000.rcp.toolkit.ui;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEvent;
import com.seldafen.platform3000.rcp.toolkit.events.LocationSelectEventListener;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MLocationField;
import com.seldafen.platform3000.rcp.toolkit.forms.MStreet;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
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

/**
 * Composite searching offers by customer and offer data, base of the property and request search composites
 * 
 */
public abstract class SearchOfferComposite extends Composite
{
	private Text customerSecondaryIdField;
	private Text companyNameField;
	private Text nameField;
	private Text surnameField;
	private Text emailField;
	private Text phoneField;
	private Text peselField;
	private Text nipField;
	private MLocationField offerLocationField;
	private MStreet offerStreetField;
	protected Label offerSecondaryIdLabel;
	private Text offerSecondaryIdField;

	private Button searchAllButton;
	private Button searchButton;
	protected MTableViewer viewer;
	/**
	 * The constructor replaces this initial value before any widget is built; its SWT.CHECK bit
	 * decides whether setInput ticks the first row.
	 */
	private int viewerStyle = SWT.SINGLE | SWT.CHECK | SWT.BORDER;
	/**
	 * The offers currently chosen; getSelectedOffers reports an empty list as null.
	 */
	private List<Offer> selected = new ArrayList<Offer>();
	/**
	 * Read by the subclasses' searchOfferByFilter, which drops offers the user may not read while
	 * this is true.
	 */
	private boolean checkActivities = true;
	private MColumnSelector columnSelector;
	private GridData gridDataTable;
	/**
	 * One GridData object, with a 70-pixel width hint, is given to every text field by the loop in
	 * createControls.
	 */
	private GridData gridDataFields;

	/**
	 * The style goes to the results table; createControls runs here, so subclasses can only
	 * relabel offerSecondaryIdLabel after super returns.
	 */
	public SearchOfferComposite(Composite parent, int viewerStyle)
	{
		super(parent, SWT.NONE);
		this.viewerStyle = viewerStyle;
		createControls();
	}

	/**
	 * Creates widgets
	 */
	private void createControls()
	{
		gridDataFields = new GridData(GridData.FILL_HORIZONTAL);
		gridDataFields.widthHint = 70;
		gridDataTable = new GridData(GridData.FILL_BOTH);
		gridDataTable.widthHint = 500;
		gridDataTable.heightHint = 120;
		gridDataTable.horizontalSpan = 4;
		this.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Each label and its field take two cells, so each row holds two label/field pairs.
		this.setLayout(new GridLayout(4, false));

		// customer id 2
		new Label(this, SWT.NONE).setText("Numer kontrahenta:"); //$NON-NLS-1$

		customerSecondaryIdField = MFormUtils.getToolkit().createText(this, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$

		// company name
		new Label(this, SWT.NONE).setText("Nazwa firmy:"); //$NON-NLS-1$

		companyNameField = MFormUtils.getToolkit().createText(this, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$

		// name
		new Label(this, SWT.NONE).setText("Imię:"); //$NON-NLS-1$

		nameField = MFormUtils.getToolkit().createText(this, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$

		// surname
		new Label(this, SWT.NONE).setText("Nazwisko:"); //$NON-NLS-1$

		surnameField = MFormUtils.getToolkit().createText(this, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$

		// email
		new Label(this, SWT.NONE).setText("E-mail:"); //$NON-NLS-1$

		emailField = MFormUtils.getToolkit().createText(this, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$

		// phone
		new Label(this, SWT.NONE).setText("Telefon:"); //$NON-NLS-1$

		phoneField = MFormUtils.getToolkit().createText(this, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$

		// pesel
		new Label(this, SWT.NONE).setText("Pesel:"); //$NON-NLS-1$

		peselField = MFormUtils.getToolkit().createText(this, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$

		// nip
		new Label(this, SWT.NONE).setText("NIP:"); //$NON-NLS-1$

		nipField = MFormUtils.getToolkit().createText(this, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
		
		//location
		new Label(this,SWT.NONE).setText("Lokalizacja:"); //$NON-NLS-1$
		
		offerLocationField = new MLocationField(this, SWT.BORDER);
		offerLocationField.setAllowedTypes(LocationType.PROPERTY_LOCATION_TYPES);
		// Street lookup is limited to the town of the chosen location, falling back to its commune
		// town; when neither exists the street field gets a null city and is disabled.
		offerLocationField.addLocationSelectEvent(new LocationSelectEventListener() {
			public void locationSelected(LocationSelectEvent e) {
				Location l = e.location.getParent(LocationType.TOWN);
				if(l==null)
					l = e.location.getParent(LocationType.COMMUNE_TOWN);
				offerStreetField.setCity(l);
				offerStreetField.setEnabled(l!=null);
			}
		});
		
		//street
		new Label(this, SWT.NONE).setText("Ulica:"); //$NON-NLS-1$

		offerStreetField = new MStreet(this,SWT.BORDER);
		
		// offer id
		offerSecondaryIdLabel = new Label(this, SWT.NONE); 
		offerSecondaryIdLabel.setText("Numer oferty:"); //$NON-NLS-1$

		offerSecondaryIdField = MFormUtils.getToolkit().createText(this, "", SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$

		// At this point the children are only the labels and input fields, so only the inputs get
		// the shared layout data and the Enter-to-search listener; the buttons and table are
		// created afterwards.
		for (Control control : getChildren())
			if (control instanceof Text || control instanceof MLocationField || control instanceof MStreet)
			{
				control.setLayoutData(gridDataFields);
				control.addKeyListener(searchKeyListener);
			}
		
		// These two controls get fresh fill-default layout data, which replaces the shared
		// GridData and its width hint.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).applyTo(offerLocationField);
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, SWT.DEFAULT).applyTo(offerStreetField);

		Composite buttonsClient = new Composite(this, SWT.NONE);
		// The 11 label/field pairs fill 22 cells, so the offer-number pair ends halfway through
		// the sixth row and this two-cell button strip completes that row.
		buttonsClient.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).align(GridData.END, GridData.END).create());
		buttonsClient.setLayout(new RowLayout(SWT.HORIZONTAL));

		searchAllButton = new Button(buttonsClient, SWT.NONE);
		searchAllButton.setText("Pokaż wszystkie"); //$NON-NLS-1$
		searchAllButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// true skips every field, so only the customer-access step in search narrows the
				// result.
				search(true);
			}
		});

		searchButton = new Button(buttonsClient, SWT.NONE);
		searchButton.setText("Szukaj"); //$NON-NLS-1$
		searchButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				search(false);
			}
		});

		// The table spans all four grid columns through gridDataTable.
		viewer = new MTableViewer(this, viewerStyle);
		viewer.getTable().setLayoutData(gridDataTable);
		viewer.setShowSortColumn(false);

		// Subclasses add their own columns first and then call this base version, so the customer
		// columns come after theirs.
		bindColumns();

		columnSelector = new MColumnSelector("searchOfferComposite");
		columnSelector.setTable(viewer.getTable());
	}

	/**
	 * Columns binding
	 */
	protected void bindColumns()
	{
		// Name and surname show "<brak>" when the customer or its main employee is missing; the
		// other columns show null in that case.
		viewer.bindColumn(new ObjectDataBinding<Offer>("Imię", SWT.NONE)
		{
			@Override
			public Object getValue(Offer item)
			{
				return (item.getCustomer() != null && item.getCustomer().getMainEmploye() != null ? item.getCustomer().getMainEmploye().getName() : "<brak>");
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Offer>("Nazwisko", SWT.NONE)
		{
			@Override
			public Object getValue(Offer item)
			{
				return (item.getCustomer() != null && item.getCustomer().getMainEmploye() != null ? item.getCustomer().getMainEmploye().getSurname()
				        : "<brak>");
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Offer>("E-mail", SWT.NONE)
		{
			@Override
			public Object getValue(Offer item)
			{
				return (item.getCustomer() != null ? item.getCustomer().getEmail() : null);
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Offer>("Telefon", SWT.NONE)
		{
			@Override
			public Object getValue(Offer item)
			{
				return (item.getCustomer() != null ? item.getCustomer().getPhone() : null);
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Offer>("Pesel", SWT.NONE)
		{
			@Override
			public Object getValue(Offer item)
			{
				return (item.getCustomer() != null && item.getCustomer().getMainEmploye() != null ? item.getCustomer().getMainEmploye().getPesel() : null);
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Offer>("Telefon komórkowy", SWT.NONE)
		{
			@Override
			public Object getValue(Offer item)
			{
				return (item.getCustomer() != null && item.getCustomer().getMainEmploye() != null ? item.getCustomer().getMainEmploye().getMobile() : null);
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Offer>("Firma", SWT.NONE)
		{
			@Override
			public Object getValue(Offer item)
			{
				return (item.getCustomer() != null ? item.getCustomer().getCompanyName() : null);
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Offer>("NIP", SWT.NONE)
		{
			@Override
			public Object getValue(Offer item)
			{
				return (item.getCustomer() != null ? item.getCustomer().getNip() : null);
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Offer>("Miasto", SWT.NONE)
		{
			@Override
			public Object getValue(Offer item)
			{
				// The city is shown through its toString only when customer, address and city are
				// all present.
				return (item.getCustomer() != null && item.getCustomer().getAddress() != null && item.getCustomer().getAddress().getCity() != null ? item.getCustomer().getAddress().getCity()
				        .toString() : null);
			}
		});
	}

	/**
	 * Performs searching in a background job
	 * 
	 * Unless <code>all</code> is true, offers are filtered by location, street and offer number,
	 * and customers by number, company name, name, surname, email, phone, pesel and nip.
	 * 
	 */
	public final void search(boolean all)
	{
		Job refresh = new Job("Wyszukiwanie")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				// Two units of work: one is reported after the customer lookup, and done() covers
				// the offer query.
				monitor.beginTask("Wyszukiwanie, proszę czekać", 2);

				final List<Offer> found = new ArrayList<Offer>();

				final Filter offerFilter = new Filter();
				final Filter customerFilter = new Filter();

				// only for filters
				if (!all)
				{
					// Widgets may only be read on the UI thread, so syncExec runs this there and
					// the job waits until both filters are filled.
					Display.getDefault().syncExec(new Runnable()
					{
						public void run()
						{
							if(offerLocationField.getPlaceLocation()!=null)
							{
								// Offer fields are matched with eq, while the customer fields
								// below are matched with like.
								offerFilter.set(Criteria.eq("location",offerLocationField.getPlaceLocation()));
							}
							
							// A street is used only while a city is set, which the location
							// listener clears when the chosen location has no town.
							if(offerStreetField.getCity()!=null && offerStreetField.getStreet()!=null)
							{
								offerFilter.set(Criteria.eq("street",offerStreetField.getStreet()));
							}
							
							// The offer number is read through getText directly, unlike the
							// customer fields, which go through MFormUtils.getValue.
							if (offerSecondaryIdField.getText() != null && !"".equals(offerSecondaryIdField.getText()))
								offerFilter.set(Criteria.eq("secondaryId", offerSecondaryIdField.getText())); //$NON-NLS-1$

							String tmp = null;

							tmp = MFormUtils.getValue(customerSecondaryIdField);
							if (tmp != null && !"".equals(tmp)) //$NON-NLS-1$
								customerFilter.set(Criteria.like("secondaryId", tmp)); //$NON-NLS-1$

							tmp = MFormUtils.getValue(companyNameField);
							if (tmp != null && !"".equals(tmp)) //$NON-NLS-1$
								customerFilter.set(Criteria.like("companyName", tmp)); //$NON-NLS-1$

							tmp = MFormUtils.getValue(nameField);
							if (tmp != null && !"".equals(tmp)) //$NON-NLS-1$
								customerFilter.set(Criteria.like("name", tmp)); //$NON-NLS-1$

							tmp = MFormUtils.getValue(surnameField);
							if (tmp != null && !"".equals(tmp)) //$NON-NLS-1$
								customerFilter.set(Criteria.like("surname", tmp)); //$NON-NLS-1$

							tmp = MFormUtils.getValue(emailField);
							if (tmp != null && !"".equals(tmp)) //$NON-NLS-1$
								customerFilter.set(Criteria.like("email", tmp)); //$NON-NLS-1$

							tmp = MFormUtils.getValue(phoneField);
							if (tmp != null && !"".equals(tmp)) //$NON-NLS-1$
								customerFilter.set(Criteria.like("phone", tmp)); //$NON-NLS-1$

							tmp = MFormUtils.getValue(peselField);
							if (tmp != null && !"".equals(tmp)) //$NON-NLS-1$
								customerFilter.set(Criteria.like("pesel", tmp)); //$NON-NLS-1$

							tmp = MFormUtils.getValue(nipField);
							if (tmp != null && !"".equals(tmp)) //$NON-NLS-1$
								customerFilter.set(Criteria.like("nip", tmp)); //$NON-NLS-1$
						}
					});

				}

				try
				{
					// Customers matching the customer filter are reduced to those the user can
					// access; with all true or every field empty, the filter has no criteria.
					List<Customer> customers = Platform5000UI.getDefault().getCustomerDAO()
					        .getAccessibleCustomerList(Platform5000UI.getDefault().getCustomerDAO().getCustomers(customerFilter));

					int size = 0;

					// A null result triggers a second lookup with an empty filter, and size
					// follows whichever list is kept.
					if (customers == null)
					{
						Filter filter = new Filter();
						customers = Platform5000UI.getDefault().getCustomerDAO().getAccessibleCustomerList(Platform5000UI.getDefault().getCustomerDAO().getCustomers(filter));
						size = customers != null ? customers.size() : 0;
					}
					else
						size = customers.size();

					// If the second lookup also gives null, an empty list is used, so size is 0
					// and the IN criterion gets a zero-length array.
					if (customers == null)
						customers = new ArrayList<Customer>();

					// size equals customers.size() on each path, so the array is filled exactly;
					// for example, 3 accessible customers give a Customer[3].
					Criteria offerCriteria = Criteria.in("customer", customers.toArray(new Customer[size]));
					offerFilter.set(offerCriteria);
				}
				catch (PlatformFilterException e)
				{
					// On a filter error no offer search is run.
					e.printStackTrace();
					// Ending with CANCEL_STATUS here skips the offer query, so setInput is never
					// called and the table keeps its previous rows.
					monitor.done();
					return Status.CANCEL_STATUS;
				}

				monitor.worked(1);

				// The subclass query runs on the job thread, not the UI thread.
				found.addAll(searchOfferByFilter(offerFilter));

				// asyncExec posts the table update to the UI thread, and the job returns without
				// waiting for it.
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						setInput(found);
					}
				});

				monitor.done();

				return Status.OK_STATUS;
			}

		};

		refresh.setPriority(Job.LONG);
		// A user job shows progress, and the dialog is requested before scheduling so the job is
		// shown from its start.
		refresh.setUser(true);

		PlatformUI.getWorkbench().getProgressService().showInDialog(Display.getDefault().getActiveShell(), refresh);

		refresh.schedule();
	}

	/**
	 * Supposed to search property or request by filter
	 * 
	 * @param filter
	 * 
	 * @return list of properties or requests
	 */
	protected abstract List<Offer> searchOfferByFilter(Filter filter);

	@Override
	public boolean setFocus()
	{
		// The offer-number field gets focus before the composite's own setFocus runs.
		offerSecondaryIdField.setFocus();
		
		return super.setFocus();
	}

	/**
	 * Returns single selected offer, if more than one offer selected or no offer selected returns null
	 * 
	 * @return single offer or null
	 */
	public Offer getSelected()
	{
		// An offer is returned only when exactly one is selected; two or more give null as well.
		if (this.getSelectedOffers() != null && this.getSelectedOffers().size() == 1 && this.getSelectedOffers().get(0) != null)
			return this.getSelectedOffers().get(0);
		else
			return null;
	}

	/**
	 * Sets single selected offer
	 * 
	 * @param offer
	 */
	public void setSelected(final Offer offer)
	{
		// A null offer becomes an empty list, which getSelectedOffers then reports as null.
		List<Offer> offers = new ArrayList<Offer>();
		if (offer != null)
			offers.add(offer);

		// setSelectedOffers already posts a Modify event, so each call here leads to two
		// asynchronous Modify notifications.
		setSelectedOffers(offers);

		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				SearchOfferComposite.this.notifyListeners(SWT.Modify, new Event());
			}
		});
	}

	/**
	 * Returns selected offers, or null if no offer is selected
	 */
	public List<Offer> getSelectedOffers()
	{
		if (selected != null && selected.size() > 0)
			return selected;
		else
			return null;
	}

	/**
	 * Sets selected, could be multi offer selection
	 * 
	 * @param offers
	 */
	public void setSelectedOffers(List<Offer> offers)
	{
		// The caller's list object itself is kept and later returned by getSelectedOffers.
		selected = offers;
		// When the table has no rows yet, the given offers become its input so they can be
		// displayed.
		if (offers != null && getItemCount() == 0)
			viewer.setInput(offers);

		// Posted asynchronously, so Modify listeners run after the current event handling
		// finishes.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				SearchOfferComposite.this.notifyListeners(SWT.Modify, new Event());
			}
		});
	}

	/**
	 * Sets offers as search result table input and selects the first one
	 * 
	 * @param offers
	 */
	public void setInput(List<Offer> offers)
	{
		// A null list is ignored: both the table and the selection stay as they were.
		if (offers == null)
			return;

		viewer.setInput(offers);

		Offer offer = null;

		if (offers != null && offers.size() > 0)
		{
			// Selecting a table row in code does not fire the viewer's selection listeners, so the
			// first offer is read back here and passed to setSelected explicitly.
			viewer.getTable().setSelection(0);
			// The first row is ticked only when the table was created with SWT.CHECK.
			if ((viewerStyle & SWT.CHECK) > 0)
				viewer.getTable().getItem(0).setChecked(true);

			offer = (Offer) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		}

		// An empty result passes null, which clears the selection.
		setSelected(offer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Control#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		// Every time the composite is shown, focus moves to the offer-number field.
		if (visible)
		{
			setFocus();
		}
	}

	public boolean isCheckActivities()
	{
		return checkActivities;
	}

	public void setCheckActivities(boolean checkActivities)
	{
		this.checkActivities = checkActivities;
	}

	/**
	 * Returns items count in search result table
	 * 
	 * @return int - number of found items
	 */
	public int getItemCount()
	{
		// Returns 0 while the viewer does not exist yet.
		if (viewer != null)
			return viewer.getTable().getItemCount();
		else
			return 0;
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * createControls attaches it.
	 */
	private KeyListener searchKeyListener = new KeyAdapter()
	{
		@Override
		public void keyPressed(KeyEvent e)
		{
			// Enter without Ctrl runs a filtered search, and doit is cleared so the key is not
			// handled any further.
			if (e.character == SWT.CR && e.widget instanceof Control && (e.stateMask & SWT.CTRL) == 0)
			{
				search(false);
				e.doit = false;
			}
		}
	};
}
