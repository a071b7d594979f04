/*
 * Supplies the column provider for one column of an export-account table, chosen by the "id"
 * attribute of its extension, which setInitializationData() stores and requires to be non-empty.
 * create() wraps the matching account property in a provider of the right kind. Text values get
 * plain object columns, the active flag gets a boolean provider and the expiration date gets a
 * date provider. An unknown id yields null.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.rcp.toolkit.table.BooleanColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.DateColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ExportAccountListColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {
	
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
		
		if("destinationType".equals(columnName)) {
			
			return new ObjectColumnProvider<ExportAccount>() {
				@Override
				public Object getValue(ExportAccount item) {
					return item.getDestinationTypeName();
				}
			};
			
		} else if("destination".equals(columnName)) {
			
			return new ObjectColumnProvider<ExportAccount>() {
				@Override
				public Object getValue(ExportAccount item) {
					return item.getDestination();
				};
			};
			
			
		} else if("login".equals(columnName)) {
			
			return new ObjectColumnProvider<ExportAccount>() {
				@Override
				public Object getValue(ExportAccount item) {
					return item.getLogin();
				};
			};
			
			
		} else if("active".equals(columnName)) {
			
			// The boolean from isActive() is boxed into the Object that getValue() returns.
			return new BooleanColumnProvider<ExportAccount>() {
				@Override
				public Object getValue(ExportAccount item) {
					return item.isActive();
				};
			};
			
			
		} else if("expirationDate".equals(columnName)) {
			
			return new DateColumnProvider<ExportAccount>() {
				@Override
				public Object getValue(ExportAccount item) {
					return item.getExpirationDate();
				};
			};
			
		}
		
		// Any id outside the five above returns null.
		return null;
	}

}
