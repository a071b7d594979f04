/*
 * Builds the per-column providers for a CrmEvent table as an Eclipse executable-extension factory.
 * The extension registry first calls setInitializationData, which takes the column id from the
 * configuration element's "id" attribute and throws a CoreException when it is null or empty. Each
 * later create call returns a new anonymous provider chosen by that id, and it returns null for an
 * unrecognised id. Each provider reads one value from a CrmEvent, with null checks on nested
 * objects, and some override the displayed text.
 */
package com.seldafen.platform3000.crm.core.list;

import com.seldafen.agencja3000.common.ui.list.RequestColumnLabelProvider;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.rcp.toolkit.table.BooleanColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.DateTimeColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.NumericColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.SecondaryNumberColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.Status;

public class CrmEventColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {
	/**
	 * Starts as "", so calling create before setInitializationData falls through every branch and
	 * returns null.
	 */
	private String columnName = ""; //$NON-NLS-1$

	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id"); //$NON-NLS-1$
		if(columnName == null || "".equals(columnName)) //$NON-NLS-1$
			throw new CoreException(new Status(Status.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The id is matched case-sensitively against a fixed chain of names, and a new provider
	 * instance is built on every call.
	 */
	@Override
	public Object create() throws CoreException {
		if("type".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.getType() != null ? item.getType().getName() : null;
				}
			};
		}else if("activity".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.getActivity() != null ? item.getActivity().getValue() : null;
				}
			};
		}else if("owner".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.getOwner() != null ? item.getOwner().toString() : null;
				}
			};
		}else if("date".equals(columnName)){ //$NON-NLS-1$
			return new DateTimeColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.getDate();
				}
			};
		}else if("done".equals(columnName)){ //$NON-NLS-1$
			return new BooleanColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.isDone();
				}
			};
		}else if("goalDesc".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					if(item.getGoalDesc() != null){
						// Only the first line is shown: "Call\r\nlater" splits to "Call\r" and
						// then becomes "Call". An empty description gives "".
						return item.getGoalDesc().split("\n")[0].replace("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					return null;
				}
			};
		}else if("result".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.getResult() != null ? item.getResult().getValue() : null;
				}
			};
		}else if("resultDesc".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					if(item.getResultDesc() != null){
						return item.getResultDesc().split("\n")[0].replace("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					// Returns an empty string for a missing description, while the goalDesc column
					// returns null.
					return ""; //$NON-NLS-1$
				}
			};
		}else if("price".equals(columnName)){ //$NON-NLS-1$
			// "zł" is passed as the column's unit, and the value is whatever
			// priceInDefaultCurrency returns for the event's price.
			return new NumericColumnProvider<CrmEvent>("zł") { //$NON-NLS-1$
				public Object getValue(CrmEvent item) {
					return RequestColumnLabelProvider.priceInDefaultCurrency(item.getPrice());
				}

				public String getDisplayText(CrmEvent object) {
					// Removes " PLN" from the text built by the superclass, so a value rendered as
					// "100 PLN" displays as "100".
					return super.getDisplayText(object).replace(" PLN", ""); //$NON-NLS-1$ //$NON-NLS-2$
				};
			};
		}else if("automaticEvent".equals(columnName)){ //$NON-NLS-1$
			return new BooleanColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.isAutomaticEvent();
				}
			};
		}else if("createdBy".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.getCreatedBy();
				}
			};
		}else if("createdDate".equals(columnName)){ //$NON-NLS-1$
			return new DateTimeColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.getCreatedDate();
				}
			};
		}else if("modifyBy".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.getModifyBy();
				}
			};
		}else if("modifyDate".equals(columnName)){ //$NON-NLS-1$
			return new DateTimeColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.getModifyDate();
				}
			};
		}else if("propertySecondaryId".equals(columnName)){ //$NON-NLS-1$
			return new SecondaryNumberColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					// A property id of 0 is treated as no linked property, so the secondary id is
					// hidden even when one is set.
					if(item.getPropertyId() != 0 && item.getPropertySecondaryId()!=null)
						return item.getPropertySecondaryId();
					else
						return null;
				}
			};
		}else if("propertyOwner".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					Customer c = item.getPropertyOwner();
					if(c!=null){
						// type 1: private person, otherwise a company
						if(c.getType()==1){
							Employe person = c.getMainEmploye();
							return person.getSurname()+" "+person.getName(); //$NON-NLS-1$
						}else{
							return c.getCompanyName()+(c.getNip()!=null?" NIP: "+c.getNip():""); //$NON-NLS-2$ //$NON-NLS-3$
						}
					}else{
						return null;
					}
				}
				
				@Override
				public String getDisplayText(CrmEvent item) {
					// The shown text comes from the owner's toString, not from the value built
					// above, so the displayed text and getValue can differ.
					return item.getPropertyOwner()!=null?item.getPropertyOwner().toString():""; //$NON-NLS-1$
				}
			};
		}else if("propertyTypeList".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					if(item.getPropertyId() != 0 && item.getPropertyTypeDescription()!=null)
						return item.getPropertyTypeDescription();
					else
						return null;
				}
			};
		}else if("propertyLocation".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					// Returns the location object itself as the value, while the display text
					// below uses its getDisplayName.
					if(item.getPropertyId() > 0)
						return item.getPropertyLocation();
					return null;
				}
				
				@Override
				public String getDisplayText(CrmEvent item) {
					if(item.getPropertyId() > 0 && item.getPropertyLocation() != null)
						return item.getPropertyLocation().getDisplayName();
					// Null is returned when there is no property (id not above 0) or no location.
					return null;
				}
			};
		}else if("propertyStreet".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					// Only a positive property id counts here, while the secondary-id and type
					// columns test for a nonzero id.
					if(item.getPropertyId() > 0 && item.getPropertyStreet()!=null)
						return item.getPropertyStreet().getName();
					return null;
				}
			};
		}else if("requestSecondaryId".equals(columnName)){ //$NON-NLS-1$
			return new SecondaryNumberColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					if(item.getRequestId() != 0 && item.getRequestSecondaryId()!=null)
						return item.getRequestSecondaryId();
					else
						return null;
				}
			};
		}else if("customerId".equals(columnName)){ //$NON-NLS-1$
			// The event's own customer takes precedence. The request owner is used only when there
			// is no customer and the request id is nonzero. The same lookup is repeated in the
			// customer surname, name and company columns, so any change must be made in all four.
			return new SecondaryNumberColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					Customer c = null;
					if(item.getCustomer()!= null){
						c = item.getCustomer();
					}else if(item.getRequestId() != 0 && item.getRequestOwner() != null){
						c = item.getRequestOwner();
					}
					return (c != null) ? c.getSecondaryId() : null;
				}
			};
		}else if("customerSurname".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					Customer c = null;
					if(item.getCustomer()!= null){
						c = item.getCustomer();
					}else if(item.getRequestId() != 0 && item.getRequestOwner() != null){
						c = item.getRequestOwner();
					}
					if(c!=null){
						  // The surname and name columns read the main employee for every customer
						  // type, including companies.
						  Employe person = c.getMainEmploye();
						  return person.getSurname();
					}else{
						return null;
					}
				}
			};
		}else if("customerName".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					Customer c = null;
					if(item.getCustomer()!= null){
						c = item.getCustomer();
					}else if(item.getRequestId() != 0 && item.getRequestOwner() != null){
						c = item.getRequestOwner();
					}
					if(c!=null){
						  Employe person = c.getMainEmploye();
						  return person.getName();
					}else{
						return null;
					}
				}
			};
		}else if("customerCompany".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					Customer c = null;
					if(item.getCustomer()!= null){
						c = item.getCustomer();
					}else if(item.getRequestId() != 0 && item.getRequestOwner() != null){
						c = item.getRequestOwner();
					}
					// The company name is shown only for customers whose type is not 1, so private
					// persons leave this column empty.
					if(c!=null && c.getType()!=1){
						return c.getCompanyName();
					}else{
						return null;
					}
				}
			};
		}else if("alarm".equals(columnName)){ //$NON-NLS-1$
			return new DateTimeColumnProvider<CrmEvent>() {
				public Object getValue(CrmEvent item) {
					return item.getAlarm();
				}
			};
		}else
			return null;
	}
}
