/*
 * Acts as the client's single entry point to a remote server: one shared instance holds the server
 * URL, the credentials and one Basic-auth request executor, and builds Spring HttpInvoker proxies
 * for named services under "rmi/". Credentials set through setLogin and setPassword go to the
 * executor if it already exists; otherwise they are copied into it when it is first created. Every
 * proxy from getRemoteInterface reuses that executor, so all calls share its HTTP client and its
 * JSESSIONID cookie. Only the ILoginManager proxy can be obtained until the connected flag is set.
 * connect starts a background RemoteEventManager thread whose polled events come back through
 * publishEvent to the registered listeners, and disconnect stops it.
 */
package com.seldafen.platform3000.client;

import com.seldafen.platform3000.client.webdav.RemoteDocumentManager;
import com.seldafen.platform3000.client.webdav.RemotePropertyDocumentManager;
import com.seldafen.platform3000.client.webdav.RemotePropertyPhotoManager;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.ILogManager;
import com.seldafen.platform3000.model.interfaces.ILoginManager;
import com.seldafen.platform3000.model.interfaces.IOfferTypeDAO;
import com.seldafen.platform3000.model.interfaces.IPingService;
import com.seldafen.platform3000.model.interfaces.IPlatform5000;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IRemotePreferenceStore;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * Klasa reprezentuje zdalny model oprogramowania. Jako klasa singleton
 * posiada metode getInstance() udostepniajaca obiekt tej klasy. Posiada
 * metody do pobierania zdalnych obiektow DAO.
 * 
 */
public final class Platform5000 implements IPlatform5000 {

    protected static final Log log = LogFactory.getLog(Platform5000.class);

    public static final String WEBDAV_DOCUMENTS_DIR = "dav/documents/";
    
    //Instancja obiektu
    private static Platform5000 self = null;
    
    /**
     * Created lazily by getSession; getAgencyData and getAgentData read this field directly and
     * return null until getSession has run at least once.
     */
    private static ClientSession session = null;
    
    /**
     * Must end with "/" because service and document URLs are built by plain concatenation, e.g.
     * getUrl() + "rmi/" + context.
     */
    private String serverurl = "http://localhost:8080/platform5000/";
    
    private String agencylogin = "";

    private String login = "";
    
    private String password = "";
    
	/**
	 * Shared by every proxy made in getRemoteInterface; getSessionCookie reads cookies from its
	 * HTTP client state.
	 */
	private BasicAuthenticationInvokerRequestExecutor requestExecutor;
    
    /**
     * Set by connect or setConnected; getRemoteInterface refuses every interface except
     * ILoginManager while it is false, and a failed ping in isConnected(true) clears it.
     */
    private boolean connected;
    
    /**
     * Replaced together with the thread in connect once the old thread has left the NEW state.
     */
    private RemoteEventManager eventManager = new RemoteEventManager();
    
    /**
     * A Thread can be started only once, so connect builds a new one for each later connection.
     */
    private Thread eventManagerThread = new Thread(eventManager);
    
    /**
     * add and remove lock this list, while publishEvent locks the Platform5000 instance and
     * iterates over an array copy.
     */
    private List<IPlatformEventListener> listeners = new ArrayList<IPlatformEventListener>();
    
    //Cache obiektow
    private List<OfferType> offerTypeCache = null;

    /**
     * Created lazily by getDocumentManager unless setDocumentManager supplies one first.
     */
    private RemoteDocumentManager remoteDocumentManager;
    
    /**
     * Path part of the server URL, assigned only in setUrl and used by getDocumentUrl.
     */
    private String basepath;
    
    private IRemotePropertyPhotoManager propertyPhotoManager;
    private IRemotePropertyDocumentManager propertyDocumentManager;

    
    /**
     * Konstruktor bezparametrowy
     */
    protected Platform5000() {
    	// The thread created again in connect gets the same name.
    	eventManagerThread.setName("revents");
    }
    
    
    /**
     * Metoda implementuje wzorzec singleton.
     * 
     * @return Obiekt implementujacy zdalny model opragramowania.
     */
    public static Platform5000 getInstance(){
        // Creates the instance on the first call; every later call returns that same object.
        if (self == null) {
        	log.debug("Platform5000 - utworzenie instancji obiektu.");
        	self = new Platform5000();
        }
        return self;
    }
    
    
    public static ClientSession getSession() {
    	// The session is created on first request and then reused.
    	if (session == null) {
    		log.debug("Platform5000 - utworzenie nowej sesji.");
    		session = new ClientSession();
    	}
    	return session;
    }
    

    public String getUrl() {
        return serverurl;
    }
    
    
    public void setUrl(String url) {
        this.serverurl = url;
        try {
			this.basepath = new URI(url).getPath();
		} catch (URISyntaxException e) {
			this.basepath = "/platform5000/";
		}
    }
    
    /**
     * Ustawia nazwę użytkownika
     * 
     * @param login Login
     */
    protected void setLogin(final String login) {
        this.login = login;
        //Ustaw login w wykonawcy w przypadku gdy istnieje
        if (this.requestExecutor != null) {
            this.requestExecutor.setUsername(login);
        }
    }
    
    
    /**
     * Ustawia nazwę agencji, dla której jest zalogowany użytkownik
     * 
     * @param agencyLogin Nazwa agencji
     */
    protected void setAgencyLogin(final String agencyLogin) {
    	this.agencylogin = agencyLogin;
    }
    
    
    /**
     * Zwraca nazwę agencji
     * 
     * @return Nazwa agencji
     */
    public String getAgencyLogin() {
    	return this.agencylogin;
    }
    
    
    /**
     * Ustawia hasło użytkownika
     *
     * @param password Podane przez użytkownika hasło
     */
    protected void setPassword(final String password) {
        this.password = password;
        //Ustaw hasło w wykonawcy w przypadku gdy istnieje
        if (this.requestExecutor != null) {
            // As with the login, existing proxies pick up the new password through the shared
            // executor.
            this.requestExecutor.setPassword(password);
        }
    }
    
    
    /**
     * Pobiera wykonawcę żądań HttpInvoker-a. W przypadku, gdy ten jeszcze nie istniej
     * zostanie utworzony. W ten sposób otrzymujemy jedne obiekt wykonawcy w ramach
     * całego modelu.
     * 
     * @return Wykonawca żądań HttpInvoker
     */
    protected BasicAuthenticationInvokerRequestExecutor getHttpRequestExecutor() {
        // The current login and password are copied in at creation; later changes reach it only
        // through setLogin and setPassword.
        if (requestExecutor == null) {
        	log.debug("Utworzenie obiektu HttpRequestExecutor-a ");
        	this.requestExecutor = new BasicAuthenticationInvokerRequestExecutor();
        	this.requestExecutor.setUsername(this.login);
            this.requestExecutor.setPassword(this.password);
        }
        return this.requestExecutor;
    }
    
    public Cookie getSessionCookie() {
    	// If there is no HTTP client, or no cookie named JSESSIONID, a warning is logged and null
    	// is returned.
    	if (this.getHttpRequestExecutor().getHttpClient() != null) {
	    	Cookie[] cookies = this.getHttpRequestExecutor().getHttpClient().getState().getCookies(); 
	    	for (Cookie cookie : cookies) {
	    		if (cookie.getName().equals("JSESSIONID")) {
	    			return cookie;
	    		}
	    	}
    	}
		log.warn("Session cookie is null");
    	return null;
    }
    
    
    public String getSessionID() {
    	// Calls getSessionCookie twice, so the cookie list is scanned twice when a cookie is
    	// found.
    	return (getSessionCookie() != null ? getSessionCookie().getValue() : null);
    }
    
    
    /**
     * Pobiera interfejs zdalnego modelu.
     * 
     * @param clazz Klasa / interfejs
     * @param context Nazwa serwisu eksportowanego przez zdalny serwer        
     * @return Zdalny obiekt implementujący interfejs
     */
    public Object getRemoteInterface(final Class clazz, final String context) {
    	// ILoginManager is the only exception, so the login service can be reached before the
    	// connected flag is set.
    	if(!isConnected() && !clazz.equals(ILoginManager.class)) {
    		log.warn("Próba pobrania zdalnego interfejsu przed zalogowaniem");
    		return null;
    	}
        log.debug("Utworzenie zdalnego interfejsu: " + clazz.getName() + " URL: " + getUrl() + context);
        HttpInvokerProxyFactoryBean remote = new HttpInvokerProxyFactoryBean();
        remote.setHttpInvokerRequestExecutor(this.getHttpRequestExecutor());
        remote.setServiceUrl(getUrl() + "rmi/" + context);
        remote.setServiceInterface(clazz);
        try {
            // afterPropertiesSet builds the proxy that getObject returns. Any failure is logged
            // and null is returned, so every getter below can yield null.
            remote.afterPropertiesSet();
            return remote.getObject();
        } catch (final Exception e) {
            log.error("Bład pobierania zdalnego interfejsu", e);
        }
        return null;
    }

    
    public String getDocumentUrl(String path) {
    	// E.g. basepath "/platform5000/", agency "abc" and path "a/b.pdf" give
    	// "/platform5000/dav/documents/abc/a/b.pdf".
    	return basepath + WEBDAV_DOCUMENTS_DIR + Platform5000.getInstance().getAgencyLogin() + "/" + path;
    }
    
    
    public HttpURL getDocumentHttpURL(final String path) throws URIException {
    	// Takes the agency login from the singleton rather than from this object's own field.
    	return getDocumentHttpURL(path, Platform5000.getInstance().getAgencyLogin());
    }
    
    
    public HttpURL getDocumentHttpURL(final String path, final String agencyLogin) throws URIException {
    	HttpURL url;
	    if (this.getUrl().startsWith("http://")) {
	    	// Backslashes become slashes, so a local-style path "a\b.pdf" maps to
	    	// ".../abc/a/b.pdf".
	    	url = new HttpURL(this.getUrl() + WEBDAV_DOCUMENTS_DIR + agencyLogin + "/" + path.replace('\\', '/'));
	    } else {
	    	url = new HttpsURL(this.getUrl() + WEBDAV_DOCUMENTS_DIR + agencyLogin + "/" + path.replace('\\', '/'));
	    }
    	log.debug("pobranie obiektu http: " + url.getURI());
	    // The current login and password are embedded as the URL's user info.
	    url.setUserinfo(login, password);
	    return url;
    }
    
    
    /**
     * Inicjalizuje platformę
     */
    void connect() {
    	//Uruchom podkanał rmi do pobierania zdarzeń
    	if (eventManagerThread.getState() != Thread.State.NEW) {
    		// A thread that was already started cannot be restarted, so a fresh manager and thread
    		// replace them.
    		eventManager = new RemoteEventManager();
    		eventManagerThread = new Thread(eventManager);
    		eventManagerThread.setName("revents");
    	}
    	// The event thread sleeps 20 s before its first poll, so the connected flag set next is in
    	// place before it asks for its remote interface.
    	eventManagerThread.start();
    	setConnected(true);
    	getAgencyData();
    }
    
    
    void reconnect() {
    	
    }
    
    /**
     * Kończy sesję
     */
    void disconnect() {
    	log.info("Zakończenie sesji. ");
    	// Clearing the loop flag alone would wait out the current sleep; the interrupt wakes the
    	// thread, and run then exits its loop.
    	eventManager.stop();
    	eventManagerThread.interrupt();
    }
    
    
    /**
     * Metoda informuje czy istnieje polączenie z serwerem.
     * 
     * @return TRUE w przypadku połączenia z serwerem. W przeciwnym razie FALSE
     */
    public boolean isConnected() {
    	// Returns the cached flag without any network call.
    	return isConnected(false);
    }
    
    
    /**
     * Metoda informuje czy istnieje połączenie z serwerem
     * 
     * @param ping Wskazuje czy wykonać na serwerze metodę ping
     * @return TRUE w przypadku połączenia z serwerem. W przeciwnym razie FALSE
     */
    public boolean isConnected(boolean ping) {
    	// The server is contacted only when already connected and a ping is requested. The call
    	// succeeds only if the server returns the same value that was sent. Any exception,
    	// including a null proxy, clears the connected flag.
    	if (connected && ping) {
    		try {
                IPingService pingImpl = (IPingService)getRemoteInterface(IPingService.class, "pingService");
                connected = true;
                return pingImpl.ping(32) == 32;
                
    		} catch (Exception e){
    			connected = false;
    			return false;
    		}
    	} else {
    		return connected;
    	}
    }
    
    void setConnected(final boolean flag) {
    	this.connected = flag;
    }
    
    
    public synchronized void publishEvent(PlatformEvent e) {
    	log.debug("zdarzenie " + e);
    	
    	if (listeners == null || listeners.size() == 0) {
    		return;
    	}
    	
		// Iterates over a copy, so a listener that adds or removes listeners during its callback
		// changes the list, not this loop.
		IPlatformEventListener[] larr = listeners.
			toArray(new IPlatformEventListener[listeners.size()]);
    	for (int i = 0; i < larr.length; i++) {
    		IPlatformEventListener pel = larr[i];
			if (pel != null) {
				try {
					// An exception from one listener is printed, and the remaining listeners still
					// receive the event.
					pel.onPlatformEvent(e);
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		}
    }
    

	public void addPlatformEventListener(final IPlatformEventListener listener) {
    	synchronized(listeners) {
    		// Duplicates, judged by equals, are ignored.
    		if (!listeners.contains(listener)) {
    			log.debug("Dodanie obsługi zdarzenia " + listener.toString());
    			listeners.add(listener);
    		}
    	}
    }
    
    
    public void removePlatformEventListener(final IPlatformEventListener listener) {
    	synchronized(listeners) {
    		// Removing a listener that is not registered does nothing.
    		if (listeners.contains(listener)) {
    			log.debug("Usunięcie obsługi zdarzenia " + listener.toString());
    			listeners.remove(listener);
    		}
    	}
    }
    
    /**
     * Pobiera zdalny obiekt do sklepu ustawień
     * 
     * @return Zdalny obiekt implementujący interfejs dostępu do sklepu ustawień
     */
    public IRemotePreferenceStore getPreferenceStore() {
        return (IRemotePreferenceStore)getRemoteInterface(IRemotePreferenceStore.class, 
            "preferenceStoreService");
    }
    
    
    public ICustomerDAO getCustomerDAO() {
        return (ICustomerDAO)getRemoteInterface(ICustomerDAO.class, 
            "customerManagerService");
    }
    
    
    public IRequestDAO getRequestDAO() {
        return (IRequestDAO)getRemoteInterface(IRequestDAO.class, 
            "requestManagerService");
    }
    
    public IPropertiesDAO getPropertyDAO() {
        return (IPropertiesDAO)getRemoteInterface(IPropertiesDAO.class, 
            "propertiesManagerService");
    }

    public ILocationDAO getLocationDAO() {
        return (ILocationDAO)getRemoteInterface(ILocationDAO.class, 
            "locationManagerService");
    }

    
    /**
     * Pobiera liste wszystkich rodzajów ofert.
     * 
     * @return Lista obiektów klasy OfferType. 
     */
    public List<OfferType> getOfferTypes() {
    	// Fetched once. The list returned by the DAO is sorted in place by OfferType's natural
    	// order and handed to every caller as the same object.
    	if (offerTypeCache == null) {
    		log.debug("Pobranie listy typów ofert");
	        IOfferTypeDAO otd = (IOfferTypeDAO)getRemoteInterface(
	        	IOfferTypeDAO.class, "offerTypeService");
	        offerTypeCache = otd.getAll();
	        Collections.sort(offerTypeCache);
    	}
        return offerTypeCache;
    }
    
    
    public RemoteDocumentManager getDocumentManager() {
    	// Both property managers below are likewise created on first use and then reused.
    	if (remoteDocumentManager == null) {
    		remoteDocumentManager = new RemoteDocumentManager(); 
    	}
    	return remoteDocumentManager;
    }
    

    public void setDocumentManager(final RemoteDocumentManager m) {
    	this.remoteDocumentManager = m;
    }
    
    
    public IRemotePropertyPhotoManager getPropertyPhotoManager() {
    	if (propertyPhotoManager == null) {
    		propertyPhotoManager = new RemotePropertyPhotoManager();
    	}
    	return propertyPhotoManager;
    }
    
    
    public IRemotePropertyDocumentManager getPropertyDocumentManager() {
    	if (propertyDocumentManager == null) {
    		propertyDocumentManager = new RemotePropertyDocumentManager();
    	}
    	return propertyDocumentManager;
    }

    
    public Agency getAgencyData() {
    	// Returns null until getSession has created the session and the session reports it is
    	// connected.
    	if (session == null) {
    		return null;
    	}
    	
    	if (!session.isConnected()) {
    		return null;
    	}
    	
    	return session.getAgencyData();
    }
    
    
    public Agent getAgentData() {
    	if (session == null) {
    		return null;
    	}
    	
    	// Same guard as getAgencyData.
    	if (!session.isConnected()) {
    		return null;
    	}
    	
    	return session.getAgentData();
    }


	public void applyAuthentication(URLConnection connection) {
		// Basic authentication sends base64 of "login:password". getBytes uses the platform
		// default charset.
		String userPassword = this.login + ":" + this.password;

		// Encode the username and password for an Authorization HTTP header
		String encoding = new String(Base64.encodeBase64(userPassword.getBytes()));
		connection.setRequestProperty("Authorization", "Basic " + encoding);
	}


	public ICurrencyManager getCurrencyManagerService() {
        return (ICurrencyManager) getRemoteInterface(ICurrencyManager.class, "currencyManagerService");
	}


	public ILogManager getLog() {
        return (ILogManager) getRemoteInterface(ILogManager.class, "logManagerService");
	}
}
