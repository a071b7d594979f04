/*
 * Runs as a startup progress task that loads the application's data before the workbench is used.
 * It asks the platform singleton for offer types, location levels, the default location's children
 * and streets, every dictionary, and the property and request headers, and it discards the
 * returned values. It then registers event listeners and records the edition, JRE and OS of this
 * session. Each step sets a task name before its calls and advances the monitor after them, so the
 * splash progress follows the order of the calls.
 */
package com.seldafen.agencja3000.core.standard;

import com.seldafen.agencja3000.core.standard.events.AdminMessageEventListener;
import com.seldafen.agencja3000.core.standard.events.AfterOfferTypeSelectionChanged;
import com.seldafen.agencja3000.core.standard.events.AgentAlarmEventListener;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IDictionaries;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.osgi.framework.Bundle;

public class AgencjaSplashStartup implements IRunnableWithProgress {

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		// Preload dictionaries and other data used by the application
		monitor.beginTask("Inicjalizacja aplikacji", 11 + IDictionaries.allDictionaries.length);

		monitor.setTaskName("Pobieranie typów nieruchomości");
		Platform5000UI.getDefault().getOfferTypes();
		monitor.worked(1);

		monitor.setTaskName("Synchronizacja lokalizacji");
		ILocationDAO dao = Platform5000UI.getDefault().getLocationDAO();
		dao.getLocationByType(LocationType.PROVINCE, dao.getRootLocation());
		dao.getLocationByType(LocationType.DISTRICT, dao.getRootLocation());
		dao.getLocationByType(LocationType.TOWN, dao.getRootLocation());
		monitor.worked(1);

		Location defLoc = Platform5000UI.getDefault().getDefalutLocation();
		// With no default location both lookups below are skipped, but the monitor still advances
		// once after the block.
		if (defLoc != null) {
			dao.getLocationByParent(Platform5000UI.getDefault().getDefalutLocation());
			if (defLoc.getParentLocality() != null) {
				monitor.setTaskName("Synchronizacja ulic w " + defLoc.getParentLocality());
				dao.getStreetByLocation(defLoc.getParentLocality());
			}
		}
		monitor.worked(1);

		monitor.setTaskName("Synchronizacja słowników");
		for (int i = 0; i < IDictionaries.allDictionaries.length; i++) {
			try {
				// A dictionary that throws PlatformDataException is skipped without advancing the
				// monitor, and loading continues with the next one.
				Platform5000UI.getDefault().getDictionaryManagerService().getDictionaryValues(IDictionaries.allDictionaries[i]);
				monitor.worked(1);
			} catch (PlatformDataException e) {
			}
		}

		monitor.setTaskName("Pobieranie ofert agencji");
		Platform5000UI.getDefault().getPropertyDAO().getHeaders();
		monitor.worked(1);

		monitor.setTaskName("Pobieranie listy poszukujących i kontrahentów agencji");
		Platform5000UI.getDefault().getRequestDAO().getHeaders();	
		monitor.worked(1);

		monitor.setTaskName("Obsługa zdarzeń");
		Platform5000UI.getDefault().addPlatformEventListener(new AfterOfferTypeSelectionChanged());
		
		// The agent alarm listener is added only when the current user may perform LIMIT_PREVIEW,
		// and admin messages are listened for only when the client is online.
		if (Platform5000UI.can(ActivityList.LIMIT_PREVIEW, null)) {		
			Platform5000UI.getDefault().addPlatformEventListener(new AgentAlarmEventListener());
		}
		
		if (!Platform5000UI.getDefault().isOffline()) {
			Platform5000UI.getDefault().addPlatformEventListener(new AdminMessageEventListener());
		}
		monitor.worked(1);
		
		monitor.setTaskName("Tworzenie sesji");
		String version;
		Bundle bundle;
		// Light is checked before Standard, so if both report installed the session is labelled
		// Light; anything else counts as Professional.
		if (Platform5000UI.getDefault().isLightInstalled()) {
			version = "Light";
			bundle = Platform.getBundle("com.seldafen.agencja3000.light");
		} else if (Platform5000UI.getDefault().isStandardInstalled()) {
			version = "Standard";
			bundle = Platform.getBundle("com.seldafen.agencja3000.standard");			
		} else {
			version = "Professional";
			bundle = Platform.getBundle("com.seldafen.agencja3000.pro");			
		}
		// When the edition bundle resolves, its Bundle-Version header value is put in front of the
		// edition name with a space between, as in "<Bundle-Version> Standard"; otherwise only the
		// edition name is stored.
		if (bundle != null && bundle.getHeaders() != null) {
			version = bundle.getHeaders().get("Bundle-Version") + " " + version;
		}
		Platform5000UI.getDefault().setLastUsedApplicationVersion(version);
		Platform5000UI.getDefault().setLastUsedJRE();
		Platform5000UI.getDefault().setLastUsedOS();
		monitor.worked(1);
		monitor.done();
	}
}
