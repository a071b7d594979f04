/*
 * Builds table column providers for record locks as an Eclipse executable extension factory. The
 * registry passes the declaration's id to setInitializationData, which keeps it in columnName, and
 * create then returns the provider for that id, or null for an id it does not know. Each provider
 * reads one LockInfo property.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.LockInfo;
import com.seldafen.platform3000.rcp.toolkit.table.DateTimeColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.SecondaryNumberColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LockListColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {
	private String columnName = null;
	
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id"); 
		
		if (columnName != null && !"".equals(columnName)) {
			return;
		}
		// An absent or empty id fails the extension's creation with a CoreException.
		throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!"));
	}

	@Override
	public Object create() throws CoreException {
		if ("dataType".equals(columnName)) {
			return new ObjectColumnProvider<LockInfo>() {
				public Object getValue(LockInfo item) {
					return item.getDataType();
				}

				@Override
				public String getText(Object object) {
					LockInfo item = (LockInfo)object;
					
					// Only the three data type codes property, request and customer get a label;
					// any other code, null included, shows empty text, while getValue still
					// returns the raw code.
					if ("property".equals(item.getDataType())) {
						return "oferta";
					} if ("request".equals(item.getDataType())) {
						return "poszukuj\u0105cy";
					} if ("customer".equals(item.getDataType())) {
						return "kontrahent";
					}
					return "";
				}
			};
		} else
		if ("nr".equals(columnName)) {
			return new SecondaryNumberColumnProvider<LockInfo>() {
				public Object getValue(LockInfo item) {
					// The column shows the secondary id of the locked record.
					return item.getDataSecondaryId();
				}
			};
		} else
		if ("lockedBy".equals(columnName)) {
			return new ObjectColumnProvider<LockInfo>() {
				public Object getValue(LockInfo item) {
					return item.getLockedBy();
				}
			};
		} else
		if ("lockedDate".equals(columnName)) {
			return new DateTimeColumnProvider<LockInfo>() {
				public Object getValue(LockInfo item) {
					return item.getLockedDate();
				}
			};
		}
		return null;
	}
}
