/*
 * Edits one event in a modal JFace title dialog. The caller's values (date, alarm, done flag, goal
 * and result descriptions, dictionary result and price) are kept in fields, copied into the
 * widgets once while the dialog area is built, and copied back only when OK passes validation.
 * Value setters must therefore run before create() or open(), because updateDialog runs only
 * inside createDialogArea. setReadOnly and setAutomaticEvent use the widgets and the OK button, so
 * they must run after create(). If the dialog is cancelled, the getters still return whatever the
 * caller set.
 */
package com.seldafen.platform3000.crm.core.dialogs;

import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MPrice;
import com.seldafen.platform3000.rcp.toolkit.forms.MTimePicker;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EventDialog extends TitleAreaDialog {

	/**
	 * Model values exchanged with the caller. They are separate from the widgets below and are
	 * synchronized with them only in updateDialog and okPressed.
	 */
	private Date date;
	private Date alarm;
	private boolean done = false;
	private String goalDesc;
	private String resultDesc;
	private DictionaryValue result;
	private Price price;
	
	private Composite client;
	// date
	private Label lDate;
	private Composite dateTimeClient;
	private DateChooserCombo fDate;
	private MTimePicker fTime;
	// alarm
	private Label lAlarmDate;
	private Composite alarmDateTimeClient;
	private DateChooserCombo fAlarmDate;
	private MTimePicker fAlarmTime;
	private Button alarmClearButton;
	// done, goalDesc
	private Label lDone;
	private Button fDone;
	private Text fGoalDesc;
	// result
	private Text fResultDesc;
	private Combo fResult;
	private MPrice fPrice;
	
	public EventDialog(Shell parent) {
		super(parent);
	}

	// Konfiguracja okna
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edycja zdarzenia");
	}
	
	// Tworzenie interfejsu uzytkownika zwiazanego z aplikacja
	@Override
	protected Control createDialogArea(Composite parent) {

		GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
		gdLabel.widthHint = 100;

		GridData gdDesc = new GridData(GridData.FILL_BOTH);
		gdDesc.widthHint = 300;
		gdDesc.heightHint = 50;
		gdDesc.minimumHeight = 50;
		
		GridData gdData = new GridData(SWT.BEGINNING);
		gdData.widthHint = 90;
		gdData.heightHint = 24;
		
		GridData gdPrice = new GridData(SWT.BEGINNING);
		gdPrice.widthHint = 150;
		
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		client = new Composite(dialogArea, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2, false));
		
		// date and time
		lDate = new Label(client, SWT.WRAP);
		lDate.setText("Data:");
		lDate.setLayoutData(gdLabel);
		dateTimeClient = new Composite(client, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginBottom = 0;
		layout.marginTop = 0;
		dateTimeClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dateTimeClient.setLayout(layout);
		fDate = new DateChooserCombo(dateTimeClient, SWT.BORDER);
		fDate.setLayoutData(gdData);
		// The time picker's second argument is read from the user preference store each time the
		// dialog area is built.
		fTime = new MTimePicker(dateTimeClient, 
				Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.time.select.full_minutes"));
		
		// alarm and time
		lAlarmDate = new Label(client, SWT.WRAP);
		lAlarmDate.setText("Alarm:");
		lAlarmDate.setLayoutData(gdLabel);
		alarmDateTimeClient = new Composite(client, SWT.NONE);
		layout.numColumns = 3;
		alarmDateTimeClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		alarmDateTimeClient.setLayout(layout);
		fAlarmDate = new DateChooserCombo(alarmDateTimeClient, SWT.BORDER);
		fAlarmDate.setLayoutData(gdData);
		fAlarmTime = new MTimePicker(alarmDateTimeClient,
				Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.time.select.full_minutes"));
		alarmClearButton = new Button(alarmDateTimeClient, SWT.PUSH);
		alarmClearButton.setText("Usu\u0144");
		// Clearing empties the alarm date and resets the alarm time fields, so the next OK finds
		// no alarm date and stores alarm as null.
		alarmClearButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				fAlarmDate.setValue(null);
				fAlarmTime.resetFields();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// done
		lDone = new Label(client, SWT.WRAP);
		lDone.setText("Zako\u0144czone:");
		lDone.setLayoutData(gdLabel);
		fDone = new Button(client, SWT.CHECK);
		fDone.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		// goalDesc
		Label lGoalDesc = new Label(client, SWT.WRAP);
		lGoalDesc.setText("Cel zdarzenia:");
		lGoalDesc.setLayoutData(gdLabel);
		fGoalDesc = MFormUtils.getToolkit().createText(client, "", SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		fGoalDesc.setLayoutData(gdDesc);
		
		// results
		Label lResult = new Label(client, SWT.WRAP);
		lResult.setText("Rezultat:");
		lResult.setLayoutData(gdLabel);
		MFormToolkit toolkit = new MFormToolkit(client.getDisplay());
		// Dictionary number 51 is repeated when the value is read back in okPressed, so a change
		// here should be mirrored there.
		fResult = toolkit.createDictionaryCombo(client, 51);
		fResult.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		Label lResultDesc = new Label(client, SWT.WRAP);
		lResultDesc.setText("Opis rezultatu:");
		lResultDesc.setLayoutData(gdLabel);
		fResultDesc = MFormUtils.getToolkit().createText(client, "", SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER);
		fResultDesc.setLayoutData(gdDesc);

		// zdarzenie oferta
		Label lPrice = new Label(client, SWT.WRAP);
		lPrice.setText("Koszt:");
		lPrice.setLayoutData(gdLabel);
		fPrice = new MPrice(client, Platform5000UI.getDefault().getCurrencyManagerService(), SWT.BORDER);
		fPrice.setLayoutData(gdPrice);
				
		client.layout(true);
		
		// Runs last because it writes into every field widget, and all of them must exist first.
		updateDialog();
		return client;
	}
	
	@Override
	public void create() {
		super.create();
		setTitle("Edycja zdarzenia");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
		// Packing after the title and image are set sizes the shell to its full content, title
		// area included.
		getShell().pack(true);
	}
	
	/**
	 * Writes only non-null fields into the widgets, so a widget for a null value keeps its initial
	 * state. Hour and minute are taken from a Calendar in the default time zone, so 14:05 sets the
	 * time picker to hour 14 and minute 5.
	 */
	private void updateDialog() {
		if (date != null) {
			fDate.setValue(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			fTime.setHour(calendar.get(Calendar.HOUR_OF_DAY));
			fTime.setMinute(calendar.get(Calendar.MINUTE));
		}
		if (alarm != null) {
			fAlarmDate.setValue(alarm);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(alarm);
			fAlarmTime.setHour(calendar.get(Calendar.HOUR_OF_DAY));
			fAlarmTime.setMinute(calendar.get(Calendar.MINUTE));
		}
		// Written unconditionally, because a boolean has no empty state.
		fDone.setSelection(done);
		if (goalDesc != null) {
			fGoalDesc.setText(goalDesc);
		}
		if (result != null) {
			MFormUtils.setDictionary(fResult, result);
		}
		if (resultDesc != null) {
			fResultDesc.setText(resultDesc);
		}
		if (price != null) {
			fPrice.setPrice(price);
		}
	}
	
	/**
	 * Needs the widgets and the OK button, so it must be called after create(). With OK disabled,
	 * the dialog can only be closed without okPressed, so no widget value is written back.
	 */
	public void setReadOnly(boolean readOnly) {
		fDate.setEditable(!readOnly);
		fTime.setEditable(!readOnly);
		fAlarmDate.setEditable(!readOnly);
		fAlarmTime.setEditable(!readOnly);
		alarmClearButton.setEnabled(!readOnly);
		fDone.setEnabled(!readOnly);
		fGoalDesc.setEditable(!readOnly);
		fResultDesc.setEditable(!readOnly);
		fResult.setEnabled(!readOnly);
		fPrice.setEnabled(!readOnly);
		getButton(IDialogConstants.OK_ID).setEnabled(!readOnly);
	}
	
	@Override
	protected void okPressed() {
		// If no date is chosen, a warning is shown and focus moves to the chooser. The return then
		// skips super.okPressed, so the dialog stays open.
		date = null;
		if (fDate.getValue() == null) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak daty", "Musisz poda\u0107 dat\u0119 zdarzenia!");
			fDate.setFocus();
			return;
		}
		date = fDate.getValue();		
		// A time picker value below zero counts as unset. The hour is applied on its own, but the
		// minute only together with an hour. For example, hour 9 and minute 30 on the chosen day
		// gives 09:30, while hour -1 and minute 30 keeps the time carried by the chooser's value.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (fTime.getHour() > -1) {
			calendar.set(Calendar.HOUR_OF_DAY, fTime.getHour());
		}
		if (fTime.getHour() > -1 && fTime.getMinute() > -1) {
			calendar.set(Calendar.MINUTE, fTime.getMinute());
		}
		date = calendar.getTime();
		
		// The alarm follows the same hour and minute rules and reuses the Calendar. setTime
		// replaces the Calendar's whole state, so nothing carries over from the event date.
		alarm = null;
		if (fAlarmDate.getValue() != null) {
			alarm = fAlarmDate.getValue();		
			calendar.setTime(alarm);
			if (fAlarmTime.getHour() > -1) {
				calendar.set(Calendar.HOUR_OF_DAY, fAlarmTime.getHour());
			}
			if (fAlarmTime.getHour() > -1 && fAlarmTime.getMinute() > -1) {
				calendar.set(Calendar.MINUTE, fAlarmTime.getMinute());
			}
			alarm = calendar.getTime();
		}
		
		done = false;
		if (fDone.getSelection()) {
			done = true;
		}
		
		// Empty text is stored as null rather than an empty string, so a description that was
		// never typed and one that was cleared both come back as null.
		goalDesc = null;
		if (fGoalDesc.getText() != null 
				&& (!"".equals(fGoalDesc.getText()))) {
			goalDesc = fGoalDesc.getText();
		}

		resultDesc = null;
		if (fResultDesc.getText() != null 
				&& (!"".equals(fResultDesc.getText()))) {
			resultDesc = fResultDesc.getText();
		}

		// Always overwritten from the combo, with no separate null handling as the text fields
		// have.
		result = MFormUtils.getDictionaryValue(fResult, 51);
		
		// The price ends up as whatever the MPrice widget returns, null included.
		price = null;
		if (fPrice.getPrice() != null) {
			price = fPrice.getPrice();
		}
		
		// Reached only after the date check passes. The base method then closes the dialog with
		// the OK return code.
		super.okPressed();
	}
	
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getAlarm() {
		return alarm;
	}

	public void setAlarm(Date alarm) {
		this.alarm = alarm;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public String getGoalDesc() {
		return goalDesc;
	}

	public void setGoalDesc(String goalDesc) {
		this.goalDesc = goalDesc;
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public DictionaryValue getResult() {
		return result;
	}

	public void setResult(DictionaryValue result) {
		this.result = result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
	
	/**
	 * Passing true disables the date, time and done controls and hides their rows. The
	 * exclude(true) layout data stops the grid from reserving space for them, and client is then
	 * laid out again. Passing false re-enables the controls but does not restore visibility or
	 * layout data. okPressed still requires a value in the hidden date chooser, so an automatic
	 * event needs setDate before create().
	 */
	public void setAutomaticEvent(boolean automatic) {
		fDate.setEnabled(!automatic);
		fDate.setEditable(!automatic);
		fTime.setEditable(!automatic);
		fTime.setEnabled(!automatic);
		fDone.setEnabled(!automatic);
		if (automatic) {
			lDate.setVisible(false);
			lDate.setLayoutData(GridDataFactory.swtDefaults().exclude(true).create());
			dateTimeClient.setVisible(false);
			dateTimeClient.setLayoutData(GridDataFactory.swtDefaults().exclude(true).create());
			lDone.setVisible(false);
			lDone.setLayoutData(GridDataFactory.swtDefaults().exclude(true).create());
			fDone.setVisible(false);
			fDone.setLayoutData(GridDataFactory.swtDefaults().exclude(true).create());
			client.layout(true);
		}
	}
}
