/*
 * Runs one login session against the platform. connect stores the URL and credentials on the
 * Platform5000 singleton, starts the server session through the remote login manager, connects the
 * platform and publishes AfterSessionStart. It then checks that the server's data-model version
 * matches the client's. The constructor registers the session for platform events; session events
 * are forwarded to its own listeners, and agency or agent updates reload cached data and end the
 * program when that data is disabled. disconnect publishes the end events around the remote
 * sessionEnd and runs at most once per started session.
 */
package com.seldafen.platform3000.client;

import com.seldafen.platform3000.client.events.AfterSessionEnd;
import com.seldafen.platform3000.client.events.AfterSessionStart;
import com.seldafen.platform3000.client.events.BeforeSessionEnd;
import com.seldafen.platform3000.client.events.SessionEvent;
import com.seldafen.platform3000.client.events.SessionEventListener;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.events.AgencyEvent;
import com.seldafen.platform3000.model.events.AgentUpdate;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.IncorectModelVersionException;
import com.seldafen.platform3000.model.exceptions.PlatformConnectException;
import com.seldafen.platform3000.model.exceptions.PlatformConnectFailedException;
import com.seldafen.platform3000.model.interfaces.ILoginManager;
import com.seldafen.platform3000.model.interfaces.IPingService;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.RemoteAccessException;

public class ClientSession implements IPlatformEventListener {
    protected final Log log = LogFactory.getLog(getClass());
    private ILoginManager loginManager;
    private Platform5000 platform;
    private List<SessionEventListener> sessionEventsListeners = new ArrayList<SessionEventListener>();
    private Agency agencyData;
    private Agent agentData;
    private long serwerTimeDiff = 0;
    private boolean sessionEnded = false;

    public ClientSession() {
        // Registering with the singleton means each ClientSession gets every event the platform
        // publishes.
        platform = Platform5000.getInstance();
        platform.addPlatformEventListener(this);
    }

    public boolean connect(String url, String username, String password) throws PlatformConnectException {
        return connect(url, username, password, false);
    }

    /**
     * @param url              url do WS
     * @param username         nazwa uzytkowniak
     * @param password         haslo
     * @param secureconnection uzycie https
     * @return czy zalogowano poprawnie
     * @throws PlatformConnectException
     */
    public boolean connect(String url, String username, String password, boolean secureconnection) throws PlatformConnectException {
        if (secureconnection && url.startsWith("http://")) {
            url = url.replace("http://", "https://");
            url = url.replace(":8080/", ":8443/");
            log.debug(new StringBuilder(" --> settings uri to: ").append(url).toString());
        }
        platform.setUrl(url);
        platform.setLogin(username);
        platform.setPassword(password);
        log.debug("Zalogowanie użytkownika " + username + " do programu:");
        loginManager = (ILoginManager) platform.getRemoteInterface(ILoginManager.class, "loginManagerService");
        // password must not be null here; the log shows only whether it is empty, never its text.
        log.info(
                new StringBuilder("Logowanie do platformy [user:'")
                        .append(username)
                        .append("', password: ")
                        .append(password.length() > 0 ? "***" : "brak!")
                        .append(", url: ")
                        .append(url)
                        .append("].")
                        .toString());
        if (password.equals("")) {
            log.warn("Brak podanego hasła logowania!");
        }
        try {
            // A false answer returns before the platform is connected or any event is published.
            if (!loginManager.sessionStart())
                return false;
            // Reset so that a later disconnect can end this new session.
            sessionEnded = false;
            platform.setAgencyLogin(loginManager.getAgencyData().getLogin());
            platform.connect();
            platform.publishEvent(new AfterSessionStart(this));

            IPingService pingService = (IPingService) platform.getRemoteInterface(IPingService.class, "pingService");
            int serverModel = pingService.getModelVersion();
            System.out.println("\nPlatform VERSION: 201\nServer VERSION: " + serverModel + "\n");
            getTimeDifference();
            // The check comes after the session has started and AfterSessionStart was published,
            // so a mismatch first runs disconnect to end it and send the end events, then throws.
            if (serverModel != IPingService.MODEL_VERSION) {
                disconnect();
                throw new IncorectModelVersionException("Niezgone interfejsy danych!");
            }

            return true;
        } catch (RemoteAccessException e) {
            log.warn(
                    new StringBuilder("Nie mogę zalogować się do systemu [user: '")
                            .append(username)
                            .append("', password: ")
                            .append(password.length() > 0 ? "***" : "brak!")
                            .append(", url: ")
                            .append(url)
                            .append("].")
                            .toString());
            // The cause is tested in order and the first match picks the exception: refused
            // connection, unknown host, then HTTP errors whose message contains "Forbidden" or
            // "Unauthorized"; anything else gets the generic failure.
            if (e.getCause() instanceof ConnectException)
                throw new PlatformConnectFailedException("Nie można połączyć się z serwerem.");
            if (e.getCause() instanceof UnknownHostException)
                throw new PlatformConnectException("Nieznana nazwa serwera.");

            if (e.getCause() instanceof HttpException && e.getCause().getMessage().contains("Forbidden"))
                throw new PlatformConnectException("Zablokowany dostęp do programu.");
            if (e.getCause() instanceof HttpException && e.getCause().getMessage().contains("Unauthorized"))
                throw new PlatformConnectException("Niepoprawne dane logowania lub sesja już istnieje.");


            System.out.println("Login: " + e.getMessage());
            System.out.println("Cause: " + e.getCause());
            throw new PlatformConnectException("Logowanie do serwera nie powiodło się.");
        }
    }


    public boolean disconnect() {
        // sessionEnded is set before any event goes out, so a disconnect call made while the end
        // events are handled returns false instead of ending the session twice.
        if (!sessionEnded && platform.isConnected() && loginManager != null) {
            sessionEnded = true;
            platform.publishEvent(new BeforeSessionEnd(this));
            loginManager.sessionEnd();
            platform.publishEvent(new AfterSessionEnd(this));
            platform.disconnect();
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        // Reports the platform singleton's state, not this object's sessionEnded flag.
        return Platform5000.getInstance().isConnected();
    }

    public void addSessionEventListener(SessionEventListener sel) {
        // Duplicates are detected with equals, so the same listener is never called twice for one
        // event.
        if (!sessionEventsListeners.contains(sel)) {
            sessionEventsListeners.add(sel);
        }
    }

    public void onPlatformEvent(PlatformEvent event) {
        // AfterSessionStart maps to onSessionStart and BeforeSessionEnd to onSessionEnd;
        // AfterSessionEnd reaches no listener method.
        if (event instanceof SessionEvent) {
            for (SessionEventListener sel : sessionEventsListeners) {
                if (event instanceof AfterSessionStart) {
                    sel.onSessionStart();
                }
                if (event instanceof BeforeSessionEnd) {
                    sel.onSessionEnd();
                }
            }
        }
        if (event instanceof AgencyEvent) {
            log.debug("Update agency data");
            // Clearing the cache forces a fresh remote fetch; a disabled agency ends the session
            // and stops the JVM with status 0.
            agencyData = null;
            getAgencyData();
            if (!getAgencyData().isEnabled()) {
                disconnect();
                System.exit(0);
            }
        }

        if (event instanceof AgentUpdate) {
            log.debug("Update agent data");
            // Same handling as agency updates, for the logged-in agent's data.
            agentData = null;
            getAgentData();
            if (!getAgentData().isEnabled()) {
                disconnect();
                System.exit(0);
            }
        }

    }

    /**
     * Returns null before a login manager exists; otherwise the first answer is kept until an
     * AgencyEvent clears it.
     */
    public Agency getAgencyData() {
        if (loginManager == null)
            return null;
        if (agencyData == null) {
            agencyData = loginManager.getAgencyData();
        }
        return agencyData;
    }

    public Agent getAgentData() {
        if (loginManager == null)
            return null;
        if (agentData == null) {
            agentData = loginManager.getAgentData();
        }
        return agentData;
    }

    public ILoginManager getLoginManager() {
        return loginManager;
    }

    public void setLoginManager(ILoginManager loginManager) {
        this.loginManager = loginManager;
    }

    /**
     * The offset is server time minus local time: a server clock at 12:00:05 against a local
     * 12:00:00 gives 5000 ms. Zero means not yet computed, so a true offset of exactly 0 is
     * fetched again on each call, and a null server date returns 0 without caching.
     */
    public long getTimeDifference() {
        if (serwerTimeDiff != 0) {
            return serwerTimeDiff;
        }
        if (getLoginManager() != null) {
            Date servertime = getLoginManager().getServerDate();
            if (servertime == null) {
                return 0;
            }
            serwerTimeDiff = servertime.getTime() - System.currentTimeMillis();
            return servertime.getTime() - System.currentTimeMillis();
        }
        return 0;
    }
}
