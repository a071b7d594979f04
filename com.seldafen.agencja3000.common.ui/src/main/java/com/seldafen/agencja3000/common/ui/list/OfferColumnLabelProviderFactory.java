/*
 * Builds table column providers for offers as an Eclipse executable extension factory:
 * setInitializationData stores the declaration's id, and create returns the provider for it, or
 * null for an unknown id. Most providers pass one Offer property straight to the cell. A few
 * resolve it first: the source agency through the client's DAO, the offer source through
 * SourceList, the state icon through OfferStatePreferencesManager, and the customer's shown name
 * from the customer's type.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.agencja3000.common.ui.preferences.OfferStatePreferencesManager;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.BooleanColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.DateTimeColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.SecondaryNumberColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

public class OfferColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {
	/**
	 * Because this starts as an empty string rather than null, create matches no column until an
	 * id has been stored.
	 */
	private String columnName = "";
	
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id"); 
		
		// A null or empty id stops creation with a CoreException, so no provider is built for a
		// nameless column.
		if (columnName != null && !"".equals(columnName)) {
			return;
		}
		throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!"));
	}

	@Override
	public Object create() throws CoreException {
		if ("number".equals(columnName)) {
			// Three columns use the secondary-number provider: the offer's own secondary id, the
			// original secondary id and the oryginalId value.
			return new SecondaryNumberColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getSecondaryId();
				}
			};
		} else
		if ("originalNumber".equals(columnName)) {
			return new SecondaryNumberColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getOriginalSecondaryId();
				}
			};
		} else
		if ("oryginalId".equals(columnName)) {
			return new SecondaryNumberColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getOryginalId();
				}
			};
		} else
		if ("sourceAgency".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					// When there is a login, the agency is looked up by offer source and login; if
					// none is found, or there is no login, the cell falls back to the login
					// itself, which may be null.
					if (item.getSourceAgencyLogin() != null) {
						SourceAgency a = Platform5000UI.getDefault().getSourceAgencyDAO().getSourceAgency(item.getOfferSource(), item.getSourceAgencyLogin());
						if (a != null) {
							return a;
						}
					}
					return item.getSourceAgencyLogin();
				}
			};
		} else
		if ("offerSource".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				private Image ofertynet = null;
				private Image agencja3000 = null;
				private Image empty = null;
				{
					// createImage builds a new Image for each provider instance rather than
					// reusing the shared registry copy.
					ofertynet = Platform5000UI.getSharedImageDescriptor("images/ofertynet.png").createImage();
					agencja3000 = Platform5000UI.getSharedImageDescriptor("images/agencja3000.png").createImage();
					empty = Platform5000UI.getSharedImageDescriptor("images/empty.gif").createImage();
				}
				
				public Object getValue(Offer item) {
					// A source id known to SourceList is shown through its toString; otherwise the
					// raw id is shown, null included.
					if (item.getOfferSource() != null) {
						Source s = SourceList.getInstance().get(item.getOfferSource());
						if (s != null) {
							return s.toString();
						}
					}
					return item.getOfferSource();
				}

				@Override
				public Image getImage(Object element) {
					if (element instanceof Offer) {
						Offer offer = (Offer)element;
						// Only the two source ids written below have icons; any other source, a
						// null source or an element that is not an Offer gets the empty image.
						if (offer.getOfferSource() != null && "oferty.net".equals(offer.getOfferSource())) {
							return ofertynet;
						} else
						if (offer.getOfferSource() != null && "mls.agencja3000.com".equals(offer.getOfferSource())) {
							return agencja3000;
						}
					}
					return empty;
				}
			};
		} else
		if ("offerState".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				private Image empty = null;
				{
					empty = Platform5000UI.getSharedImageDescriptor("images/empty.gif").createImage();
				}
				public Object getValue(Offer object) {
					return object.getOfferState();
				}
				@Override
				public Image getImage(Object element) {
					if (element instanceof Offer) {
						Offer offer = (Offer)element;
						if (offer.getOfferState() != null) {
							// The icon is looked up by the state's id in the preference manager;
							// an offer without a state gets the empty image.
							return OfferStatePreferencesManager.getDefault().getImage(offer.getOfferState().getId());
						}
					}
					return empty;
				}
			};
		} else
		if ("offerTypeList".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getTypeDescription();
				}
			};
		} else
		if ("actualAgent".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getActualAgent();
				}
			};
		} else
		if ("createBy".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getCreateBy();
				}
			};
		} else
		if ("modifiedBy".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getModifiedBy();
				}
			};
		} else
		if ("createDate".equals(columnName)) {
			return new DateTimeColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getCreateDate();
				}
			};
		} else
		if ("modificationDate".equals(columnName)) {
			return new DateTimeColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getModificationDate();
				}
			};
		} else
		if ("updateDate".equals(columnName)) {
			return new DateTimeColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getUpdateDate();
				}
			};
		} else
		if ("offerArchive".equals(columnName)) {
			return new BooleanColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.isArchived();
				}
			};
		} else
		if ("archivedBy".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getArchivedBy();
				}
			};
		} else
		if ("customer".equals(columnName)) {
			return new ObjectColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					Customer c = item.getCustomer();
					// A customer of type 2 shows its company name; any other type shows its main
					// employee if one is set, and otherwise the cell is null, as it is for a
					// missing customer.
					if (c != null) {
						if (c.getType() == 2) {
							return c.getCompanyName();
						} else
						if (c.getMainEmploye() != null) {
							return c.getMainEmploye();
						}
					}
					return null;
				}
			};
		} else
		if ("archiveDate".equals(columnName)) {
			return new DateTimeColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getArchivedDate();
				}
			};
		} else
		if ("archiveAlarm".equals(columnName)) {
			return new DateTimeColumnProvider<Offer>() {
				public Object getValue(Offer item) {
					return item.getArchivedAlarm();
				}
			};
		}
		// Any id not matched above yields null.
		return null;
	}
}
