/*
 * Builds a column provider for a table of Group objects: setInitializationData stores the id
 * attribute, and create returns a provider showing the group's name for the id "name", or null for
 * any other id.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Tworzy komorki z etykieta
 * 
 * 
 */
public class UserGroupListColumnLabelProviderFactory implements
		IExecutableExtension, IExecutableExtensionFactory {

	/**
	 * Starts as null, so calling create before initialisation matches nothing and returns null.
	 */
	private String columnName = null;

	/**
	 * Ustawia w polu nazwe kolumny
	 * 
	 */
	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id");
		if (columnName == null || "".equals(columnName)) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.seldafen.agencja3000.common.ui",
					"Brak identyfikatora kolumny!"));
		}
	}

	/**
	 * Tworzy Dostawce etykiet dla kolumny o odpowiednim id.
	 * 
	 */
	@Override
	public Object create() throws CoreException {
		if ("name".equals(columnName)) {
			return new ObjectColumnProvider<Group>() {

				@Override
				public Object getValue(Group item) {
					return item.getName();
				}

			};
		}
		return null;
	}

}
