/*
 * Lists, as a table tab, the events of the customer open in the surrounding editor. bindColumns
 * first adds customer-oriented columns and then lets the parent class add its own. Those columns
 * cover date, agent, done state, property and request data, and the counterparty's name or
 * company. getFilter restricts the list to events whose customer equals getCustomer(), and
 * addEventAction starts event creation preset with that customer. setCurrentEvent enables the
 * open-property and open-request menu items only when the selected event links to a property or a
 * request.
 */
package com.seldafen.platform3000.crm.core.views.tabs;

import com.seldafen.platform3000.crm.core.actions.EventCreateAction;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.CrmEventType;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;

import org.eclipse.swt.SWT;

public class CustomerEventTabPart extends EventMainTabPart {

	public CustomerEventTabPart() {
		super("com.seldafen.agencja3000.customer.event.list");
	}


	@Override
	protected void bindColumns() {
		
		// getValue returns the raw Date while getText shows it with hours and minutes; a missing
		// date shows as an empty string.
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Data zdarzenia", SWT.NONE) {
			
			@Override
			public String getText(CrmEvent t) {
				
				return t.getDate() != null ? 
						DatePreference.getDefault().getDateAndTime(t.getDate(), DatePreference.TIME_HHMM)
						: "";
			}
			
			@Override
			public Object getValue(CrmEvent t) {
				return t.getDate();
			}
		});
		
		

		
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Agent", SWT.NONE) {
			
			@Override
			public Object getValue(CrmEvent t) {
				return t.getOwner() != null ? t.getOwner().toString() : "";
			}
		});
		
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Zakończone", SWT.NONE) {
			
			@Override
			public Object getValue(CrmEvent t) {
				return t.isDone() ? "tak" : "nie";
			}
		});
		
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Typ", SWT.NONE) {

			@Override
			public Object getValue(CrmEvent t) {
				return t.getType() != null ? t.getType().getName() : "";
			}
		});
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Czynność", SWT.NONE) {

			@Override
			public Object getValue(CrmEvent t) {
				return t.getActivity() != null ?
						t.getActivity().getValue() : "";
			}
		});

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Oferta", SWT.RIGHT) {
			
			@Override
			public Object getValue(CrmEvent t) {
				// A numeric secondary id is returned as an Integer (for example "1024" gives
				// 1024), while a non-numeric one such as "A-7" is returned as the string itself;
				// an event with no linked property gives null.
				if (t.getPropertyId() != 0 && t.getPropertySecondaryId() != null) {
					try {
						return new Integer(t.getPropertySecondaryId());
					} catch (NumberFormatException e) {
						return t.getPropertySecondaryId();
					}
				} else {
					return null;
				}
			}
		});
		
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Typ oferty", SWT.NONE) {

			@Override
			public Object getValue(CrmEvent t) {
				return t.getPropertyId() != 0 && t.getPropertyTypeDescription() != null ? 
						t.getPropertyTypeDescription() : "";
			}
		});

		
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Lokalizacja oferty", SWT.NONE) {

			@Override
			public Object getValue(CrmEvent t) {
				// This column tests propertyId > 0 rather than != 0; when there is no property or
				// no location, the text is " - ".
				return t.getPropertyId() > 0 ? t.getPropertyLocation() : null;
			}
			
			@Override
			public String getText(CrmEvent t) {
				return t.getPropertyId() > 0 && t.getPropertyLocation() != null ? 
						t.getPropertyLocation().getDisplayName() : " - ";
			}
		});
		
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Ulica", SWT.NONE) {

			@Override
			public Object getValue(CrmEvent t) {
				return t.getPropertyId() > 0 && t.getPropertyStreet() != null 
						? t.getPropertyStreet().getName() : "";
			}
		});
		
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Właściciel oferty", SWT.NONE) {

			@Override
			public Object getValue(CrmEvent t) {
				// getValue builds "surname name" for type 1, or the company name plus an optional
				// NIP suffix for other types, for example company "K" with NIP "123" gives "K NIP:
				// 123"; getText uses only the owner's toString.
				Customer c = t.getPropertyOwner();
				if (c != null) {
					// type 1: private person, shown by surname and name
					if (c.getType() == 1) {
						Employe person = c.getMainEmploye();
						return person.getSurname()+" "+person.getName();
					} else {
						return c.getCompanyName() + (c.getNip() != null ? " NIP: "+c.getNip() : "");
					}
				} else {
					return "";
				}
			}
			
			@Override
			public String getText(CrmEvent t) {
				return t.getPropertyOwner() != null ? t.getPropertyOwner().toString() : "";
			}
		});

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Poszukujący", SWT.RIGHT) {
			
			@Override
			public Object getValue(CrmEvent t) {
				// The request's secondary id is parsed the same way as in the property column: an
				// Integer when numeric, otherwise the string, and null when no request is linked.
				if (t.getRequestId() != 0 && t.getRequestSecondaryId() != null) {
					try {
						return new Integer(t.getRequestSecondaryId());
					} catch (NumberFormatException e) {
						return t.getRequestSecondaryId();
					}
				} else {
					return null;
				}
			}
		});
		
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Nazwisko kontrahenta", SWT.NONE) {

			@Override
			public Object getValue(CrmEvent t) {
				// The counterparty is the event's customer, otherwise the request owner when a
				// request is linked; the first-name and company columns repeat the same choice.
				Customer c = null;
				
				if (t.getCustomer() != null) {
					c = t.getCustomer();
				} else if (t.getRequestId() != 0 && t.getRequestOwner() != null){
					c = t.getRequestOwner();
				} 
				if (c != null) {
					Employe person = c.getMainEmploye();
					return person.getSurname();
				} else {
					return "";
				}
				
			}
		});

		
		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Imię kontrahenta", SWT.NONE) {

			@Override
			public Object getValue(CrmEvent t) {
				Customer c = null;
				
				if (t.getCustomer() != null) {
					c = t.getCustomer();
				} else if (t.getRequestId() != 0 && t.getRequestOwner() != null){
					c = t.getRequestOwner();
				} 
				if (c != null) {
					Employe person = c.getMainEmploye();
					return person.getName();
				} else {
					return "";
				}
				
			}
		});

		getViewer().bindColumn(new ObjectDataBinding<CrmEvent>("Firma", SWT.NONE) {

			@Override
			public Object getValue(CrmEvent t) {
				Customer c = null;
				
				if (t.getCustomer() != null) {
					c = t.getCustomer();
				} else if (t.getRequestId() != 0 && t.getRequestOwner() != null){
					c = t.getRequestOwner();
				} 
				// Type 1 customers get an empty company cell, matching the private-person branch
				// of the property owner column.
				if (c != null && c.getType() != 1) {
					return c.getCompanyName();
				} else {
					return "";
				}
				
			}
		});

		
		// The parent's bindings run only after all the bindings above.
		super.bindColumns();
	}	
	

	public Customer getCustomer() {
		// The editor's object, looked up with the default locale, is cast to Customer, so this tab
		// expects an editor that holds a Customer.
		return (Customer) getEditor().getObject(Platform5000UI.getDefaultLocale());
	}	

	@Override
	public Filter getFilter() {
		// The filter is created once and kept in the inherited field; each call re-sets the
		// customer criterion so that it follows the current editor object, and null values are not
		// accepted.
		if (filter == null) {
			filter = new Filter();
		}
		filter.set(Criteria.eq("customer", getCustomer()));
		filter.setAcceptNull(false);
		return filter;
	}
	
	
	@Override
	public void addEventAction(CrmEventType crmEventType) {
		EventCreateAction add = new EventCreateAction();
		add.setTabView(this);
		// A null type leaves the action's type untouched, whereas the customer is always preset
		// and the action runs straight away.
		if (crmEventType != null) {
			add.setCrmEventType(crmEventType);
		}
		add.setCustomer(getCustomer());
		add.run();
	}	
	

	@Override
	public void setCurrentEvent(CrmEvent event) {
		super.setCurrentEvent(event);
		// Each menu item is null-checked; the property and request items are enabled only when the
		// selected event has a non-zero id for them, and the open-customer item is always disabled
		// in this tab.
		if (openPropertyMenuItem != null) {
			openPropertyMenuItem.setEnabled(event != null && event.getPropertyId() != 0);
		}
		if (openRequestMenuItem != null) {
			openRequestMenuItem.setEnabled(event != null && event.getRequestId() != 0);
		}		if (openCustomerMenuItem != null) {
			openCustomerMenuItem.setEnabled(false);
		}
		
	}

	@Override
	public void dispose() {
	}	
}
