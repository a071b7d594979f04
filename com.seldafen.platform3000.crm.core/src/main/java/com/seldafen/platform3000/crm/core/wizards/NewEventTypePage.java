/*
 * Lets the user choose an event type and an activity, and tick whether an offer, a request or a
 * customer is added to the event. The wizard may preset the type, the activity and the items to
 * add; a preset type hides the type list and locks that choice. The last chosen type, and the last
 * activity for each type, are read from the user preference store, and saveSelectedTypesState
 * writes them back. updateDialog does the validation: it resolves the type, keeps request and
 * customer mutually exclusive, copies the checkbox states into the fields the getters return, and
 * sets the message and completion. It reads widgets, so it needs createControl to have run first.
 */
package com.seldafen.platform3000.crm.core.wizards;

import com.seldafen.platform3000.model.CrmEventType;
import com.seldafen.platform3000.model.CrmEventTypeList;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class NewEventTypePage extends WizardPage {
	
	private static final String PREF_EVENT_TYPE = "crm.event.lastType";
	/**
	 * This is a prefix, and the type id is appended so each type remembers its own activity; for
	 * example, type 3 gives "crm.event.lastActivity.3".
	 */
	private static final String PREF_ACTIVITY = "crm.event.lastActivity.";
	
	private NewEventWizard eventWizard;
	
	private CrmEventType crmEventType;
	private DictionaryValue activity;
	/**
	 * These flags follow the checkboxes only after updateDialog has passed the type check, and the
	 * setters' values are overwritten on the next such pass.
	 */
	private boolean addProperty = false;
	private boolean addRequest = false;
	private boolean addCustomer = false;
	
	private Composite client;
	private Label typeLabel;
	private List typeList;
	private Label activityLabel;
	private List activityList;
	private Button addPropertyBtn;
	private Button addRequestBtn;
	private Button addCustomerBtn;

	public NewEventTypePage(NewEventWizard eventWizard) {
		super("eventType");
		setTitle("Nowe zdarzenie");
		setDescription("Podstawowe dane zdarzenia");
		setPageComplete(false);
		
		this.eventWizard = eventWizard;
	}
	
	protected void updateDialog() {
		setTitle(getEventWizard().getWizardTitle());
		
		CrmEventType eventType = null;
		// A type preset by the wizard takes precedence over the user's choice.
		if (getEventWizard().getAutoCrmEventType() != null) {
			eventType = getEventWizard().getAutoCrmEventType();
		} else if (crmEventType != null) {
			eventType = crmEventType;
		}
		
		// Without a type, the method returns before the checkbox states are copied, so the flags
		// keep their earlier values.
		if (eventType == null) {
			updateStatus("Wybierz typ zdarzenia!");
			return;
		}

		// request and customer are mutually exclusive
		if (addRequestBtn.getSelection() == true) {
			addCustomerBtn.setSelection(false);
			addCustomerBtn.setEnabled(false);			
		} else {
			addCustomerBtn.setEnabled(true);			
		}
		
		if (addCustomerBtn.getSelection() == true) {
			addRequestBtn.setSelection(false);
			addRequestBtn.setEnabled(false);			
		} else {
			addRequestBtn.setEnabled(true);			
		}		
		
		addProperty = addPropertyBtn.getSelection();
		addRequest = addRequestBtn.getSelection();
		addCustomer = addCustomerBtn.getSelection();
		
		// An activity is required only when the current type offers some; an empty list means none
		// is needed.
		if (getActivity() == null && activityList.getItemCount()>0) {
			updateStatus("Wybierz czynno\u015b\u0107 zdarzenia!");
			return;			
		}
		
		if (addProperty == false && addRequest == false && addCustomer == false) {
			updateStatus("Wybierz ofert\u0119, poszukuj\u0105cego lub kontrahenta do zdarzenia!");
			return;
		}
		
		updateStatus(null);		
	}

	/**
	 * A null message means the page is valid, and any message blocks completion.
	 */
	private void updateStatus(String message) {
		setMessage(message, WizardPage.INFORMATION);
		setPageComplete(message == null);
	}

	@Override
	public void createControl(Composite parent) {
		client = new Composite(parent, SWT.NONE);
		
		client.setLayout(new GridLayout(2, false));
		
		typeLabel = new Label(client, SWT.WRAP);
		typeLabel.setText("Typ zdarzenia:");
		typeLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		typeList = new List(client, SWT.V_SCROLL | SWT.SINGLE | SWT.BORDER);
		typeList.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 100).create());

		// Items are added in CrmEventTypeList.ALL order, so list index 0 matches ALL[0], which
		// firstTimeSet relies on.
		for (int i=0, j=CrmEventTypeList.ALL.length; i<j; i++) {			
			typeList.add(CrmEventTypeList.ALL[i].getName());
		}

		typeList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkTypeList();
				updateDialog();
			}
		});
		
		activityLabel = new Label(client, SWT.WRAP);
		activityLabel.setText("Czynno\u015b\u0107:");
		activityLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		activityList = new List(client, SWT.V_SCROLL | SWT.SINGLE | SWT.BORDER);
		activityList.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 100).create());
		
		activityList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkActivityList();
				updateDialog();
			}
		});
		
		new Label(client, SWT.NONE).setText("Dodaj do zdarzenia:");
		addPropertyBtn = new Button(client, SWT.CHECK);
		addPropertyBtn.setText("oferta");
		addPropertyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDialog();
			}
		});
		new Label(client, SWT.NONE).setText("");
		addRequestBtn = new Button(client, SWT.CHECK);
		addRequestBtn.setText("poszukuj\u0105cy");
		addRequestBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDialog();
			}
		});
		new Label(client, SWT.NONE).setText("");
		addCustomerBtn = new Button(client, SWT.CHECK);
		addCustomerBtn.setText("kontrahent");
		addCustomerBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDialog();
			}
		});

		setControl(client);
		
		// Runs last because it reads and sets all of the widgets built above.
		firstTimeSet();
	} 

	protected void saveSelectedTypesState() {
		// Nothing is stored while the wizard presets the activity.
		if (getEventWizard().getAutoCrmTypeActivity() != null) return;
		
		IPreferenceStore store = Platform5000UI.getDefault().getUserPreferenceStore();
		
		if (store != null) {
			if (getEventType() != null) {
				store.putValue(PREF_EVENT_TYPE, "" + getEventType().getId());
			}
			if (getActivity() != null) {
				// The activity is stored under the key of the current type.
				store.putValue(PREF_ACTIVITY + getEventType().getId(), "" + getActivity().getId());
			}
		}
	}

	private void firstTimeSet() {		
		if (getEventWizard().getAutoCrmEventType() != null) {
			// Excluding the type row from the grid removes its space when the type is preset.
			typeLabel.setLayoutData(GridDataFactory.swtDefaults().exclude(true).create());
			typeList.setLayoutData(GridDataFactory.swtDefaults().exclude(true).create());
			crmEventType = getEventWizard().getAutoCrmEventType();			
		} else {
			typeLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
			typeList.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 120).grab(true, false).create());
			
			// The first type is the default until a stored preference replaces it below.
			typeList.setSelection(0);
			crmEventType = CrmEventTypeList.ALL[0];
		}
	
		IPreferenceStore store = Platform5000UI.getDefault().getUserPreferenceStore();

		if (getEventWizard().getAutoCrmEventType() == null) {
			try {
				// If the stored id matches no type, the default first type stays selected; a
				// NumberFormatException also keeps the default.
				int typeId = store.getInt(PREF_EVENT_TYPE);

				if (CrmEventTypeList.get(typeId) != null) {
					crmEventType = CrmEventTypeList.get(typeId);
					
					typeList.setSelection(new String[]{crmEventType.getName()});
					updateActivityList();
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		// All checkboxes are reset before presets are applied, so each run starts from the same
		// state.
		addPropertyBtn.setSelection(false);
		addPropertyBtn.setEnabled(true);
		addRequestBtn.setSelection(false);
		addRequestBtn.setEnabled(true);
		addCustomerBtn.setSelection(false);
		addCustomerBtn.setEnabled(true);
		
		if (getEventWizard().getAutoProperties() != null && getEventWizard().getAutoProperties().size() > 0) {
			addPropertyBtn.setSelection(true);
			addPropertyBtn.setEnabled(true);
		}
		
		if (getEventWizard().getAutoRequest() != null) {
			addRequestBtn.setSelection(true);
			addRequestBtn.setEnabled(true);
			
			addCustomerBtn.setSelection(false);
			addCustomerBtn.setEnabled(false);				
		}
		
		// A preset request wins over a preset customer, because this branch runs only when request
		// is not ticked.
		if (getEventWizard().getAutoCustomer() != null && !addRequestBtn.getSelection()) {
			addCustomerBtn.setSelection(true);
			addCustomerBtn.setEnabled(true);
			
			addRequestBtn.setSelection(false);
			addRequestBtn.setEnabled(false);				
		}
		
		// The activity list is loaded for whichever type was resolved above.
		updateActivityList();
	}
		
	private void checkTypeList() {
		// A preset type cannot be changed from the list.
		if (getEventWizard().getAutoCrmEventType() != null) return;
		
		// Cleared first so that deselecting leaves no type, which updateDialog then reports. The
		// break exits only the inner loop; the list allows a single selection.
		crmEventType = null;
		
		for (String s : typeList.getSelection()) { 
			for (int i=0, j=CrmEventTypeList.ALL.length; i<j; i++) {			
				if (CrmEventTypeList.ALL[i].getName().equals(s)) {
					crmEventType = CrmEventTypeList.ALL[i];
					
					setTitle("Nowe zdarzenie: " + crmEventType.getName());
					break;
				}
			}
		}
		updateActivityList();		
	}
	
	private void updateActivityList() {
		// Clearing first means a type without activities, or a failed lookup, leaves the activity
		// null.
		activity = null;
		activityList.removeAll();
		
		if (crmEventType!=null) {
			try {
				java.util.List<DictionaryValue> activityDictValues;

				activityDictValues = Platform5000UI.getDefault().getDictionaryManagerService()
							.getDictionaryValues(crmEventType.getDictionary());
	
				if (activityDictValues != null && activityDictValues.size() > 0) {
					for (DictionaryValue dv : activityDictValues) {
						activityList.add(dv.getValue());
					}
					
					// The first value is the default. It is then replaced by this type's stored
					// activity if that id is among the values, or by the wizard's preset activity.
					activityList.setSelection(0);
					activity = activityDictValues.get(0);

					if (getEventWizard().getAutoCrmTypeActivity() == null) {
						try {
							IPreferenceStore store = Platform5000UI.getDefault().getUserPreferenceStore();
							// A stored id that matches no value leaves the first value selected.
							int activityId = store.getInt(PREF_ACTIVITY + crmEventType.getId());
							
							for (DictionaryValue v : activityDictValues) {
								if (v.getId() == activityId) {
									activityList.setSelection(new String[]{v.getValue()});
									activity = v;
									break;
								}
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else {
						// The preset activity replaces the default even if it is not among the
						// loaded values; the list selection is made by its text.
						activity = getEventWizard().getAutoCrmTypeActivity();					
						if (activity!=null) {
							activityList.setSelection(new String[]{activity.getValue()});
						}
					}
					
				}
			} catch (PlatformDataException e) {				
				e.printStackTrace();
			}
		}		
		// Empty activity rows are hidden and excluded from the grid so they take no space;
		// client.layout applies the new layout data.
		activityLabel.setVisible(activityList.getItemCount() > 0);
		activityList.setVisible(activityList.getItemCount() > 0);
		
		if (activityList.getItemCount() > 0) {
			activityLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
			activityList.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 120).grab(true, false).create());			
		} else {
			activityLabel.setLayoutData(GridDataFactory.swtDefaults().exclude(true).create());
			activityList.setLayoutData(GridDataFactory.swtDefaults().exclude(true).create());						
		}
		client.layout(true);
	}
	
	/**
	 * Resolves the activity by fetching the dictionary again and matching the selected display
	 * text, so the first value with that text wins. A lookup failure leaves the activity null.
	 */
	private void checkActivityList() {
		activity = null;
		String[] selection = activityList.getSelection();
		
		java.util.List<DictionaryValue> activityDictValues;
		try {
			// crmEventType is set here in practice, since the activity list has items only after a
			// type was resolved.
			activityDictValues = Platform5000UI.getDefault().getDictionaryManagerService()
					.getDictionaryValues(crmEventType.getDictionary());
			
			for (String s : selection) {
				for (DictionaryValue dv : activityDictValues) {
					if (dv.getValue().equals(s)) {
						activity = dv;
						break;
					}
				}
			}
		} catch (PlatformDataException e) {
			e.printStackTrace();
		}			 
	}

	/**
	 * The setters change state without touching the widgets.
	 */
	public void setEventType(CrmEventType type) {
		this.crmEventType = type;
	}
	
	public CrmEventType getEventType() {
		return crmEventType;
	}
	
	public void setActivity(DictionaryValue activity) {
		this.activity = activity;
	}
	
	public DictionaryValue getActivity() {
		return activity;
	}
	
	public boolean isAddCustomer() {
		return addCustomer;
	}
	
	public boolean isAddProperty() {
		return addProperty;
	}

	public boolean isAddRequest() {
		return addRequest;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			updateDialog();
		}
	}

	private NewEventWizard getEventWizard() {
		return eventWizard;
	}
	
	public void setAddCustomer(boolean addCustomer) {
		this.addCustomer = addCustomer;
	}
	
	public void setAddProperty(boolean addProperty) {
		this.addProperty = addProperty;
	}
	
	public void setAddRequest(boolean addRequest) {
		this.addRequest = addRequest;
	}
}
