/*
 * Shows a read-only summary of one CrmEvent inside a form section and keeps that summary current.
 * The constructor registers platformEventListener with the event DAO. When an update arrives for
 * the shown event's id, the stored event is replaced and the preview is rebuilt on the UI thread;
 * a delete for that id only calls cleanUp. createPreview stores the event and lays out three
 * two-column panels, and createLabel builds most of their rows by reading a named field through
 * FieldManager and formatting it. The listener is removed from the DAO when a parent composite
 * passed to createPreview is disposed.
 */
package com.seldafen.platform3000.crm.core.views.preview;

import com.seldafen.agencja3000.common.ui.views.preview.AbstractPreview;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.CrmEventDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Section;

public class SimpleEventPreview extends AbstractPreview implements IPreview<CrmEvent>  {

	private CrmEvent event;
	
	public SimpleEventPreview() {
		super();
		
		// Field initializers run right after super(), so platformEventListener is already built
		// here even though it is declared below the constructor.
		CrmEventDAO dao = (CrmEventDAO)Platform5000UI.getDefault().getCrmEventDAO();
		dao.addPlatformEventListener(platformEventListener);
	}

	private PlatformEventListener platformEventListener = new PlatformEventListener() {

		@Override
		public void onInsert(Object object) {
		}

		@Override
		public void onUpdate(Object object) {
			// The incoming object is cast to CrmEvent, so the DAO must pass events to this
			// listener; updates for any other id are ignored.
			if (event != null && event.getId() == ((CrmEvent)object).getId()) {
				event = (CrmEvent) object;
				// SWT widgets may only be touched on the UI thread, so the rebuild is queued with
				// asyncExec; run reads the event field, which by then holds the updated object.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						cleanUp();
						createPreview(event, getParent());
					}
				});
			}
		}

		@Override
		public void onDelete(int id) {
			if (event != null && event.getId() == id) {
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						cleanUp();
					}
				});
			}
		}
		
	};
	
	@Override
	public String getTitle(CrmEvent item) {
		// item must be non-null; its date goes through the one-argument DatePreference formatter
		// after a fixed prefix.
		return "Zdarzenie z dnia " + 
			DatePreference.getDefault().getDateAndTime(item.getDate());
	}

	@Override
	public void preloadData(CrmEvent item) {
	}

	@Override
	public void createPreview(CrmEvent item, Composite parent) {
		if (item == null) {
			return;
		}
		if (parent == null || parent.isDisposed()) {
			return;
		}
		// A dispose listener is added only when the parent changes, so a rebuild into the same
		// parent (as onUpdate does) adds no second listener; disposing that parent unregisters
		// platformEventListener from the DAO.
		if (parent != getParent()) {
			parent.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					CrmEventDAO dao = (CrmEventDAO)Platform5000UI.getDefault().getCrmEventDAO();
					dao.removePlatformEventListener(platformEventListener);
				}
			});
		}
		setParent(parent);
		getToolkit().adapt(parent);
		
		
		parent.setLayout(new GridLayout(3, false));

		// Stored before the rows are built so that the listener can match later updates and
		// deletes against this event's id.
		this.event = item;

		
		
		Section section = getToolkit().createFormSection(parent, getTitle(item), 
				6, false, false);
		
		Composite client = (Composite) section.getClient();
		
		Composite subClient = new Composite(client, SWT.NONE);
		subClient.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(true, false).create());
		subClient.setLayout(new GridLayout(2, false));

		createLabel(subClient, event, "propertySecondaryId");
		
		// The property type, location and street rows appear only when a property is linked
		// (non-zero id); a null location or street passes null as the row value.
		if (event.getPropertyId() != 0) {
			basicLabel(subClient, "Typ oferty", event.getPropertyTypeDescription(), SWT.WRAP);
			basicLabel(subClient, "Lokalizacja oferty", 
					event.getPropertyLocation() != null ? event.getPropertyLocation().getDisplayName() : null, SWT.WRAP);
			basicLabel(subClient, "Ulica", 
					event.getPropertyStreet() != null ? event.getPropertyStreet().getName() : null, SWT.WRAP);
		}
		
		createLabel(subClient, event, "propertyOwner");
		createLabel(subClient, event, "requestSecondaryId");
		
		// The counterparty comes from the event's customer, otherwise from the request owner when
		// a request is linked; with neither, no counterparty row is shown.
		if (event.getCustomer() != null) {
			basicLabel(subClient, "Kontrahent", event.getCustomer().toString(), SWT.WRAP);
		} else if (event.getRequestId() != 0 && event.getRequestOwner() != null){
			basicLabel(subClient, "Kontrahent", event.getRequestOwner().toString(), SWT.WRAP);
		}
		createLabel(subClient, event, "type");
		createLabel(subClient, event, "activity");
		
		subClient = new Composite(client, SWT.NONE);
		subClient.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(true, false).create());
		subClient.setLayout(new GridLayout(2, false));

		createLabel(subClient, event, "owner");
		createLabel(subClient, event, "date");
		createLabel(subClient, event, "alarm");
		
		createLabel(subClient, event, "done");
		createLabel(subClient, event, "goalDesc");
		createLabel(subClient, event, "result");
		createLabel(subClient, event, "resultDesc");
		createLabel(subClient, event, "price");

		subClient = new Composite(client, SWT.NONE);
		subClient.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).grab(true, false).create());
		subClient.setLayout(new GridLayout(2, false));

		createLabel(subClient, event, "createdBy");
		createLabel(subClient, event, "createdDate");
		
		createLabel(subClient, event, "modifyBy");
		createLabel(subClient, event, "modifyDate");
		
		
		reflow();
	}

	public void createLabel(Composite client, Object item, String fieldName) {
		if (client == null || item == null || fieldName == null) {
			return;
		}
		
		FieldManager fm = FieldManager.getInstance(CrmEvent.class);
		try {
			Field f = fm.getField(fieldName);
			// A field whose text is null or empty produces no row at all, and this check runs
			// before any type-specific formatting.
			if (f.getText(item) == null || "".equals(f.getText(item))) {
				return;
			}
			String t = null;
			switch (f.getType()) {
			case Field.BOOLEAN:
				if ( ((Boolean)f.getValue(item)).booleanValue()) {
					t = "tak";
				} else {
					t = "nie";
				}
				break;

			case Field.DATE:
				// Creation and modification dates use the one-argument formatter; other dates,
				// such as the event date or the alarm, use the TIME_HHMM pattern.
				if (fieldName.equals("createdDate") || fieldName.equals("modifyDate")) {
					t = DatePreference.getDefault().getDateAndTime((Date)f.getValue(item)); 
				} else {
					t = DatePreference.getDefault().getDateAndTime((Date)f.getValue(item), DatePreference.TIME_HHMM); 
				}
				break;
				
			default:
				t = f.getText(item);
				break;
			}
			if (t == null || "".equals(t)) {
				return;
			}
			basicLabel(client, f.getLabel(), t, SWT.WRAP);
		} catch (FieldException e) {
			e.printStackTrace();
		}
	
	}
}
