/*
 * Creates table column label providers for lists of deleted objects, chosen by the column id from
 * the extension's configuration. The framework first calls setInitializationData, which stores the
 * id or fails when it is missing. It then calls create, which returns a date-time provider for the
 * "deleteDate" column and null for any other id.
 */
package com.seldafen.agencja3000.core.standard.list;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.rcp.toolkit.table.DateTimeColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DeletedObjectsColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {

    /**
     * Holds the configured column id. It starts empty, so create returns null if it is called
     * before initialization.
     */
    private String columnName = "";

    public DeletedObjectsColumnLabelProviderFactory() {
    }

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        // The "id" attribute of the configuration element picks the column. A missing or empty id
        // stops the extension from loading with an error status.
        columnName = config.getAttribute("id");
        if ( (columnName == null) || "".equals(columnName) ) {
            throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.core.standard", "Brak identyfikatora kolumny!"));
        }
    }

    public Object create() throws CoreException {
        if ("deleteDate".equals(columnName)) {
            return new DateTimeColumnProvider<Object>() {
                @Override
                public Object getValue(Object item) {
                    // Reads the delete date from each of the three known model types. Any other
                    // item, including null, gives null, which leaves the cell without a date.
                    if (item instanceof Property) {
                        return ((Property)item).getDeleteDate();
                    } else
                    if (item instanceof Request) {
                        return ((Request)item).getDeleteDate();
                    } else
                    if (item instanceof Customer) {
                        return ((Customer)item).getDeleteDate();
                    } else {
                        return null;
                    }
                }
            };
        }
        // Any id other than "deleteDate" yields no provider.
        return null;
    }

}
