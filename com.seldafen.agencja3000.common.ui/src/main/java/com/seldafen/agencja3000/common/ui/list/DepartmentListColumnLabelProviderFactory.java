/*
 * Supplies the column provider for one column of an agency department table, chosen by the "id"
 * attribute of the extension that declares it. The extension registry calls
 * setInitializationData() before create(). That call stores the id and rejects a missing or empty
 * one with a CoreException. create() then returns a provider whose getValue() reads the matching
 * department property, and an id it does not know makes create() return null.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DepartmentListColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {
	
	/**
	 * Set only by setInitializationData(); create() compares it against the fixed ids.
	 */
	private String columnName = null;
	
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		// A null or empty id aborts creation with a CoreException carrying an error status.
		this.columnName = config.getAttribute("id");
		if(this.columnName != null && !"".equals(this.columnName)) {
			return;
		} else {
			throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!"));
		}
	}

	@Override
	public Object create() throws CoreException {
		
		// Ids are compared exactly and case-sensitively, so "Name" matches nothing and falls
		// through to null.
		if("name".equals(columnName)) {
			
			return new ObjectColumnProvider<AgencyDepartment>() {
				@Override
				public Object getValue(AgencyDepartment item) {
					return item.getName();
				}
			};
			
		} else if("email".equals(columnName)) {
			
			return new ObjectColumnProvider<AgencyDepartment>() {
				@Override
				public Object getValue(AgencyDepartment item) {
					return item.getEmail();
				};
			};
			
		} else if("phones".equals(columnName)) {
			
			return new ObjectColumnProvider<AgencyDepartment>() {
				@Override
				public Object getValue(AgencyDepartment item) {
					return item.getPhones();
				};
			};
			
		} else if("fax".equals(columnName)) {
			
			return new ObjectColumnProvider<AgencyDepartment>() {
				@Override
				public Object getValue(AgencyDepartment item) {
					return item.getFax();
				};
			};
			
		} else if("postCode".equals(columnName)) {
			
			return new ObjectColumnProvider<AgencyDepartment>() {
				@Override
				public Object getValue(AgencyDepartment item) {
					return item.getPostCode();
				};
			};
			
		} else if("city".equals(columnName)) {
			
			return new ObjectColumnProvider<AgencyDepartment>() {
				@Override
				public Object getValue(AgencyDepartment item) {
					return item.getCity();
				};
			};
			
		} else if("street".equals(columnName)) {
			
			return new ObjectColumnProvider<AgencyDepartment>() {
				@Override
				public Object getValue(AgencyDepartment item) {
					return item.getStreet();
				};
			};
			
		} else if("locationNumber".equals(columnName)) {
			
			return new ObjectColumnProvider<AgencyDepartment>() {
				@Override
				public Object getValue(AgencyDepartment item) {
					return item.getLocationNumber();
				};
			};
			
		}
		
		// Reached for any id other than the eight above, so the caller receives null instead of a
		// provider.
		return null;
	}

}
