/*
 * Runs a scripted authorization check against a remote platform from main. run connects a session
 * with fixed credentials and looks up several remote DAO interfaces by interface class and service
 * name. It reads offer types 1 and 4 and request 299, then asks the session's login manager
 * whether REQUEST_DELETE is allowed on that request. If it is, the activity is repeated until the
 * login manager signals a limit with LimitExceedException.
 */
package com.seldafen.platform3000.client.test;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.LimitExceedException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.ILoginManager;
import com.seldafen.platform3000.model.interfaces.IOfferFilterDAO;
import com.seldafen.platform3000.model.interfaces.IOfferTypeDAO;
import com.seldafen.platform3000.model.interfaces.IPlatform5000;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;

public class AuthorizationTestClient {
		
	/**
	 * Platform instance; set by init and fetched again after a successful connect.
	 */
	private IPlatform5000 ctx;
		
	/**
	 * All work happens during construction: init obtains the platform, then run performs the whole
	 * check.
	 */
	public AuthorizationTestClient() {
		init();
		run();
	}
	
	protected void init() {
		ctx = Platform5000.getInstance();
	}
	
	protected void run() {
		try {
			if (Platform5000.getSession().connect(
					"http://203.0.113.44:8080/platform5000/",
					"asmith@platform.example;2",
					"password")) {
				
				ctx = Platform5000.getInstance();

				
				IOfferTypeDAO tdao = (IOfferTypeDAO)ctx.getRemoteInterface(IOfferTypeDAO.class, "offerTypeService");
				IOfferFilterDAO filterDao = (IOfferFilterDAO)ctx.getRemoteInterface(IOfferFilterDAO.class, "filterManagerService");
				IRequestDAO rdao = (IRequestDAO)ctx.getRemoteInterface(IRequestDAO.class, "requestManagerService");
				IPropertiesDAO propertiesDao = (IPropertiesDAO)ctx.getRemoteInterface(IPropertiesDAO.class, "propertiesManagerService");
				ILocationDAO locationDao = (ILocationDAO)ctx.getRemoteInterface(ILocationDAO.class, "locationManagerService");
				IDictionaryManager dictionaryManager = (IDictionaryManager)ctx.getRemoteInterface(IDictionaryManager.class, "dictionaryManagerService");				
				
				ILoginManager lm = Platform5000.getSession().getLoginManager();
				
				tdao.getByID(1);
				tdao.getByID(4);
				
				Request r = rdao.getById(299);
				// doActivity is attempted only when canActivity allows REQUEST_DELETE on request
				// 299.
				if (lm.canActivity(ActivityList.REQUEST_DELETE, r)) {
					// powtarzanie czynnosci az do przekroczenia limitu
					try {
						// No exit condition: the loop ends only when doActivity throws, and a
						// LimitExceedException is swallowed so the session is then disconnected.
						while (true) {
							lm.doActivity(ActivityList.REQUEST_DELETE, r);
						}						
					} catch (LimitExceedException e) {
					}
				}
				
				Platform5000.getSession().disconnect();

			}
		} catch (PlatformException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including when connect returns false or a PlatformException is
			// caught.
			Platform5000.getSession().disconnect();
		}
	}
	
	public static void main(String[] args) {
		new AuthorizationTestClient();
	}
	
}
