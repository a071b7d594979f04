/*
 * Builds table column providers for activity log rows as an Eclipse executable extension factory
 * that is set up through setInitializationData before create. Each row is a map of strings, and
 * each column reads the map entry whose key equals its own id, so a row without that key shows
 * null. An unknown id makes create return null.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.rcp.toolkit.table.DateTimeColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LogActivityListColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {
	private String columnName = null;
	
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id"); 
		
		// A null or empty id stops creation with a CoreException rather than leaving create with
		// no column to match.
		if (columnName != null && !"".equals(columnName)) {
			return;
		}
		throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!"));
	}

	@Override
	public Object create() throws CoreException {
		if ("time".equals(columnName)) {
			// Only this column uses the date-time provider; its value is the raw string stored
			// under the time key.
			return new DateTimeColumnProvider<Map<String, String>>() {
				public Object getValue(Map<String, String> item) {
					return item.get("time");
				}
			};
		} else
		if ("agent".equals(columnName)) {
			return new ObjectColumnProvider<Map<String, String>>() {
				public Object getValue(Map<String, String> item) {
					return item.get("agent");
				}
			};
		} else
		if ("activity".equals(columnName)) {
			return new ObjectColumnProvider<Map<String, String>>() {
				public Object getValue(Map<String, String> item) {
					return item.get("activity");
				}
			};
		} else
		if ("object".equals(columnName)) {
			return new ObjectColumnProvider<Map<String, String>>() {
				public Object getValue(Map<String, String> item) {
					return item.get("object");
				}
			};
		}
		return null;
	}
}
