/*
 * Despite the class name, this is a factory: it returns a customer-table column provider chosen by
 * the column id read from configuration. setInitializationData stores and checks the id, then
 * create picks a provider in an if-else chain and returns null for an unknown id. Several columns
 * read from the customer's main employee and fall back when there is none. Name and surname fall
 * back to a placeholder string, while pesel and mobile fall back to null. The other columns read
 * the Customer directly.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.rcp.toolkit.table.DateTimeColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.SecondaryNumberColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CustomerColumnLabelProvider implements IExecutableExtension, IExecutableExtensionFactory {

	/**
	 * Column id from the extension's "id" attribute; create matches nothing while it is null.
	 */
	private String columnName = null;

	/**
	 * A missing or empty id stops the extension from loading with a CoreException.
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id");
		if (null == columnName || "".equals(columnName)) {
			throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!"));
		}
	}
	
	public Object create() throws CoreException {
		if ("number".equals(columnName)) {
			// The number column shows the customer's secondary id through
			// SecondaryNumberColumnProvider, not its primary id.
			return new SecondaryNumberColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					return item.getSecondaryId();
				}
			};
		} else if ("type".equals(columnName)) {
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					// Type code 1 and type code 2 map to their own labels, and any other code
					// gives an empty string.
					if (item.getType() == 1) return "Indywidualny";
					else if (item.getType() == 2) return "Firma";
					return "";
				}
			};
		} else if ("name".equals(columnName)) {
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					// Name and surname show the placeholder "<brak>" when the customer has no main
					// employee, so the cell is never empty for them.
					return item.getMainEmploye() != null ? item.getMainEmploye().getName() : "<brak>";
				}
			};
		} else if ("surname".equals(columnName)) {
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					return item.getMainEmploye() != null ? item.getMainEmploye().getSurname() : "<brak>";
				}
			};
		} else if ("pesel".equals(columnName)) {
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					// Unlike name and surname, pesel and mobile give null when there is no main
					// employee.
					return item.getMainEmploye() != null ? item.getMainEmploye().getPesel() : null;
				}
			};
		} else if ("email".equals(columnName)) {
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					// Email and phone come from the customer record itself, not from the main
					// employee.
					return item.getEmail();
				}
			};
		} else if ("phone".equals(columnName)) {
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					return item.getPhone();
				}
			};
		} else if ("mobile".equals(columnName)) {
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					return item.getMainEmploye() != null ? item.getMainEmploye().getMobile() : null;
				}
			};
		} else if ("company".equals(columnName)) {
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					return item.getCompanyName();
				}
			};
		} else if ("nip".equals(columnName)) {
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					return item.getNip();
				}
			};
		} else if ("createBy".equals(columnName)) {
			// The configured id "createBy" maps to getCreatedBy; the id string must stay exactly
			// as written in configuration.
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					return item.getCreatedBy();
				}
			};
		} else if ("createDate".equals(columnName)) {
			// Creation and modification dates use DateTimeColumnProvider, so both date and time
			// are shown.
			return new DateTimeColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					return item.getCreateDate();
				}
			};
		} else if ("modifiedBy".equals(columnName)) {
			return new ObjectColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					return item.getModifiedBy();
				}
			};
		} else if ("modificationDate".equals(columnName)) {
			return new DateTimeColumnProvider<Customer>() {
				@Override
				public Object getValue(Customer item) {
					return item.getModifyDate();
				}
			};
		}
		// Any id without a branch above gets no provider.
		return null;
	}
	
}
