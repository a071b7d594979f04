/*
 * Lists the CRM events tied to the offer (Property) open in the surrounding editor, as one tab of
 * that editor. bindColumns registers columns for the event, its request and its customer, then
 * hands over to the superclass. getFilter limits the list to events whose propertyId matches the
 * edited Property, and addEventAction starts an EventCreateAction already tied to that Property.
 * setCurrentEvent first lets the superclass take the new selection, then sets which "open" menu
 * items are enabled. The filter, new events and the columns' context all rely on getProperty, so
 * the editor must hold a Property object.
 */
package com.seldafen.platform3000.crm.core.views.tabs;

import com.seldafen.platform3000.crm.core.actions.EventCreateAction;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.CrmEventType;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

/**
 * Zakładka z listą zdarzeń powiązanych bezpośrednio z ofertą.
 * 
 */

public class PropertyEventTabPart extends EventMainTabPart {
	
	public PropertyEventTabPart() {
		super("com.seldafen.agencja3000.property.event.list");
	}

	@Override
	protected void bindColumns() {
		// getText gives the formatted date and time, while getValue keeps the raw Date, so the
		// shown text and the column's value differ.
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>(
				"Data zdarzenia", SWT.NONE) {

			@Override
			public String getText(CrmEvent item) {
				// A missing date shows as an empty string, not a formatting error.
				return item.getDate() != null ? DatePreference.getDefault()
						.getDateAndTime(item.getDate(),
								DatePreference.TIME_HHMM) : "";
			}

			@Override
			public Object getValue(CrmEvent item) {
				return item.getDate();
			}
		});
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Agent",
				SWT.NONE) {

			@Override
			public Object getValue(CrmEvent item) {
				return item.getOwner() != null ? item.getOwner().toString()
						: "";
			}
		});
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Zakończone",
				SWT.NONE) {

			@Override
			public Object getValue(CrmEvent item) {
				// The done flag is turned into the words "tak" or "nie" rather than a boolean
				// value.
				return item.isDone() ? "tak" : "nie";
			}
		});
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Typ",
				SWT.NONE) {

			@Override
			public Object getValue(CrmEvent item) {
				return item.getType() != null ? item.getType().getName() : "";
			}
		});
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Czynność",
				SWT.NONE) {

			@Override
			public Object getValue(CrmEvent item) {
				return item.getActivity() != null ? item.getActivity()
						.getValue() : "";
			}
		});
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Poszukujący",
				SWT.RIGHT) {

			@Override
			public Object getValue(CrmEvent item) {
				// A value appears only when the event has a request (nonzero id) and that request
				// has a secondary id. Numeric ids come back as Integer and others as the raw text:
				// "42" gives Integer 42, while "R-42" makes the parse fail and stays a String.
				if (item.getRequestId() != 0
						&& item.getRequestSecondaryId() != null) {
					try {
						return new Integer(item.getRequestSecondaryId());
					} catch (NumberFormatException e) {
						return item.getRequestSecondaryId();
					}
				}
				return null;
			}
		});
		getViewer().bindColumn(
				new ObjectDataBinding<CrmEvent>("Numer kontrahenta",
						SWT.RIGHT) {

					@Override
					public Object getValue(CrmEvent item) {
						// Picks the event's own customer first and falls back to the request owner
						// only when a request is set. The same lookup is repeated in the surname,
						// first-name and company columns below, so a change here must be made in
						// all four.
						Customer c = null;
						if (item.getCustomer() != null) {
							c = item.getCustomer();
						} else {
							if (item.getRequestId() != 0
									&& item.getRequestOwner() != null) {
								c = item.getRequestOwner();
							}
						}
						return c != null ? c.getSecondaryId() : null;
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<CrmEvent>("Nazwisko kontrahenta",
						SWT.NONE) {

					@Override
					public Object getValue(CrmEvent item) {
						Customer c = null;
						if (item.getCustomer() != null) {
							c = item.getCustomer();
						} else {
							if (item.getRequestId() != 0
									&& item.getRequestOwner() != null) {
								c = item.getRequestOwner();
							}
						}
						if (c != null) {
							// The surname is taken from the customer's main Employe.
							Employe person = c.getMainEmploye();
							return person.getSurname();
						}
						return "";
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<CrmEvent>("Imię kontrahenta",
						SWT.NONE) {

					@Override
					public Object getValue(CrmEvent item) {
						Customer c = null;
						if (item.getCustomer() != null) {
							c = item.getCustomer();
						} else {
							if (item.getRequestId() != 0
									&& item.getRequestOwner() != null) {
								c = item.getRequestOwner();
							}
						}
						if (c != null) {
							Employe person = c.getMainEmploye();
							return person.getName();
						}
						return "";
					}
				});
		getViewer().bindColumn(
				new ObjectDataBinding<CrmEvent>("Firma",
						SWT.NONE) {

					@Override
					public Object getValue(CrmEvent item) {
						Customer c = null;
						if (item.getCustomer() != null) {
							c = item.getCustomer();
						} else {
							if (item.getRequestId() != 0
									&& item.getRequestOwner() != null) {
								c = item.getRequestOwner();
							}
						}
						// Company name is returned for any customer whose type is not 1; type 1
						// and a missing customer both give an empty string.
						if (c != null && c.getType() != 1) {
							return c.getCompanyName();
						}
						return "";
					}
				});
		// The superclass's own columns are bound only after all the ones above.
		super.bindColumns();
	}

	public Property getProperty(){
		// The cast requires the editor's object to be a Property; any other object throws
		// ClassCastException.
		return (Property) getEditor().getObject(Platform5000UI.getDefaultLocale());
	}

	@Override
	public Filter getFilter() {
		// One Filter is reused, but its criterion is set again on every call, so it always follows
		// the current Property id.
		if( filter==null )
			filter = new Filter();
		filter.set(Criteria.eq("propertyId", getProperty().getId()));
		filter.setAcceptNull(false);
		return filter;
	}
	
	@Override
	public void addEventAction(CrmEventType crmEventType) {
		// The action takes a list, so the single edited offer is wrapped in a one-element list.
		List<Property> properties = new ArrayList<Property>();
		properties.add(getProperty());
		
		EventCreateAction add = new EventCreateAction();
		add.setTabView(this);
		
		// When no type is given, the action keeps whatever event type it already has.
		if( crmEventType != null )
			add.setCrmEventType(crmEventType);
		
		add.setProperties(properties);
		// run is called only after the tab view, type and properties are set, so the action sees
		// all of them.
		add.run();
	}

	@Override
	public void setCurrentEvent(CrmEvent currentEvent) {
		super.setCurrentEvent(currentEvent);
		// Opening the offer stays disabled, because every listed event already belongs to the
		// offer being edited.
		if( openPropertyMenuItem != null ) openPropertyMenuItem.setEnabled(false);
		// Request and customer items are enabled only for a selected event that has a nonzero
		// request id or a non-null customer.
		if( openRequestMenuItem != null ) openRequestMenuItem.setEnabled(currentEvent!=null && currentEvent.getRequestId() != 0 );
		if( openCustomerMenuItem != null ) openCustomerMenuItem.setEnabled(currentEvent!=null && currentEvent.getCustomer() != null);
	}

	@Override
	public void dispose() {
		
	}
}
