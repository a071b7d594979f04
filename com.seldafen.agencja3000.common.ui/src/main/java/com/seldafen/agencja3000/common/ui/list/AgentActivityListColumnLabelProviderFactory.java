/*
 * Builds table column label providers for agent activity rows, one provider per column id taken
 * from the plugin configuration. The extension registry calls setInitializationData first, which
 * stores and checks the id, then create, which compares the id against the known names and returns
 * a matching provider. The nameSurname and email columns get text-style ObjectColumnProvider
 * instances. Every other known id gets a NumericColumnProvider, and an unknown id yields null.
 * Each provider's getValue just reads one getter of the AgentActivity row.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.AgentActivity;
import com.seldafen.platform3000.rcp.toolkit.table.NumericColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AgentActivityListColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {

	/**
	 * Column id set by setInitializationData; create relies on it having run first, and while it
	 * is still null every comparison in create fails, so create returns null.
	 */
	private String columnName = null;

	/**
	 * Reads the "id" attribute of the contributing configuration element, so each column declared
	 * in the extension gets its own factory instance and id.
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id");
		// A missing or empty id fails the extension load with a CoreException instead of producing
		// a factory that would always return null.
		if (null == columnName || "".equals(columnName)) {
			throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!"));
		}
	}
	
	/**
	 * Chooses the provider with an if-else chain of string comparisons on columnName; the constant
	 * is the receiver, so a null id cannot throw here.
	 */
	public Object create() throws CoreException {
		if ("nameSurname".equals(columnName)) {
			// Free-text columns use ObjectColumnProvider, so the value is shown as an object
			// rather than treated as a number.
			return new ObjectColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getNameSurname();
				}
			};
		} else if ("email".equals(columnName)) {
			return new ObjectColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getEmail();
				}
			};
		} else if ("propertyCount".equals(columnName)) {
			// Counter columns use NumericColumnProvider; for example the id "propertyCount" yields
			// a provider whose getValue returns item.getPropertyCount() for each row.
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getPropertyCount();
				}
			};
		} else if ("propertyCreated".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getPropertyCreated();
				}
			};
		} else if ("propertyModified".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getPropertyModified();
				}
			};
		} else if ("requestCount".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getRequestCount();
				}
			};
		} else if ("requestCreated".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getRequestCreated();
				}
			};
		} else if ("requestModified".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getRequestModified();
				}
			};
		} else if ("eventCount".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getEventCount();
				}
			};
		} else if ("eventCompleted".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getEventCompleted();
				}
			};
		} else if ("eventIncomplete".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getEventIncomplete();
				}
			};
		} else if ("contact".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getContact();
				}
			};
		} else if ("meeting".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getMeeting();
				}
			};
		} else if ("presentation".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getPresentation();
				}
			};
		} else if ("automaticPresentation".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getAutomaticPresentation();
				}
			};
		} else if ("agreement".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getAgreement();
				}
			};
		} else if ("commercial".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getCommercial();
				}
			};
		} else if ("other".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getOther();
				}
			};
		} else if ("taskCount".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getTaskCount();
				}
			};
		} else if ("taskCompleted".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getTaskCompleted();
				}
			};
		} else if ("taskIncomplete".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getTaskIncomplete();
				}
			};
		}  else if ("orders".equals(columnName)) {
			return new NumericColumnProvider<AgentActivity>() {
				@Override
				public Object getValue(AgentActivity item) {
					return item.getOrders();
				}
			};
		}
		// Reached for any id not listed above, so a column declared in configuration without a
		// branch here gets no provider.
		return null;
	}
	
}
