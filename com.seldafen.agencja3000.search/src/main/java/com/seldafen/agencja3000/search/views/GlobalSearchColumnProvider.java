/*
 * Builds the table column providers for the global search list, choosing one by the "id" attribute
 * of the extension's configuration element. The platform first calls setInitializationData, which
 * stores that id. It then calls create, which returns an anonymous ObjectColumnProvider for one of
 * three known ids and null for any other. The "number" column shows an offer's identifier, while
 * "imported" and "sourceAgency" sort each offer into local, imported from the offer bank or still
 * remote in the bank, and draw a matching shared icon.
 */
package com.seldafen.agencja3000.search.views;

import com.seldafen.platform3000.model.ImportedProperty;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class GlobalSearchColumnProvider implements IExecutableExtension, IExecutableExtensionFactory {

	/**
	 * Starts empty, so create returns null if it runs before setInitializationData; afterwards
	 * holds the id that selects the column in create.
	 */
	private String columnName = "";

	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		// A missing or empty id throws CoreException, so the problem surfaces at initialization
		// rather than as a null provider from create.
		columnName = config.getAttribute("id");
		if (columnName == null || "".equals(columnName)) {
			throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.search", "Brak identyfikatora kolumny!"));
		}
	}

	public Object create() throws CoreException {
		if ("number".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				
				public Object getValue(Offer item) {
					// The original id is used only when the offer has both a source object and
					// that id; every other offer shows its secondary id.
					if (item.getSourceObject() != null && item.getOryginalId() != null)
						return item.getOryginalId();
					else
						return item.getSecondaryId();
				}
			};
		} else if ("imported".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				Image imageLocal = null;
				Image imageImported = null;
				Image imageBank = null;
				Image imageEmpty = null;
				{
					// The images are fetched once per provider instance in this initializer, not
					// on each call to getImage.
					imageLocal = Platform5000UI.getSharedImage("images/db.png");
					imageImported = Platform5000UI.getSharedImage("images/db_go.png");
					imageBank = Platform5000UI.getSharedImage("images/browser.png");
					imageEmpty = Platform5000UI.getSharedImage("images/empty.gif");
				}
				
				public Object getValue(Offer item) {
					// Yields a one-letter code that getImage maps to an icon: "I" for a bank offer
					// already imported, "R" for a bank property not imported, "L" for a local
					// offer.
					if (item instanceof ImportedProperty) {
						if (item != null && OfferBank.getInstance().isImported((Property)item)) {
							return "I";
						} else {
							return "R";
						}
					} else {
						// typ zrodla 2 = oferta importowana
						if (item.getSourceObject() != null && item.getSourceObject().getType() == Source.TYPE_OFFER_BANK)
							return "I";
						else
							return "L";
					}
				}
				
				// The cell text is empty, so the column shows only the icon chosen from the letter
				// code.
				public String getDisplayText(Offer item) {
					return "";
				}
				
				@Override
				public Image getImage(Object element) {
					// Non-Offer elements fall through to the empty image, so this method returns
					// imageEmpty instead of null for them.
					if (element instanceof Offer) {
						String value = (String)getValue((Offer)element);
						if ("R".equals(value))
							return imageBank;
						else if ("L".equals(value))
							return imageLocal;
						else if ("I".equals(value))
							return imageImported;
					}
					return imageEmpty;
				}
			};
		} else if ("sourceAgency".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				Image imageLocal = null;
				Image imageImported = null;
				Image imageBank = null;
				Image imageEmpty = null;
				Color gray = null;
				{
					imageLocal = Platform5000UI.getSharedImage("images/db.png");
					imageImported = Platform5000UI.getSharedImage("images/db_go.png");
					imageBank = Platform5000UI.getSharedImage("images/browser.png");
					imageEmpty = Platform5000UI.getSharedImage("images/empty.gif");
					gray = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
				}
				// For bank offers, the agency name is looked up through the source-agency DAO by
				// offer source and login. If the login is null or no agency is found, the raw
				// login is returned, which may itself be null. Local offers show a fixed
				// placeholder label.
				public Object getValue(Offer item) {
					if (item.getSourceObject() != null && item.getSourceObject().getType() == Source.TYPE_OFFER_BANK) {
						if (item.getSourceAgencyLogin() != null) {
							SourceAgency agency = Platform5000UI.getDefault().getSourceAgencyDAO().getSourceAgency(item.getOfferSource(), item.getSourceAgencyLogin());
							if (agency != null)
								return agency.getName();
						}
						return item.getSourceAgencyLogin();
					} else {
						return "<lokalna>";
					}
				}
				
				@Override
				public Color getForeground(Object item) {
					// Local offers are drawn in the system gray, while bank offers keep the
					// default foreground from the superclass.
					if (((Offer)item).getSourceObject() != null && ((Offer)item).getSourceObject().getType() == Source.TYPE_OFFER_BANK)
						return super.getForeground(item);
					else
						return gray;
				}
				
				@Override
				public Image getImage(Object item) {
					// ImportedProperty instances get the imported or bank icon depending on
					// OfferBank.isImported. Other offers are judged only by their source type.
					if (item instanceof Offer) {
						if (item instanceof ImportedProperty) {
							if (item != null && OfferBank.getInstance().isImported((Property)item)) {
								return imageImported;
							} else {
								return imageBank;
							}
						} else {
							if (((Offer)item).getSourceObject() != null && ((Offer)item).getSourceObject().getType() == Source.TYPE_OFFER_BANK)
								return imageImported;
							else
								return imageLocal;
						}
					} else {
						return imageEmpty;
					}
				}
			};
		} else
			return null;
	}
}
