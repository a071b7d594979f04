/*
 * Builds the extra property-list column providers for this module, selected by the column id read
 * in setInitializationData before create() is called. The document column shows the property's
 * document count with an icon, and leaves the cell blank when there are no documents. The
 * department column is typed on Offer. It shows the department of the offer's owner, falling back
 * to its creator, and sorts rows by that value's text.
 */
package com.seldafen.agencja3000.core.pro.list;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

public class ProPropertyColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {

	private String	columnName	= "";

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		// A null or empty id attribute is rejected at initialisation so that create() always has a
		// column id to match.
		columnName = config.getAttribute("id");
		if (columnName == null || "".equals(columnName)) {
			throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.core.pro", "Brak identyfikatora kolumny!"));
		}
	}

	@Override
	public Object create() throws CoreException {

		// Only document and department are handled; other ids make create() return null.
		if ("document".equals(columnName)) {
			return new ObjectColumnProvider<Property>() {
				private Image	documents	= null;

				private Image	empty		= null;
				{
					documents = Platform5000UI.getSharedImage("images/documents.png");
					empty = Platform5000UI.getSharedImage("images/empty.gif");
				}

				@Override
				public Object getValue(Property object) {
					// The raw count, possibly null, is returned as the value, while getDisplayText
					// decides what is actually written in the cell.
					return object.getDocumentCount();
				}

				@Override
				public String getDisplayText(Property object) {
					Integer count = object.getDocumentCount();
					// Null and zero both display as an empty cell; a count of 3 displays as "3".
					return count != null && count > 0 ? count + "" : "";
				}

				@Override
				public Image getImage(Object element) {
					if (element instanceof Property) {
						Integer count = ((Property) element).getDocumentCount();
						// Same threshold as the text, so the documents icon appears only next to a
						// visible count.
						if (count != null && count > 0) {
							return documents;
						}
					}
					return empty;
				}
			};
		} else if ("department".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				@Override
				public Object getValue(Offer offer) {
					// The owner's department takes priority; the creator is used only when no
					// owner is set.
					Agent agent = offer.getOwner();
					if (agent == null) {
						agent = offer.getCreateBy();
					}
					if (agent != null && agent.getAgencyDepartment() != null) {
						return agent.getAgencyDepartment();
					}
					// An empty string instead of null keeps the string concatenation in compare
					// from producing "null".
					return "";
				}

				@Override
				public int compare(Offer first, Offer second) {
					// Concatenating with "" turns the department into its toString, so rows sort
					// by that text, and offers without a department ("") sort before any non-empty
					// name.
					String f = getValue(first) + "";
					String s = getValue(second) + "";
					return f.compareTo(s);
				}
			};
		}
		return null;
	}

}
