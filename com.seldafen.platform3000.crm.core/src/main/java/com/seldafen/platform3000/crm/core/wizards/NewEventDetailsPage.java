/*
 * Collects the details of a new event: date and time, an optional alarm, a done flag and a goal
 * text, plus either one result, result description and cost or a table of results per offer.
 * createControl builds a common composite and two alternative composites. Each time the page is
 * shown, updateDialog uses the wizard's event type and property counts to decide which alternative
 * is visible. dialogChanged validates the date and alarm whenever they change and sets the message
 * and completion. The public getters rebuild their values from the widgets on every call, so they
 * need createControl to have run first. Per-offer results are kept in the wizard, keyed by
 * property id.
 */
package com.seldafen.platform3000.crm.core.wizards;

import com.seldafen.platform3000.crm.core.dialogs.EventPropertiesDetailDialog;
import com.seldafen.platform3000.model.CrmEventTypeList;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MPrice;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.forms.MTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Implements Listener so the page itself can be registered as the Modify handler of the date
 * combo.
 */
public class NewEventDetailsPage extends WizardPage implements Listener {
	private NewEventWizard eventWizard;

	/**
	 * These fields hold the last values computed from the widgets. Each getter resets its field
	 * and recomputes it on every call, so a getter never returns a value left from an earlier
	 * call.
	 */
	private Date date;
	private Date alarm;
	private boolean done = false;
	private String goalDesc;
	private String resultDesc;
	private DictionaryValue result;
	private Price price;

	/**
	 * These shared GridData objects are reused by several labels and by both description texts, so
	 * changing one hint changes every control that uses it.
	 */
	private GridData gdLabel;
	private GridData gdDesc;
	private GridData gdTable;

	private Composite client;

	// parts for all
	private Composite commonClient;

	private DateChooserCombo fDate;
	private MTimePicker fTime;
	private DateChooserCombo fAlarmDate;
	private MTimePicker fAlarmTime;
	private Button fDone;
	private Text fGoalDesc;

	// parts for no offer event
	private Composite noOfferClient;

	private Text fResultDesc;
	private Combo fResult;
	private MPrice fPrice;

	// parts for offer event
	private Composite offerClient;

	private Label lOffers;
	private MTableViewer fOffers;

	public NewEventDetailsPage(NewEventWizard eventWizard) {
		super("eventDetails");
		setTitle("Nowe zdarzenie");
		setDescription("Szczeg\u00f3\u0142y nowego zdarzenia");
		setPageComplete(false);
		this.eventWizard = eventWizard;
	}

	/**
	 * Picks one of three layouts. A reminder event hides both alternatives. More than one auto
	 * property, or more than one chosen property, shows the offer table. Any other case, with zero
	 * or one property, shows the single result fields. For example, two chosen properties show the
	 * table, and one property shows the single fields. Completion here depends only on getDate
	 * being non-null.
	 */
	private void updateDialog() {
		setTitle(getEventWizard().getWizardTitle());
		setPageComplete(getDate() != null);

		// Fills the table from the wizard's current properties before its visibility is decided,
		// so the rows are correct when the table appears.
		refreshTable();

		if (CrmEventTypeList.CRM_EVENT_REMINDER.equals(getEventWizard().getCrmEventType())) {
			noOfferClient.setVisible(false);
			// exclude(true) takes the hidden composite out of the grid layout, so it leaves no
			// empty space. setVisible(false) alone would keep its area.
			noOfferClient.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());

			offerClient.setVisible(false);
			offerClient.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());

		} else if ((getEventWizard().getAutoProperties() != null && getEventWizard().getAutoProperties().size() > 1)
				|| (getEventWizard().getProperties() != null && getEventWizard().getProperties().size() > 1)) {

			noOfferClient.setVisible(false);
			noOfferClient.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());

			offerClient.setVisible(true);
			offerClient.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		} else {
			noOfferClient.setVisible(true);
			noOfferClient.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

			offerClient.setVisible(false);
			offerClient.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		}

		// The layout data has just changed, so every composite is updated and then laid out with
		// changed and all set, which drops the cached sizes. The children go first and the root
		// goes last.
		commonClient.update();
		noOfferClient.update();
		offerClient.update();

		client.update();

		commonClient.layout(true, true);
		noOfferClient.layout(true, true);
		offerClient.layout(true, true);

		client.layout(true, true);
	}

	/**
	 * A null message clears the message and marks the page complete. Any text is shown as
	 * information and makes the page incomplete.
	 */
	private void updateStatus(String message) {
		setMessage(message, IMessageProvider.INFORMATION);
		setPageComplete(message == null);
	}

	/**
	 * Combines each date with its time picker. A picker value of -1 means unset. The hour is
	 * applied only when it is set, and the minute only when both hour and minute are set. For
	 * example, hour 14 with minute -1 sets the hour to 14 and keeps the minute from the date
	 * value. A missing alarm date is allowed, but an alarm earlier than now makes the page
	 * incomplete.
	 */
	private void dialogChanged() {
		// Cleared first so that a missing date leaves null behind, not the previous value.
		date = null;
		if (fDate.getValue() == null) {
			updateStatus("Podaj dat\u0119 zdarzenia!");
			return;
		}
		date = fDate.getValue();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		if (fTime.getHour() > -1)
			c.set(Calendar.HOUR_OF_DAY, fTime.getHour());
		if (fTime.getHour() > -1 && fTime.getMinute() > -1)
			c.set(Calendar.MINUTE, fTime.getMinute());
		date = c.getTime();

		alarm = null;
		if (fAlarmDate.getValue() != null) {
			alarm = fAlarmDate.getValue();
			// Reuses the same Calendar. setTime replaces its whole time, so nothing carries over
			// from the event date.
			c.setTime(alarm);
			if (fAlarmTime.getHour() > -1)
				c.set(Calendar.HOUR_OF_DAY, fAlarmTime.getHour());
			if (fAlarmTime.getHour() > -1 && fAlarmTime.getMinute() > -1)
				c.set(Calendar.MINUTE, fAlarmTime.getMinute());
			alarm = c.getTime();
			if (alarm.before(new Date())) {
				updateStatus("Podaj przysz\u0142\u0105 dat\u0119 alarmu!");
				return;
			}
		}

		updateStatus(null);
	}

	/**
	 * Builds three composites in a one-column root: the common fields, the single-result fields
	 * and the offer table. The later calls to updateDialog, refreshTable and the getters use these
	 * widgets, so this must run first.
	 */
	@Override
	public void createControl(Composite parent) {
		gdLabel = new GridData();
		gdLabel.widthHint = 100;
		gdLabel.verticalAlignment = SWT.BEGINNING;

		gdDesc = new GridData(GridData.FILL_HORIZONTAL);
		gdDesc.widthHint = 400;
		gdDesc.heightHint = 64;
		gdDesc.verticalAlignment = SWT.BEGINNING;

		gdTable = new GridData(GridData.FILL_BOTH);
		gdTable.widthHint = 400;
		gdTable.heightHint = 100;
		gdTable.verticalAlignment = SWT.BEGINNING;

		client = new Composite(parent, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		client.setLayout(new GridLayout(1, false));

		commonClient = new Composite(client, SWT.NONE);
		commonClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		commonClient.setLayout(new GridLayout(2, false));

		Label lDate = new Label(commonClient, SWT.WRAP);
		lDate.setText("Data:");
		lDate.setLayoutData(gdLabel);

		Composite dateTimeClient = new Composite(commonClient, SWT.NONE);
		dateTimeClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dateTimeClient.setLayout(new GridLayout(2, false));

		fDate = new DateChooserCombo(dateTimeClient, SWT.BORDER);
		// The date defaults to now, and the time picker below is preset to the current hour and
		// minute, so a fresh page already has a valid date.
		fDate.setValue(new Date());
		fDate.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				dialogChanged();
			};
		});
		// A Modify event goes through this page's handleEvent. The focus listener above also
		// revalidates when the combo loses focus.
		fDate.addListener(SWT.Modify, this);

		fTime = new MTimePicker(dateTimeClient,
				Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.time.select.full_minutes"));
		Calendar c = Calendar.getInstance();
		fTime.setHour(c.get(Calendar.HOUR_OF_DAY));
		fTime.setMinute(c.get(Calendar.MINUTE));
		fTime.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				dialogChanged();
			}
		});

		Label lAlarmDate = new Label(commonClient, SWT.WRAP);
		lAlarmDate.setText("Alarm:");
		lAlarmDate.setLayoutData(gdLabel);

		Composite alarmDateTimeClient = new Composite(commonClient, SWT.NONE);
		alarmDateTimeClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		alarmDateTimeClient.setLayout(new GridLayout(3, false));

		// The alarm date has no default, which keeps the alarm optional until the user sets one.
		fAlarmDate = new DateChooserCombo(alarmDateTimeClient, SWT.BORDER);
		fAlarmDate.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				dialogChanged();
			};
		});

		fAlarmTime = new MTimePicker(alarmDateTimeClient,
				Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.time.select.full_minutes"));
		fAlarmTime.addListener(SWT.Modify, new Listener() {
			@Override
			public void handleEvent(Event event) {
				dialogChanged();
			}
		});

		Button b = new Button(alarmDateTimeClient, SWT.PUSH);
		b.setText("Usu\u0144");
		// Clears both alarm widgets, then revalidates so that any past-alarm message is removed
		// and completion is restored.
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fAlarmDate.setValue(null);
				fAlarmTime.resetFields();
				dialogChanged();
			}
		});

		Label lDone = new Label(commonClient, SWT.WRAP);
		lDone.setText("Zako\u0144czone:");
		lDone.setLayoutData(gdLabel);

		fDone = new Button(commonClient, SWT.CHECK);
		fDone.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		// The initial state of the done checkbox comes from a boolean user preference.
		fDone.setSelection(
				Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.event_finished_by_defualt"));

		Label lGoalDesc = new Label(commonClient, SWT.WRAP);
		lGoalDesc.setText("Cel zdarzenia:");
		lGoalDesc.setLayoutData(gdLabel);

		fGoalDesc = MFormUtils.getToolkit().createText(commonClient, "", SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI); //$NON-NLS-1$ 
		fGoalDesc.setLayoutData(gdDesc);

		// Pre-fills the goal text with the wizard's automatic goal description when there is one.
		if (getEventWizard() != null && getEventWizard().getAutoGoalDesc() != null)
			fGoalDesc.setText(getEventWizard().getAutoGoalDesc());

		noOfferClient = new Composite(client, SWT.NONE);
		noOfferClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		noOfferClient.setLayout(new GridLayout(2, false));

		Label lResult = new Label(noOfferClient, SWT.WRAP);
		lResult.setText("Rezultat:");
		lResult.setLayoutData(gdLabel);

		MFormToolkit toolkit = new MFormToolkit(noOfferClient.getDisplay());
		// The dictionary number 51 must match the one getResult passes to
		// MFormUtils.getDictionaryValue, or the selection will not map back to a value.
		fResult = toolkit.createDictionaryCombo(noOfferClient, 51);
		fResult.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());

		Label lResultDesc = new Label(noOfferClient, SWT.WRAP);
		lResultDesc.setText("Opis rezultatu:");
		lResultDesc.setLayoutData(gdLabel);

		fResultDesc = MFormUtils.getToolkit().createText(noOfferClient, "", SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI); //$NON-NLS-1$ 
		fResultDesc.setLayoutData(gdDesc);

		Label lPrice = new Label(noOfferClient, SWT.WRAP);
		lPrice.setText("Koszt:");
		lPrice.setLayoutData(gdLabel);

		fPrice = new MPrice(noOfferClient, Platform5000UI.getDefault().getCurrencyManagerService(), SWT.BORDER);

		offerClient = new Composite(client, SWT.NONE);
		offerClient.setLayoutData(new GridData(GridData.FILL_BOTH));
		offerClient.setLayout(new GridLayout(2, false));

		lOffers = new Label(offerClient, SWT.WRAP);
		lOffers.setText("Oferty:");
		lOffers.setLayoutData(gdLabel);

		fOffers = new MTableViewer(offerClient, SWT.BORDER | SWT.SINGLE);
		fOffers.getTable().setLayoutData(gdTable);
		// Starts with an empty list so the table has valid input before the columns are bound and
		// before refreshTable replaces it.
		fOffers.setInput(new ArrayList<Property>());

		bindColumns();

		setControl(client);
	}

	/**
	 * Each column reads per-offer data from the wizard by property id and shows an empty string
	 * when the wizard has none. A double-click opens a detail dialog pre-filled with the wizard's
	 * values. On OK, all three values are written back and the table is refreshed to show them.
	 * Cancel changes nothing.
	 */
	private void bindColumns() {
		fOffers.bindColumn(new ObjectDataBinding<Property>("Oferta", SWT.NONE) {
			@Override
			public Object getValue(Property item) {
				return new OfferTitle(item).toString();
			}
		});

		fOffers.bindColumn(new ObjectDataBinding<Property>("Rezultat", SWT.NONE) {
			@Override
			public Object getValue(Property item) {
				return getEventWizard() != null && getEventWizard().getPropertyResult(item.getId()) != null
						? getEventWizard().getPropertyResult(item.getId()).getValue() : "";
			}
		});

		fOffers.bindColumn(new ObjectDataBinding<Property>("Opis rezultatu", SWT.NONE) {
			@Override
			public Object getValue(Property item) {
				return getEventWizard() != null && getEventWizard().getPropertyResultDesc(item.getId()) != null
						? getEventWizard().getPropertyResultDesc(item.getId()) : "";
			}
		});

		fOffers.bindColumn(new ObjectDataBinding<Property>("Koszt", SWT.RIGHT) {
			@Override
			public Object getValue(Property item) {
				return getEventWizard() != null && getEventWizard().getPropertyPrice(item.getId()) != null
						? getEventWizard().getPropertyPrice(item.getId()).toString() : "";
			}
		});

		fOffers.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Acts only on a structured selection whose first element is a Property. Any other
				// double-click does nothing.
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					if (selection.getFirstElement() instanceof Property) {
						Property p = (Property) selection.getFirstElement();
						EventPropertiesDetailDialog d = new EventPropertiesDetailDialog(Display.getDefault().getActiveShell());
						d.setResultDesc(getEventWizard().getPropertyResultDesc(p.getId()));
						d.setResult(getEventWizard().getPropertyResult(p.getId()));
						d.setPrice(getEventWizard().getPropertyPrice(p.getId()));
						if (d.open() == Dialog.OK) {
							getEventWizard().setPropertyResultDesc(p.getId(), d.getResultDesc());
							getEventWizard().setPropertyResult(p.getId(), d.getResult());
							getEventWizard().setPropertyPrice(p.getId(), d.getPrice());
							refreshTable();
						}
					}
				}
			}
		});
	}

	/**
	 * Uses the same date and time combination as dialogChanged. Returns null when no date is
	 * chosen, which is what keeps updateDialog from completing the page.
	 */
	public Date getDate() {
		date = null;
		if (fDate.getValue() != null) {
			date = fDate.getValue();
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			if (fTime.getHour() > -1)
				c.set(Calendar.HOUR_OF_DAY, fTime.getHour());
			if (fTime.getHour() > -1 && fTime.getMinute() > -1)
				c.set(Calendar.MINUTE, fTime.getMinute());
			date = c.getTime();
		}
		return date;
	}

	/**
	 * Combines the alarm date and time like dialogChanged does, but without the future check.
	 * Returns null when no alarm date is set.
	 */
	public Date getAlarm() {
		alarm = null;
		if (fAlarmDate.getValue() != null) {
			alarm = fAlarmDate.getValue();
			Calendar c = Calendar.getInstance();
			c.setTime(alarm);
			if (fAlarmTime.getHour() > -1)
				c.set(Calendar.HOUR_OF_DAY, fAlarmTime.getHour());
			if (fAlarmTime.getHour() > -1 && fAlarmTime.getMinute() > -1)
				c.set(Calendar.MINUTE, fAlarmTime.getMinute());
			alarm = c.getTime();
		}
		return alarm;
	}

	public boolean isDone() {
		done = false;
		if (fDone.getSelection())
			done = true;
		return done;
	}

	/**
	 * An empty text is returned as null, so callers see null rather than "".
	 */
	public String getGoalDesc() {
		goalDesc = null;
		if (fGoalDesc.getText() != null && !"".equals(fGoalDesc.getText()))
			goalDesc = fGoalDesc.getText();
		return goalDesc;
	}

	/**
	 * Like getGoalDesc, an empty result description is returned as null.
	 */
	public String getResultDesc() {
		resultDesc = null;
		if (fResultDesc.getText() != null && !"".equals(fResultDesc.getText()))
			resultDesc = fResultDesc.getText();
		return resultDesc;
	}

	/**
	 * Maps the combo's selection back to a dictionary value using the same number, 51, that
	 * created the combo.
	 */
	public DictionaryValue getResult() {
		result = MFormUtils.getDictionaryValue(fResult, 51);
		return result;
	}

	public Price getPrice() {
		price = null;
		if (fPrice.getPrice() != null)
			price = fPrice.getPrice();
		return price;
	}

	@Override
	public void handleEvent(Event event) {
		if (event.type == SWT.Modify) {
			dialogChanged();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			updateDialog();
			fDone.setFocus();
		}
	}

	/**
	 * Chooses the table rows in order of priority: the wizard's auto properties if any, otherwise
	 * its chosen properties if any, otherwise an empty list. An IllegalArgumentException from
	 * setInput or refresh is printed and swallowed so the page stays usable. Unlike updateDialog's
	 * visibility test, which needs more than one property, one property is enough here to fill the
	 * table.
	 */
	private void refreshTable() {
		// Returns early before createControl has built the table.
		if (fOffers == null)
			return;

		if (getEventWizard().getAutoProperties() != null && getEventWizard().getAutoProperties().size() > 0) {
			try {
				fOffers.setInput(getEventWizard().getAutoProperties());
				fOffers.refresh();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else if (getEventWizard().getProperties() != null && getEventWizard().getProperties().size() > 0) {
			try {
				fOffers.setInput(getEventWizard().getProperties());
				fOffers.refresh();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else
			try {
				fOffers.setInput(new ArrayList<Property>());
				fOffers.refresh();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
	}

	private NewEventWizard getEventWizard() {
		return eventWizard;
	}
}
