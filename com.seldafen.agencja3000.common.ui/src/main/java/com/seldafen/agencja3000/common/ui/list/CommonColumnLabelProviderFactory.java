/*
 * Supplies a single "name" column provider for a list that mixes customers, properties and
 * requests. After setInitializationData stores the id, create returns the provider only for "name"
 * and null otherwise. The provider loads its icons once when it is built, then for each row picks
 * an icon by the row's runtime type and builds the label text, adding the location display name
 * for properties.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

public class CommonColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {

	/**
	 * Starts as an empty string, which matches no branch in create, so create returns null until
	 * the id is set.
	 */
	private String columnName = "";

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id");
		if (null == columnName || "".equals(columnName)) {
			throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!"));
		}
	}
	
	public Object create() throws CoreException {
		if ("name".equals(columnName)) {
			return new ObjectColumnProvider<Object>() {
				
				// Icons are created once per provider instance in the initializer below and
				// returned on each getImage call.
				private Image user = null;
				private Image offer = null;
				private Image request = null;
				private Image empty= null;
				
				{
					user = Platform5000UI.getSharedImageDescriptor("images/customer.png").createImage();
					offer = Platform5000UI.getSharedImageDescriptor("images/house.png").createImage();
					request = Platform5000UI.getSharedImageDescriptor("images/request.png").createImage();
					empty = Platform5000UI.getSharedImageDescriptor("images/request.png").createImage();
				}
				
				@Override
				public Object getValue(Object item) {
					// Property rows append the location display name; for a property whose
					// toString is "X" and whose location display name is "Y", the label is "X, Y".
					if (item instanceof Property) {
						Property p = (Property) item;
						return p + ", " +p.getLocation().getDisplayName();
					}
					// All other row types are shown with their own toString.
					return item.toString();
				}
				@Override
				public Image getImage(Object item) {
					// Type checks run in order, Customer then Property then Request, and any other
					// type gets the fallback image.
					if (item instanceof Customer) {
						return user;
					}
					if (item instanceof Property) {
						return offer;
					}
					if (item instanceof Request) {
						return request;
					}
					return empty;
				}
			};
		}
		// Only the "name" id is handled by this factory.
		return null;
	}
	
}
