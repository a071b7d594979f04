/*
 * Lists the CRM events tied to the request open in the surrounding editor, as one tab of that
 * editor. bindColumns adds columns for the event, the linked offer (number, type, location,
 * street, owner) and the customer, then hands over to the superclass. getFilter limits the list to
 * events whose requestId matches the edited Request, and addEventAction starts an
 * EventCreateAction tied to that Request. setCurrentEvent lets the superclass take the selection
 * first, then enables the "open" menu items that make sense for it. getRequest requires the
 * editor's object to be a Request.
 */
package com.seldafen.platform3000.crm.core.views.tabs;

import com.seldafen.platform3000.crm.core.actions.EventCreateAction;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.CrmEventType;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;

import org.eclipse.swt.SWT;

public class RequestEventTabPart extends EventMainTabPart {
	
	public RequestEventTabPart() {
		super("com.seldafen.agencja3000.request.event.list");
	}

	@Override
	protected void bindColumns() {
		// getText shows the date with hours and minutes, while getValue keeps the raw Date; a null
		// date shows as an empty string.
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>(
				"Data zdarzenia", SWT.NONE) {

			@Override
			public String getText(CrmEvent item) {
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
				// The done flag is shown as the words "tak" or "nie".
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
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Oferta",
				SWT.RIGHT) {

			@Override
			public Object getValue(CrmEvent item) {
				// Only events with a nonzero property id and a secondary id fill this column.
				// Numeric ids are returned as Integer, so "17" becomes 17, while text like "P-17"
				// fails to parse and is returned unchanged.
				if (item.getPropertyId() != 0
						&& item.getPropertySecondaryId() != null) {
					try {
						return new Integer(item.getPropertySecondaryId());
					} catch (NumberFormatException e) {
						return item.getPropertySecondaryId();
					}
				}
				return null;
			}
		});
		getViewer().bindColumn(
				new ObjectDataBinding<CrmEvent>("Typ oferty",
						SWT.NONE) {

					@Override
					public Object getValue(CrmEvent item) {
						// The type description is shown only when the event has an offer;
						// otherwise the cell is an empty string.
						if (item.getPropertyId() != 0
								&& item.getPropertyTypeDescription() != null) {
							return item.getPropertyTypeDescription();
						}
						return "";
					}
				});
		
		getViewer().bindColumn(
				new ObjectDataBinding<CrmEvent>("Lokalizacja oferty",
						SWT.NONE) {

					@Override
					public Object getValue(CrmEvent item) {
						// Here the offer is required to have a positive id, unlike the nonzero
						// tests in the other columns. getValue returns the location object itself,
						// while getText shows its display name, or " - " when there is no offer or
						// no location.
						if (item.getPropertyId() > 0) {
							return item.getPropertyLocation();
						}
						return null;
					}
					
					public String getText(CrmEvent item) {
						if (item.getPropertyId() > 0 && item.getPropertyLocation() != null) {
							return item.getPropertyLocation().getDisplayName();
						}
						return " - ";
					}
				});

		
		getViewer().bindColumn(
				new ObjectDataBinding<CrmEvent>("Ulica",
						SWT.NONE) {
					
					@Override
					public Object getValue(CrmEvent item) {
						// Only the street's name is shown; a missing offer or street gives an
						// empty string.
						if (item.getPropertyId() > 0 && item.getPropertyStreet() != null) {
							return item.getPropertyStreet().getName();
						}
						return "";
					}
				});

		getViewer().bindColumn(
				new ObjectDataBinding<CrmEvent>("Właściciel oferty",
						SWT.NONE) {

					@Override
					public Object getValue(CrmEvent item) {
						// For owner type 1 the value is "surname name" of the main Employe; any
						// other type gives the company name, plus " NIP: " and the number when one
						// is set. For example, company "Alfa" with NIP "123" gives "Alfa NIP:
						// 123".
						Customer c = item.getPropertyOwner();
						if (c != null) {
							if (c.getType() == 1) {
								Employe person = c.getMainEmploye();
								return person.getSurname() + " "
										+ person.getName();
							} else {
								return c
										.getCompanyName()
										+ (c.getNip() != null ? " NIP: "
												+ c.getNip() : "");
							}
						}
						return "";
					}

					@Override
					public String getText(CrmEvent item) {
						// The shown text comes from the owner's toString, so it can differ from
						// the value built in getValue above.
						return item.getPropertyOwner() != null ? item
								.getPropertyOwner().toString() : "";
					}

				});
		getViewer().bindColumn(
				new ObjectDataBinding<CrmEvent>("Numer kontrahenta",
						SWT.RIGHT) {

					@Override
					public Object getValue(CrmEvent item) {
						// Uses the event's customer first and falls back to the request owner only
						// when a request id is set. The same lookup is repeated in the three
						// columns below.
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
							Employe person = c.getMainEmploye();
							// The surname comes from the customer's main Employe.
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
						// Company name is returned for any customer type other than 1; otherwise
						// the cell is empty.
						if (c != null && c.getType() != 1) {
							return c.getCompanyName();
						}
						return "";
					}
				});
		// The superclass's columns are bound after the ones above.
		super.bindColumns();
	}

	public Request getRequest(){
		// The cast throws ClassCastException if the editor's object is not a Request.
		return (Request) getEditor().getObject(Platform5000UI.getDefaultLocale());
	}
	
	@Override
	public Filter getFilter() {
		if( filter==null )
			filter = new Filter();
		// The shared Filter is created once, but its criterion is set on every call, so it always
		// follows the current Request id.
		filter.set(Criteria.eq("requestId", getRequest().getId()));
		filter.setAcceptNull(false);
		return filter;
	}
	
	@Override
	public void addEventAction(CrmEventType crmEventType) {
		EventCreateAction add = new EventCreateAction();
		add.setTabView(this);
		
		// A null type leaves the action's existing event type in place.
		if( crmEventType != null )
			add.setCrmEventType(crmEventType);
		
		// The request is set before run, so the new event is created already linked to it.
		add.setRequest(getRequest());
		add.run();
	}
	
	@Override
	public void setCurrentEvent(CrmEvent currentEvent) {
		super.setCurrentEvent(currentEvent);
		// Opening the offer is enabled only when the selected event has a nonzero property id.
		// Opening the request is always disabled, since the events listed all belong to the
		// request being edited.
		if( openPropertyMenuItem != null ) openPropertyMenuItem.setEnabled(currentEvent!=null && currentEvent.getPropertyId() != 0 );
		if( openRequestMenuItem != null ) openRequestMenuItem.setEnabled(false);
		if( openCustomerMenuItem != null ) openCustomerMenuItem.setEnabled(currentEvent!=null && currentEvent.getCustomer() != null);
	}

	@Override
	public void dispose() {
		
	}
}
