/*
 * A resizable dialog that lists the offers about to be archived and can also collect a comment and
 * a reminder date and time. Callers set the offers and the two show flags before opening.
 * createDialogArea builds the offer table sorted by title with the locale's collator. It adds the
 * comment field and the date and time pickers only when their flags are on, and pre-fills the
 * pickers from any alarm already set. okPressed copies the comment, combines date and time into
 * the alarm and refuses to close while that alarm lies in the past; callers then read getReason
 * and getAlarm.
 */
package com.seldafen.agencja3000.core.standard.dialogs;

import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MTimePicker;

import java.text.Collator;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ArchiveDialog extends TitleAreaDialog {
	
	// button clearing the alarm
	private static final int RESET_ID = IDialogConstants.CLIENT_ID + 1;
	
	private List<Offer> offers;
	
	private Table fOfferList;
	
	private String reason;
	private Text fReason;
	private Boolean showReasonField = false;
	
	private Date alarm;
	
	// date field
	private DateChooserCombo fAlarm;
	// time field
	private MTimePicker fTime;
	
	private Boolean showAlarmField = false;
	
	public ArchiveDialog(Shell parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
        newShell.setText("Archiwum");
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// With no offers, nothing is built in the dialog area.
		if(getOffers() == null || getOffers().size() == 0)
			return null;
		
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		
        Composite client = new Composite(dialogArea, SWT.NONE);
        client.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        GridLayout layout = new GridLayout(2, false);
        client.setLayout(layout);
        
        Label lOffers = new Label(client, SWT.NONE);
		// The label text depends only on whether the first offer is a Property.
		lOffers.setText((getOffers().get(0) instanceof Property?"Oferty: ":"Poszukujący: "));
		GridData gd = new GridData();
		gd.widthHint = 100;
		
		lOffers.setLayoutData(gd);
		
		fOfferList = new Table(client, SWT.BORDER);
		fOfferList.setHeaderVisible(false);
		fOfferList.setLinesVisible(false);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 400;
		gd.heightHint = 50;
		fOfferList.setLayoutData(gd);
		
		// create column
		TableColumn tableColumn = new TableColumn (fOfferList, SWT.LEFT);
        tableColumn.setText("Nazwa");
        tableColumn.setWidth(400);
		
		// create table items
        for(Offer o: getOffers()) {
        	TableItem tableItem = new TableItem (fOfferList, SWT.NONE);
        	tableItem.setText(new OfferTitle(o).toString());
        }
        
        // Sorting runs after all items exist, because order reorders the table's items in place.
        order();
        
        // resize listener for offer list
        fOfferList.addControlListener(new ControlAdapter() {
			@Override
        	public void controlResized(ControlEvent e) {
				if(e.widget instanceof Table){
					Table t = (Table)e.widget;
					// Keeps the single column as wide as the table's client area, so titles use
					// the full width after each resize.
					t.getColumn(0).setWidth(t.getClientArea().width);
				}
        	}
        });
        
        // reason field is visible
        if(getShowReasonField()) {
	        Label lReason = new Label(client, SWT.NONE);
			lReason.setText("Komentarz: ");
			lReason.setLayoutData(new GridData());
			
			// The comment is capped at 255 characters by setTextLimit.
			fReason = MFormUtils.getToolkit().createText(client, "", SWT.BORDER | SWT.WRAP | SWT.SINGLE | SWT.MULTI);
			fReason.setTextLimit(255);
			gd = new GridData(GridData.FILL_BOTH);
			gd.widthHint = 400;
			gd.heightHint = 50;
			fReason.setLayoutData(gd);
        }
        
        // alarm date picker is visible
        if(getShowAlarmField()) {
	        Label lAlarm = new Label(client, SWT.NONE);
	        lAlarm.setText("Przypomnienie: ");
	        lAlarm.setLayoutData(new GridData());
	        
	        Composite dateTimeClient = new Composite(client, SWT.NONE);
			GridLayout l = new GridLayout(2, false);
			l.marginHeight = 0;
			l.marginWidth = 0;
			l.verticalSpacing = 0;
			l.marginRight = 0;
			l.marginLeft = 0;
			l.marginBottom = 0;
			l.marginTop = 0;
			dateTimeClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			dateTimeClient.setLayout(l);
	        
	        // date chooser
			fAlarm = new DateChooserCombo(dateTimeClient, SWT.BORDER);
		    gd = new GridData();
		    gd.widthHint = 90;
		    gd.heightHint = 24;
		    fAlarm.setLayoutData(gd);
			
		    // An alarm set before opening pre-fills the date picker.
		    if(getAlarm() != null) {
		    	fAlarm.setValue(getAlarm());
		    }
			
		    // time chooser
			fTime = new MTimePicker(dateTimeClient, 
					Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.time.select.full_minutes"));
		
			// The time picker takes the hour and minute of that alarm; seconds are not shown.
			if(getAlarm() != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(getAlarm());
				
				fTime.setHour(c.get(Calendar.HOUR_OF_DAY));
				fTime.setMinute(c.get(Calendar.MINUTE));
			}
        }
        
        client.layout(true);
		return client;
	}
	
	/**
	 * Insertion sort done by recreating items: for each item from the second on, it finds the
	 * first earlier item that collates after it, disposes the item, recreates it at that position
	 * and re-reads the item array. Example: with titles B, A, at i=1 "A" collates before "B" at
	 * j=0, so A is recreated at index 0, giving A, B.
	 */
	private void order() {
		TableItem [] items = fOfferList.getItems ();
		Collator collator = Collator.getInstance(Platform5000UI.getDefaultLocale());
		
		TableColumn column = fOfferList.getColumn(0);
		int index = 0;
		for (int i=1; i<items.length; i++) {
			String value1 = items[i].getText (index);
			
			for (int j=0; j<i; j++) {
				String value2 = items[j].getText (index);
				
				if (collator.compare (value1, value2) < 0) {
					String [] values = {items[i].getText (0), items[i].getText (1)}; 
					items[i].dispose ();
					TableItem item = new TableItem (fOfferList , SWT.NONE, j);
					item.setText (values);
					items = fOfferList.getItems ();
					break;
				}
			} 
		}
		
		// setSortColumn only marks the header; the loop above does the ordering.
		fOfferList.setSortColumn(column);
	}
	
	@Override
	public void create() {
		super.create();
		setTitle("Archiwum");
		setTitleImage(Platform5000UI.createImage(getShell(),
			"images/archive_title.png")); //$NON-NLS-1$
		// Packing after create fits the shell to its content, including the optional fields.
		getShell().pack(true);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		if(getShowAlarmField()) {
			// The reset button is added before the standard buttons and exists only when the alarm
			// pickers do.
			createButton(parent, RESET_ID, "Wyczyść przypomnienie", true);
		}
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case RESET_ID:
			resetAlarm();
			break;

		default:
			super.buttonPressed(buttonId);
			break;
		}
	}
	
	private void resetAlarm() {
		if(fAlarm != null) {
			fAlarm.setValue(null);
		}
		
		if(fTime != null) {
			fTime.resetFields();
		}
	}
	
	@Override
	protected void okPressed() {
		if(getShowReasonField()) {
			setReason(fReason.getText());
		}
		
		if(getShowAlarmField()) {
			// The alarm first gets the bare date and is replaced below by the date with the chosen
			// time applied.
			setAlarm(fAlarm.getValue());
			
			if(fAlarm.getValue() != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(fAlarm.getValue());
				
				// An hour of -1 leaves the date's own hour in place, and the minute is applied
				// only when an hour is also set. Example: hour 14 with minute -1 gives 14 plus the
				// date's own minute.
				if(fTime.getHour() > -1) {
					c.set(Calendar.HOUR_OF_DAY, fTime.getHour());
				}
				
				if(fTime.getHour() > -1 && fTime.getMinute() > -1) {
					c.set(Calendar.MINUTE, fTime.getMinute());
				}
				
				// Seconds and milliseconds are zeroed so the alarm falls on a whole minute.
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				setAlarm(c.getTime());
				
				// A time in the past shows a warning and returns without calling super.okPressed,
				// so the dialog stays open with the date field focused. The alarm field already
				// holds the rejected value.
				if(c.getTime().before(Calendar.getInstance().getTime())) {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zła data",
							"Data dla przypomnienia powinna być większa od daty dzisiejszej!");
					fAlarm.setFocus();
					return;
				}
			} else {
				// With no date chosen, the alarm is cleared even if one was set before opening.
				setAlarm(null);
			}
		}
		
		super.okPressed();
	}

	private List<Offer> getOffers() {
		return offers;
	}

	public void setOffers(List<Offer> offers) {
		this.offers = offers;
	}

	public Date getAlarm() {
		return alarm;
	}

	public void setAlarm(Date alarm) {
		this.alarm = alarm;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * The reason is private to set; it is filled only from the comment field in okPressed.
	 */
	private void setReason(String reason) {
		this.reason = reason;
	}

	public Boolean getShowAlarmField() {
		return showAlarmField;
	}

	public void setShowAlarmField(Boolean showAlarmField) {
		this.showAlarmField = showAlarmField;
	}

	public Boolean getShowReasonField() {
		return showReasonField;
	}

	public void setShowReasonField(Boolean showReasonField) {
		this.showReasonField = showReasonField;
	}
}
