/*
 * Builds the column providers for the investment list, one anonymous provider per supported column
 * id. The Eclipse extension registry first passes the configuration to setInitializationData, then
 * calls create(). The oryginalId and name columns show plain investment fields. The source column
 * resolves the stored source key through SourceList and adds an icon for one particular source.
 */
package com.seldafen.agencja3000.core.pro.list;

import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.SecondaryNumberColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

public class InvestmentColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {

	private String	columnName	= "";

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {

		// The id attribute from the extension definition selects the column; a missing or empty id
		// raises a CoreException.
		columnName = config.getAttribute("id");
		if (columnName == null || "".equals(columnName)) {
			throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.core.pro", "Brak identyfikatora kolumny!"));
		}
	}

	@Override
	public Object create() throws CoreException {

		// Each supported id gets its own provider class; any unknown id results in null.
		if ("oryginalId".equals(columnName)) {
			return new SecondaryNumberColumnProvider<Investment>() {

				@Override
				public Object getValue(Investment item) {
					return item.getOryginalId();
				}
			};
		} else if ("source".equals(columnName)) {
			return new ObjectColumnProvider<Investment>() {
				private Image	ofertynet	= null;
				private Image	empty		= null;
				{
					// All provider instances share images that are created once.
					ofertynet = Platform5000UI.getSharedImage("images/ofertynet.png");
					empty = Platform5000UI.getSharedImage("images/empty.gif");
				}

				@Override
				public Object getValue(Investment item) {
					if (item.getSource() != null) {
						// The stored source is a key into SourceList: a known entry is shown by
						// its toString, and an unknown key falls back to the raw source value.
						Source s = SourceList.getInstance().get(item.getSource());
						if (s != null) {
							return s.toString();
						}
					}
					return item.getSource();
				}

				@Override
				public Image getImage(Object element) {
					// getImage receives an untyped element, so a non-Investment row, or one with
					// any other source, gets the blank image instead of the special icon.
					if (element instanceof Investment) {
						Investment investment = (Investment) element;
						if (investment.getSource() != null && "oferty.net".equals(investment.getSource())) {
							return ofertynet;
						}
					}
					return empty;
				}

			};
		} else if ("name".equals(columnName)) {
			return new ObjectColumnProvider<Investment>() {

				@Override
				public Object getValue(Investment item) {
					return item.getName();
				}
			};
		}
		return null;
	}

}
