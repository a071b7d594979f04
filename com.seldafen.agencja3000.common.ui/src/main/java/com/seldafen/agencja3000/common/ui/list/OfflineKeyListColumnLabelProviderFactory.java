/*
 * Builds table column providers for offline key rows, where each row is a Map.Entry from a Date to
 * a key string: the date column shows the entry's key through a date provider, and the key column
 * shows its value. As in the other factories, setInitializationData must store a non-empty id
 * before create, and an unknown id gives null.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.rcp.toolkit.table.DateColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import java.util.Date;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class OfflineKeyListColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {
	private String columnName = null;
	
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id"); 
		
		if (columnName != null && !"".equals(columnName)) {
			// A null or empty id raises a CoreException from setInitializationData.
			return;
		}
		throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!"));
	}

	@Override
	public Object create() throws CoreException {
		if ("date".equals(columnName)) {
			return new DateColumnProvider<Map.Entry<Date, String>>() {
				public Object getValue(Map.Entry<Date, String> entry) {
					return entry.getKey();
				}
			};
		} else
		if ("key".equals(columnName)) {
			return new ObjectColumnProvider<Map.Entry<Date, String>>() {
				public Object getValue(Map.Entry<Date, String> entry) {
					return entry.getValue();
				}
			};
		}
		return null;
	}
}
