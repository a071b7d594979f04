/*
 * Polls the server for pending events on its own thread and hands them to
 * Platform5000.publishEvent. After an initial 20 s wait it fetches a batch every 10 s and
 * publishes the events in order, skipping any domain-object event that repeats an earlier one in
 * the same batch (same class, type and id). Remote access failures are logged and polling goes on;
 * stop() or an interrupt ends the loop.
 */
package com.seldafen.platform3000.client;

import com.seldafen.platform3000.model.events.CrmEventEvent;
import com.seldafen.platform3000.model.events.CrmTaskEvent;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.DomainObjectEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PrintTemplateEvent;
import com.seldafen.platform3000.model.events.PropertyEvent;
import com.seldafen.platform3000.model.events.RequestEvent;
import com.seldafen.platform3000.model.interfaces.IRemoteEventManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.RemoteAccessException;

/**
 * Klasa reprezentuje zdalny menedzer zdarzen.
 * 
 */
public class RemoteEventManager implements Runnable {
    
	protected static final Log log = LogFactory.getLog(RemoteEventManager.class);
	
	/**
	 * Despite the name, true means keep polling; stop() sets it to false. It is volatile so the
	 * change made from another thread is seen.
	 */
	private volatile boolean stop = true;
    
	private IRemoteEventManager eventManager;
	
	
	public IRemoteEventManager getEventManager() {
		// If getRemoteInterface returns null, for example when not connected, the field stays null
		// and the lookup is tried again on the next pass.
		if (eventManager == null) {
			log.debug("Pobranie zdalnego interfejsu do zarządzania");
			eventManager = (IRemoteEventManager)Platform5000.getInstance()
				.getRemoteInterface(IRemoteEventManager.class, "remoteEventManagerService");
		}
		return eventManager;
	}
	

	/**
	 * Kanał do pobierania gotowych zdalnych zdarzeń. Powtarzające się w jednej
	 * porcji zdarzenia obiektów domenowych są pomijane, pozostałe są
	 * publikowane w platformie.
	 */
	public void run() {
		//Odczekaj przed pierwszym odczytem i ustaw interwał odświeżania zdarzeń
		int interval;
		try {
			// An interrupt during this first wait makes run return without polling.
			Thread.sleep(20000);
			interval = 10000;
		} catch (InterruptedException e1) {
            return;
		}		
		
		while (stop) {
			log.debug("Odczytanie zdalnych zdarzeń co " + interval/1000 + "s ");
			try {
				if (getEventManager() != null) {
					List<PlatformEvent> platformEventList = getEventManager().getRemoteEvents();
					// A fresh list is made for each batch, so duplicates are only suppressed
					// within one batch. The overridden contains matches on class, getType() and
					// the subclass's id. E.g. two PropertyEvents with the same type and propertyId
					// 7 leave the second one unpublished. Other DomainObjectEvent subclasses never
					// match, so all of them are published.
					List<DomainObjectEvent> processedList = new ArrayList<DomainObjectEvent>() {
						private static final long serialVersionUID = -6800799481849604037L;
						@Override
						public boolean contains(Object obj) {
							if (!(obj instanceof DomainObjectEvent)) {
								return super.contains(obj);
							} else {
								DomainObjectEvent e = (DomainObjectEvent) obj;
								for (DomainObjectEvent event : this) {
									if (e != null
											&& event.getClass().equals(e.getClass())
											&& event.getType() == e.getType()) {
										
										if (e instanceof PropertyEvent
												&& ((PropertyEvent) e).getPropertyId() == ((PropertyEvent) event).getPropertyId()) {
											return true;
										} else if (e instanceof RequestEvent
												&& ((RequestEvent) e).getRequestId() == ((RequestEvent) event).getRequestId()) {
											return true;
										} else if (e instanceof CustomerEvent
												&& ((CustomerEvent) e).getCustomerId() == ((CustomerEvent) event).getCustomerId()) {
											return true;
										} else if (e instanceof PrintTemplateEvent
												&& ((PrintTemplateEvent) e).getTemplateId() == ((PrintTemplateEvent) event).getTemplateId()) {
											return true;
										} else if (e instanceof CrmTaskEvent
												&& ((CrmTaskEvent) e).getTaskId() == ((CrmTaskEvent) event).getTaskId()) {
											return true;
										} else if (e instanceof CrmEventEvent
												&& ((CrmEventEvent) e).getEventId() == ((CrmEventEvent) event).getEventId()) {
											return true;
										}
									}
								}
									
								return false;
							}
						}
					};
					for (final PlatformEvent e : platformEventList) {
						// Events that are not DomainObjectEvents are always published.
						if (e instanceof DomainObjectEvent) {
							if (processedList.contains(e)) {
								continue;
							} else {
								processedList.add((DomainObjectEvent) e);
							}
						}
						log.debug("Obsługa zdarzenia " + e);
						Platform5000.getInstance().publishEvent(e);
					}
				}
			} catch (RemoteAccessException ex) {
				log.warn("Nie połączony z serwerem!");
			}
				
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				// An interrupt, such as the one from disconnect, ends polling.
				break;
			}
		} 
	}
	
	
	public void stop() {
		stop = false;
	}
}
