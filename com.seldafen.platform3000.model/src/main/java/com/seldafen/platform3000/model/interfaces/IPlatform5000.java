/*
 * Central client object that reports connection state and session, hands out service objects by
 * interface and name, and acts as an event hub where listeners are added and removed and events
 * are published. The other getters expose the logged-in agency and agent, the offer types, remote
 * preferences, and the customer, request, property, location, currency, log, document and photo
 * services. Callers therefore reach all of that data through this one object.
 */
package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.events.PlatformEvent;

import java.util.List;

/**
 * Platforma danych programu: połączenie z serwerem (albo plik trybu awaryjnego), dostęp do
 * usług i rozsyłanie zdarzeń.
 */
public interface IPlatform5000 {

	public boolean isConnected();

	public String getSessionID();

	/**
	 * Zwraca obiekt usługi o podanym interfejsie i nazwie albo null.
	 */
	public Object getRemoteInterface(Class clazz, String context);

	public void addPlatformEventListener(IPlatformEventListener listener);

	public void removePlatformEventListener(IPlatformEventListener listener);

	public void publishEvent(PlatformEvent event);

	public Agency getAgencyData();

	public Agent getAgentData();

	public List<OfferType> getOfferTypes();

	public IRemotePreferenceStore getPreferenceStore();

	public ICustomerDAO getCustomerDAO();

	public IRequestDAO getRequestDAO();

	public IPropertiesDAO getPropertyDAO();

	public ILocationDAO getLocationDAO();

	public ICurrencyManager getCurrencyManagerService();

	public ILogManager getLog();

	public IRemoteDocumentManager getDocumentManager();

	public IRemotePropertyPhotoManager getPropertyPhotoManager();

	public IRemotePropertyDocumentManager getPropertyDocumentManager();
}
