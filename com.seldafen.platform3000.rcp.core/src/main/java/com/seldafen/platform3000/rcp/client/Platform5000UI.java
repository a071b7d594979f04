/*
 * Acts as the client's single entry point to the server platform, or to an offline replacement
 * loaded from a local file, and hands out service wrappers and remote interfaces on top of it.
 * authenticate checks for an old session, connects, writes the session id file, then restores or
 * clears the encrypted local cache. It also checks that the installed bundles match the agency's
 * program edition and starts the offline export scheduler. Listeners registered on the platform
 * store the cache before the session ends and delete the session file after it. Most getters
 * create their object on first use and keep it, and static helpers cover shared images and
 * per-activity permission checks.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.client.ClientSession;
import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.client.events.AfterSessionEnd;
import com.seldafen.platform3000.client.events.BeforeSessionEnd;
import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.IncorectModelVersionException;
import com.seldafen.platform3000.model.exceptions.LimitExceedException;
import com.seldafen.platform3000.model.exceptions.PlatformConnectException;
import com.seldafen.platform3000.model.interfaces.IAdminMessageManager;
import com.seldafen.platform3000.model.interfaces.IAgencyAdminManager;
import com.seldafen.platform3000.model.interfaces.IArchiveHistoryDAO;
import com.seldafen.platform3000.model.interfaces.IBasketDAO;
import com.seldafen.platform3000.model.interfaces.ICrmEventDAO;
import com.seldafen.platform3000.model.interfaces.ICrmTaskDAO;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.IInvestmentDAO;
import com.seldafen.platform3000.model.interfaces.ILocaleManager;
import com.seldafen.platform3000.model.interfaces.ILocationDAO;
import com.seldafen.platform3000.model.interfaces.ILockManager;
import com.seldafen.platform3000.model.interfaces.ILogManager;
import com.seldafen.platform3000.model.interfaces.ILoginManager;
import com.seldafen.platform3000.model.interfaces.IOfferBankCommentDAO;
import com.seldafen.platform3000.model.interfaces.IOfferBankDAO;
import com.seldafen.platform3000.model.interfaces.IOfferBankPhotoManager;
import com.seldafen.platform3000.model.interfaces.IOfferFilterDAO;
import com.seldafen.platform3000.model.interfaces.IOwner;
import com.seldafen.platform3000.model.interfaces.IPingService;
import com.seldafen.platform3000.model.interfaces.IPlatform5000;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.interfaces.IPrintManager;
import com.seldafen.platform3000.model.interfaces.IRemoteDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyDocumentManager;
import com.seldafen.platform3000.model.interfaces.IRemotePropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.ISourceAgencyDAO;
import com.seldafen.platform3000.model.interfaces.ITranslationStoreManager;
import com.seldafen.platform3000.model.interfaces.IUsageStatsDAO;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.rcp.Activator;
import com.seldafen.platform3000.rcp.InfoMessageDialog;
import com.seldafen.platform3000.rcp.client.cache.PersistantStorage;
import com.seldafen.platform3000.rcp.client.events.OfferSelectionChanged;
import com.seldafen.platform3000.rcp.client.events.SelectedOfferChanged;
import com.seldafen.platform3000.rcp.offline.OfflineExportScheduler;
import com.seldafen.platform3000.rcp.offline.OfflineFileManager;
import com.seldafen.platform3000.rcp.offline.OfflineLoginDialog;
import com.seldafen.platform3000.rcp.offline.OfflinePlatform;
import com.seldafen.platform3000.rcp.preferences.AgencyPreferenceStore;
import com.seldafen.platform3000.rcp.preferences.AgentPreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Singleton reached only through getDefault; because the platform field is static, the swap done
 * by connectOffline is seen by every caller.
 */
public final class Platform5000UI {
	
	protected static final Log log = LogFactory.getLog(Platform5000UI.class);
	 
	private static Platform5000UI self;
	/**
	 * Starts as the Platform5000 singleton and is replaced by an OfflinePlatform when
	 * connectOffline succeeds.
	 */
	private static IPlatform5000 platform;
	/**
	 * Set true only by connectOffline; while it is true getSession returns null, can grants
	 * everything, exec is skipped and session data is neither restored nor stored.
	 */
	private boolean offline = false;
	/**
	 * Set when the server reports a model mismatch during authenticate, which still returns true
	 * in that case, so callers must read this flag to tell that login apart from a full one.
	 */
	private boolean incorectModelVersion = false;
	/**
	 * Its encrypter is set from the login password before any restore or store, so the cache file
	 * can only be read back with the same password.
	 */
	private PersistantStorage persistence = new PersistantStorage();
	/**
	 * Zaznaczona oferta
	 */
	private Offer selectedOffer;
	/**
	 * Usługa dostępu do bazy klientów
	 */
	private CustomerDAO localCustomerDAO;
	/**
	 * Each wrapper or remote interface below is created by its getter on first call and then kept
	 * for the rest of the singleton's life, so it stays bound to the platform that was current at
	 * that moment.
	 */
	private PropertyDAO localPropertyDAO;
	private RequestDAO localRequestDAO;
	private LocationDAO localLocationDAO;
	private DictionaryManager localDictionaryManagerService;
	private IBasketDAO localBasketDAO;
	private ICrmEventDAO localCrmEventDAO;
	private ICrmTaskDAO localCrmTaskDAO;
	private ISourceAgencyDAO localSourceAgencyDAO;
	private IPrintManager localPrintManager;
	private InvestmentDAO localInvestmentManager;
	private IOfferFilterDAO filterDAO;
	private IArchiveHistoryDAO archiveHistoryDAO;
	private ILockManager lockManager;
	private IOfferBankDAO offerBankManager;
	private IOfferBankCommentDAO offerBankCommentDAO;
	private IOfferBankPhotoManager offerBankPhotoManager;
	private IUsageStatsDAO usageStatsDAO;
	private IAdminMessageManager adminMessageManager;
	private IAgencyAdminManager agencyAdminManager;
	private ITranslationStoreManager translationManager;
	private IPreferenceStore userPreferenceStore;
	private IPreferenceStore agencyPreferenceStore;
	/** Przechowuje informacje o aktualnym wyborze typów ofert */
	private OfferTypeSelection offerselection;
	private CurrencyManager currencyManagerService;
	/**
	 * Full agent list as fetched from the login manager, including deleted agents; getAgentList
	 * filters it on every call and clearAgentCache forces a new fetch.
	 */
	private List<Agent> agencyAgentsList;
	/**
	 * Locales enabled in the agency preferences, built once by getAvailableLocale and reset by
	 * cleanLocaleCache.
	 */
	private List<Locale> availableLocale;
	/**
	 * Created and started only at the end of a successful authenticate.
	 */
	private OfflineExportScheduler offlineScheudler;
	private AgencyDepartment currentAgencyDepartment;

	/**
	 * Set inside killOldSession's dialog when the user declines to open a new session;
	 * authenticate resets it before the check and returns false if it is set afterwards.
	 */
	private boolean sessionUnlockError = false;
	/**
	 * True only when the preference "com.seldafen.rcp.ssl" holds exactly the text "true".
	 */
	private boolean secureConnection =false;
	/**
	 * Marker file userdata/.cached, created after session data has been stored and deleted when it
	 * is restored; its presence at login means the last session wrote its cache. It stays null
	 * when the Eclipse platform is not running.
	 */
	private File persistantVeriFile;
	/**
	 * Cache file for the current user, server and version, named by buildPersistantFile; null
	 * until a login reaches that step.
	 */
	private File persistantFile;
	
	/**
	 * Binds to the shared Platform5000 and installs a CachedDocumentManager on it before any
	 * caller can fetch the document manager.
	 */
	private Platform5000UI(){
		
		platform = Platform5000.getInstance();
		((Platform5000)platform).setDocumentManager(new CachedDocumentManager());
		if(Platform.isRunning()){
			persistantVeriFile = new File(Platform.getLocation()+"/userdata/.cached");
		}
	}
	
	public static Platform5000UI getDefault(){
		if(self == null) self = new Platform5000UI();
		return self;
	} 
	
	public IPlatform5000 getPlatform() {
		return platform;
	}

	/**
	 * Logs in through the preferences' server and returns false only when the user refuses to
	 * replace an existing session. It returns true on success and also on a model version
	 * mismatch, after showing a warning. Connection, URL, edition and other failures surface as
	 * AuthorizationException. The login sent to the server is the name joined with the agency id,
	 * so "user" and 7 become "user;7", and that same text keys the cache file.
	 */
	public boolean authenticate(String username, String password,int agencyId,boolean clean) throws AuthorizationException {
		final IPreferenceStore pref = PlatformUI.getPreferenceStore(); 
		String url = getServerUrl(pref.getString("com.seldafen.rcp.serwername").trim());
		this.secureConnection = "true".equals(pref.getString(
				"com.seldafen.rcp.ssl"));
		/* Sprawdzenie czy nie ma już uruchomionej sesji */
		if(Platform.getLocation() != null){
			try {
				// The flag survives between calls, so it is cleared before killOldSession may set
				// it again.
				sessionUnlockError = false;
				killOldSession(url);
				if(sessionUnlockError) return false;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		username = username + ";" + agencyId;
		log.info("Próba zalogowania użytkownika "+username+ " na serwerze "+url);
		try {
			// Built only to validate the address; a malformed one is reported as an invalid server
			// address.
			new URL(url);
			getSession().connect(url,username, password,secureConnection);
			if(Platform.getLocation() != null){
				/* Zapisanie ID sesji na potrzeby ewentualnego ponownego uruchomienia */
				storeSessionID();
				/* Przygotowywanie do zapisu danych sesyjnych */
				buildPersistantFile(username,url);
				// Restores only when a clean start was not asked for and the previous session left
				// its marker. The marker is deleted first, so the next login restores only if this
				// session stores its data again.
				if(!clean && persistantVeriFile.exists()){
					/* Przywrócenie danych sesji z poprzedniej sesji */
					persistantVeriFile.delete();
					restoreSessionData(username, password);	
				}
				else{
					/* czyszczenie dotychczasowych danych */
					clearSessionData(username, password);
				}
			}
			// The edition check needs agency data, so it runs after connecting. On failure the
			// session is closed before the exception, so no half-open session is left behind.
			if( !verifyProgramVersion() ){
				getSession().disconnect();
				throw new AuthorizationException("Nieprawidłowa wersja programu!");
			}
			offlineScheudler = new OfflineExportScheduler();
			offlineScheudler.start();
			return true;
		}
		catch (IncorectModelVersionException e) {
			// This path returns true without checking the edition and without starting the offline
			// scheduler.
			setIncorectModelVersion(true);
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Niezgodność wersji", "Szanowny użytkowniku,\n" +
				"Twoja wersja oprogramowania Agencja3000 wymaga pobrania ważnych aktualizacji.\n\n"+
				"Instalacja aktualizacji jest obowiązkowa, byś mógł kontynuować pracę na swojej bazie. Twoje oferty są bezpieczne!\n" +
				"Aktualizacja wymagana w celu zachowania kompatybilności z nowymi funkcjami naszego serwera.\n\n"+
				"Pobierz aktualizacje automatyczne lub instalator ze strony www.vendor-updates.example.\n\nW razie pytań skontaktuj się z opiekunem handlowym." );
			return true;
		}
		catch (PlatformConnectException e) {
			throw new AuthorizationException(e.getMessage());
		}
		catch (MalformedURLException e) {
			throw new AuthorizationException("Nieprawiłowy adres serwera!");
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new AuthorizationException(e.getMessage());
		}
	}
	
	/**
	 * Lighter login with an explicit server and user: it stores the session id but skips the
	 * old-session check, the local cache, the edition check and the scheduler. Here a model
	 * mismatch is an error rather than a warning.
	 */
	public boolean authenticateSimple(String serverurl,String platformUsername, String password,boolean secureConnection)
			throws AuthorizationException {
		
		String url = getServerUrl(serverurl);
		
		log.info("Próba zalogowania uzytkownika "+platformUsername+ " na serwerze "+url);
		try {
			new URL(url);
			getSession().connect(url,platformUsername, password,secureConnection);
			if(Platform.getLocation() != null){
				storeSessionID();
			}
			return true;
		}
		catch (IncorectModelVersionException e) {
			throw new AuthorizationException("Nieprawiłowa wersja modelu!");
		}
		catch (PlatformConnectException e) {
			throw new AuthorizationException(e.getMessage());
		}
		catch (MalformedURLException e) {
			throw new AuthorizationException("Nieprawiłowy adres serwera!");
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new AuthorizationException(e.getMessage());
		}
	} 
	/**
	 * Sprawdza, czy zainstalowana wersja programu (Professional, Standard, Light)
	 * zgadza się z wersją zdefiniowaną w bazie.
	 * @return true, jeśli wersja jest prawidłowa
	 */
	private boolean verifyProgramVersion(){
		log.debug("Platform5000.verifyProgramVersion()");
		
		// An agency with id 2 passes without any bundle check.
		if(getAgencyData().getId() == 2) return true;
		
		String program = getAgencyData().getUsedProgram();
		
		Bundle fullprog = Platform.getBundle("com.seldafen.agencja3000.pro");
		Bundle fullcore = Platform.getBundle("com.seldafen.agencja3000.core.pro");
		
		Bundle stdprog = Platform.getBundle("com.seldafen.agencja3000.standard");
		Bundle stdcore = Platform.getBundle("com.seldafen.agencja3000.core.standard");
		
		Bundle lightprog = Platform.getBundle("com.seldafen.agencja3000.light");
		Bundle lightcore = Platform.getBundle("com.seldafen.agencja3000.core.light");
		
		// Editions are tried in order pro, standard, light, and the first one with at least one of
		// its two bundles present decides which program name is required. For example, with only
		// the pro core bundle installed and program "AgencjaStandard", the result is false. With
		// no edition bundle present the result is false and nothing is logged.
		if(fullprog == null  && fullcore == null){
			if(stdprog == null  && stdcore == null){
				if(lightprog == null  && lightcore == null){
					return false;
				}
				else{
					if("AgencjaLight".equals(program)){
						return true;
					}
					else{
						// Logged through the platform's log manager, not the local commons logger.
						getLog().error("version", "Nieprawidłowa wersja programu Light != "+program+" !");
						return false;
					}
				}
			}
			else{
				if("AgencjaStandard".equals(program)){
					return true;
				}
				else{
					getLog().error("version", "Nieprawidłowa wersja programu Standard != "+program+" !");
					return false;
				}
			}
		}
		else{
			if("AgencjaProfessional".equals(program)){
				return true;
			}
			else{
				getLog().error("version", "Nieprawidłowa wersja programu Professional != "+program+" !");
				return false;
			}
		} 
		
	}
	
	/**
	 * Used for a clean login: it keys the cache encryption to the password and removes the whole
	 * userdata directory, so every cached file there is lost. It then arranges for this session's
	 * data to be written at session end.
	 */
	private void clearSessionData(String user,String pass){
		getPersistence().setEncrypter(new PlatformEncrypter(pass));
		/*
		 * Usunięcie pliku załadowanych danych sesji
		 */
		FileUtils.deleteDir(new File(Platform.getLocation()+"/userdata"));
		 
		
		// Reacts to BeforeSessionEnd rather than AfterSessionEnd, so the data is written while the
		// session is still open.
		addPlatformEventListener(new IPlatformEventListener() {
			
			public void onPlatformEvent(PlatformEvent event) {
				if(event instanceof BeforeSessionEnd)
					storeSessionData();
			}
		});
		
	}
		
	/**
	 * Trims the userdata directory and loads the cache file for this login, with its modification
	 * time recorded as the restore date. Any failure is only printed and the session goes on with
	 * an empty cache.
	 */
	private void restoreSessionData(String user,String pass){
		
		// In offline mode it returns before registering the store listener as well.
		if(isOffline()) return;
		
		try {
			getPersistence().setEncrypter(new PlatformEncrypter(pass));
			if(Platform.getLocation() != null){
				File dir = new File(Platform.getLocation()+"/userdata");
				if(dir.exists()&& dir.isDirectory() ){
					final File tdir = dir;
					String[] files = dir.list();
					// w miarę możliwości zostawiamy tylko 3 ostatnio używane
					Arrays.sort(files, new Comparator<String>() {
						
						public int compare(String f1, String f2) {
							return Long.compare(new File(tdir.getPath()+"/"+f2).lastModified(), new File(tdir.getPath()+"/"+f1).lastModified());
						}
					});
					// Keeps the first three entries of the sorted list; with five files, the two
					// oldest are deleted.
					if(files.length > 3) {
						for(int i=3;i<files.length;i++)
							new File(tdir.getPath()+"/"+files[i]).delete();
					}
				}
				if(persistantFile != null && persistantFile.exists()){
					getPersistence().restore(new FileInputStream(persistantFile));
					getPersistence().setRestoredDate(new Date(persistantFile.lastModified()));
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Registered even when restoring failed, so the session's data is still written at its
		// end.
		addPlatformEventListener(new IPlatformEventListener() {
			
			public void onPlatformEvent(PlatformEvent event) {
				if(event instanceof BeforeSessionEnd)
					storeSessionData();
			}
		});
	}
	
	/**
	 * Writes the persistence cache to the session's file and then creates the marker. Because the
	 * marker comes after the write, it exists only if storing threw no exception. Errors are
	 * logged and swallowed.
	 */
	private void storeSessionData(){
		if(isOffline()) return;
		
		if(Platform.getLocation() != null && persistantFile != null){
			try {
				log.debug("Zapisanie danych sesji do pliku");
				// Needed because clearSessionData may have removed the whole userdata directory.
				new File(persistantFile.getParent()).mkdirs();
				getPersistence().store( new FileOutputStream(persistantFile));
				persistantVeriFile.createNewFile();
			}
			catch (Exception e) {
				log.error("Błąd zapisywania danych sesji do pliku");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the current session id plus a newline into the workspace's .metadata/.session file,
	 * which killOldSession reads on the next login. A listener deletes the file after the session
	 * ends, so a leftover file means another running copy or an unclean exit.
	 */
	private void storeSessionID(){
		try {
			File file = new File(Platform.getLocation()+"/.metadata/.session");
			FileOutputStream out = new FileOutputStream(file);
			out.write((getPlatform().getSessionID()+"\n").getBytes());
			out.close();
			addPlatformEventListener(new IPlatformEventListener() {
				
				public void onPlatformEvent(PlatformEvent event) {
					if(event instanceof AfterSessionEnd){
						log.debug("Usuwanie pliku z sesją użytkownika!");
						File file = new File(Platform.getLocation()+"/.metadata/.session");
						if(file.exists()) file.delete();
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
	 
	private void killOldSession(final String serverurl){
		final File sessionidfile = new File(Platform.getLocation()+"/.metadata/.session");
		if(sessionidfile.exists()){
			Display.getDefault().syncExec(new Runnable() {
				
				public void run() {
					
					if(MessageDialog.openQuestion(Display.getDefault().getActiveShell(), 
							"Sesja już istnieje",
							"Program wykrył, że jest już uruchomiona druga kopia programu " +
							"lub nie został on poprawnie zamknięty.\n" +
							"Czy chcesz otworzyć nową sesję programu?")){
						// Normalising an already normalised address leaves it unchanged, because
						// getServerUrl only adds a missing scheme or trailing slash.
						String url = getServerUrl(serverurl);
					
						try {
							FileInputStream in  = new FileInputStream(sessionidfile);
							BufferedReader r = new BufferedReader(new InputStreamReader(in));
							String sessionid = r.readLine();
							r.close();
							in.close();
							URL u = new URL(url+"sessionunlocker?sid="+sessionid);
							URLConnection c = u.openConnection();
							// The request is made only for its effect on the server; the returned
							// content is ignored and errors are just printed.
							c.getContent();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else{
						sessionUnlockError = true;
					}
					
				}
			});
			
			
		}
	}
	
	public boolean connectOffline(String username) {
		return connectOffline();
	}
	
	/**
	 * Lets the user pick a stored offline data file and key, and loops until a file opens or the
	 * dialog is cancelled. It returns false at once when no stored files exist, and false on
	 * cancel. A connect error is shown and the dialog reopens; connect returning false reopens it
	 * without a message. On success the static platform becomes the offline one and offline mode
	 * is set.
	 */
	public boolean connectOffline() {
		// pobranie nazw przechowywanych plików
		Map<String, File> files =  OfflineFileManager.getFiles();
		if(files == null || files.size() == 0) return false;
		final IPreferenceStore pref = PlatformUI.getPreferenceStore();
		OfflineLoginDialog pid;
		do {
			Shell parent = Display.getDefault().getActiveShell();
			pid = new OfflineLoginDialog(parent,files, pref);
			if(pid.open() != WizardDialog.OK) return false;
			
			OfflinePlatform p = new OfflinePlatform(pid.getFile(), pid.getKey(),pid.getPassword());
			InfoMessageDialog dlg = new InfoMessageDialog(parent, "Otwieranie pliku z danymi ofert, proszę czekać");
			// The info dialog is closed in the finally block, so it disappears on success, failure
			// and error alike.
			dlg.open();
			try {
				if(p.connect()){
					platform = p;
					setOffline(true);
					return true;
				}
			}
			catch (PlatformConnectException e) {
				 MessageDialog.openError(Display.getDefault().getActiveShell(), 
						"Błąd!",e.getMessage());
			}
			finally{
				// zamknięcie okna informacyjnego
				dlg.close();
			}
		} while(true);
	}

	
	public boolean isConnected(){
		return getPlatform().isConnected();
	}
	/**
	 * The ping variant exists only on the online Platform5000; an offline platform falls back to
	 * the plain check.
	 */
	public boolean isConnected(boolean ping){
		if(getPlatform() instanceof Platform5000) 
			return ((Platform5000)getPlatform()).isConnected(ping);
		return getPlatform().isConnected();
	}

	/**
	 * Wraps the platform's preference store once it exists. While the platform has none this
	 * returns null and tries again on the next call.
	 */
	public IPreferenceStore getUserPreferenceStore(){
		if(userPreferenceStore == null && getPlatform().getPreferenceStore()!=null)
			userPreferenceStore = new AgentPreferenceStore(
					getPlatform().getPreferenceStore()
			);
		return userPreferenceStore;
	}
	public IPreferenceStore getAgencyPreferenceStore(){
		if(agencyPreferenceStore == null && getPlatform().getPreferenceStore()!=null)
			agencyPreferenceStore = new AgencyPreferenceStore(
					getPlatform().getPreferenceStore()
			);
		return agencyPreferenceStore;
	}
	
	/**
	 * Returns null in offline mode, so callers that run offline must check isOffline before using
	 * the session.
	 */
	public static ClientSession getSession(){
		if(getDefault().isOffline()){
			log.debug("System jest w trybie off-line");
			return null;
		}
		return Platform5000.getSession();
	}
	
	/**
	 * Returns null while the platform is not connected; once created, the wrapper is reused even
	 * if the connection is later lost.
	 */
	public CustomerDAO getCustomerDAO(){
		if(!getPlatform().isConnected())
			return null;
		if(localCustomerDAO == null)
			localCustomerDAO  = new CustomerDAO(getPlatform().getCustomerDAO());
		return localCustomerDAO;
	}
	
	public RequestDAO getRequestDAO(){
		if(!getPlatform().isConnected())
			return null;
		if(localRequestDAO == null){
			localRequestDAO  = new RequestDAO(getPlatform().getRequestDAO());
			// The request wrapper is linked to the shared customer wrapper, which is created here
			// if needed and may be null when not connected.
			localRequestDAO.setCustomerDAO(getCustomerDAO());
		}
		return localRequestDAO;
	}
	
	public PropertyDAO getPropertyDAO(){
		if(!getPlatform().isConnected()){
			log.error("Nie połączony");
			return null;
		}
		if(localPropertyDAO == null){
			log.debug("Pobranie zdalnego inwterfejsu");
			localPropertyDAO = new PropertyDAO(getPlatform().getPropertyDAO());
		}			
		return localPropertyDAO;
	}
	
	
	/**
	 * Reads the user's main location id, falling back to location 351 when the stored id is not
	 * positive or cannot be parsed, for example "0" or "abc".
	 */
	public Location getDefalutLocation(){
		try{
			int location = 0; 
			// While no workbench window exists yet, as on the login screen, the value is read
			// straight from the platform store's "user" scope as text and parsed.
			if(PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null){
				// Zalogowanie się na ekranie logowania, należy pobrać preferencje z platformy
				location = Integer.parseInt(getPlatform().getPreferenceStore().getValue("user", "com.seldafen.rcp.main_location"));
			}
			else{
				location = getUserPreferenceStore().getInt("com.seldafen.rcp.main_location");
			}
			if(location > 0)
				return getLocationDAO().getLocationById(location);
			else
				return getLocationDAO().getLocationById(351);
		}
		catch (NumberFormatException e) {
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 
			getLocationDAO().getLocationById(351);
		
	}
	
	public ILocationDAO getLocationDAO(){
		if(!getPlatform().isConnected()){
			log.error("Nie połączony");
			return null;
		}
		if(localLocationDAO == null){
			localLocationDAO = new LocationDAO(getPlatform().getLocationDAO());
		}			
		return localLocationDAO;
	}
	
	public void addPlatformEventListener(IPlatformEventListener listener){
		getPlatform().addPlatformEventListener(listener);
	}
	
	public void removePlatformEventListener(IPlatformEventListener listener){
		getPlatform().removePlatformEventListener(listener);
	}
	
	public void publishEvent(PlatformEvent event){
		getPlatform().publishEvent(event);
	}
	
	public Object getRemoteInterface(Class clazz,String service_url){
		return getPlatform().getRemoteInterface(clazz, service_url);
	}
	
	public List<OfferType> getOfferTypes(){
		log.debug("Pobieram listę typów ofert");
		return getPlatform().getOfferTypes();
	}
	
	/**
	 * Ignores null, and does nothing when the selection equals the current one. Otherwise it
	 * stores the selection, publishes OfferSelectionChanged and saves the type's subtype plus
	 * "sale" or "rent" in the user preferences.
	 */
	public void setOfferSelection(OfferTypeSelection selection){
		if(selection == null) return;
		if(offerselection == null || !selection.equals(offerselection)){
			log.debug("Ustawienie selekcji typu ofert na "+selection);
			offerselection = selection;
			getPlatform().publishEvent(new OfferSelectionChanged(selection));
			getUserPreferenceStore().putValue("com.seldafen.rcp.offertype.selection.type", offerselection.getType().getSubType()+"");
			getUserPreferenceStore().putValue("com.seldafen.rcp.offertype.selection.salerent", offerselection.isSale()?"sale":"rent");
		}
	}
	
	public OfferTypeSelection getOfferSelection() {
		return offerselection;
	}
	
	/**
	 * Uses the first offer type with sale; an empty type list makes get(0) throw.
	 */
	public OfferTypeSelection getDefaultSelection() {
		log.warn("Pobranie domyślnej selekcji typu ofert");
		OfferTypeSelection selection = new OfferTypeSelection();
		selection.setType(getOfferTypes().get(0));
		selection.setSale(true);
		return selection;
	}
	
	/**
	 * Outside a running plug-in (no activator) it loads the image straight from the file path, and
	 * any failure yields the missing-image descriptor instead of an exception.
	 */
	public static ImageDescriptor getSharedImageDescriptor(String path){
		if(Activator.getDefault()!=null){
			return Activator.getImageDescriptor(path);
		}
		else{
			try{
				return ImageDescriptor.createFromImage(new Image(null, path));	
			}catch (Exception e) { return ImageDescriptor.getMissingImageDescriptor();}
			
		}
	}

	/**
	 * The image of the shared descriptor at path, made at its first use and then kept (and in the end
	 * disposed) by the plug-in's image registry, for callers that share it and never dispose it.
	 */
	public static synchronized Image getSharedImage(String path){
		// Without an activator there is no registry, so every call returns a new image that the
		// caller must dispose.
		if(Activator.getDefault()==null){
			return getSharedImageDescriptor(path).createImage();
		}
		ImageRegistry registry = Activator.getDefault().getImageRegistry();
		// Registers the descriptor only once per path, so later calls get the same image from the
		// registry.
		if(registry.getDescriptor(path)==null){
			registry.put(path, getSharedImageDescriptor(path));
		}
		return registry.get(path);
	}

	/**
	 * A new image of the shared descriptor at path, disposed when owner is disposed.
	 */
	public static Image createImage(Widget owner, String path){
		final Image image = getSharedImageDescriptor(path).createImage();
		owner.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
		return image;
	}
 
	public Offer getSelectedOffer() {
		return selectedOffer;
	}

	/**
	 * A null offer clears the selection without publishing any event.
	 */
	public synchronized void setSelectedOffer(Offer selectedOffer) {
		this.selectedOffer = selectedOffer;
		if(selectedOffer != null)
			getPlatform().publishEvent(new SelectedOfferChanged(this.selectedOffer));
	}
	
	/**
	 * Unlike the DAO getters, this one does not check the connection; the remote interface is cast
	 * and wrapped on first call.
	 */
	public DictionaryManager getDictionaryManagerService() {
		if(localDictionaryManagerService == null)
			localDictionaryManagerService = new DictionaryManager((IDictionaryManager) getRemoteInterface(IDictionaryManager.class, "dictionaryManagerService"));
		return localDictionaryManagerService;
	}
	
	/**
	 * @return ITranslationStoreManager
	 */
	public ITranslationStoreManager getTranslationManager(){
		if(translationManager == null)
			translationManager = (ITranslationStoreManager) getDefault().getRemoteInterface(ITranslationStoreManager.class,"translationManagerService");
		return translationManager;
	}
	
	public ICurrencyManager getCurrencyManagerService(){
		if(currencyManagerService == null)
			currencyManagerService = new  CurrencyManager(getPlatform().getCurrencyManagerService());
		return currencyManagerService;
	}
	
	public IRemoteDocumentManager getDocumentManager(){
		return getPlatform().getDocumentManager();
	}
	
	public IRemotePropertyPhotoManager getPropertyPhotoManager(){
		return getPlatform().getPropertyPhotoManager();
	}
	
	public IRemotePropertyDocumentManager getPropertyDocumentManager(){
		return getPlatform().getPropertyDocumentManager();
	}
	
	/**
	 * Adds credentials only for a connected online platform; offline connections are left
	 * unchanged.
	 */
	public void applyAuthentication(URLConnection connection){
		if(isConnected() && getPlatform() instanceof Platform5000)
			((Platform5000)getPlatform()).applyAuthentication(connection);
	}
	
	public Agency getAgencyData(){
		return getPlatform().getAgencyData();
	}
	
	public Agent getAgentData(){
		return getPlatform().getAgentData();
	}	
	
	public void clearAgentCache(){
		agencyAgentsList = null;
	}

	/**
	 * Returns a new list of non-deleted agents on each call. The full list is fetched once; if the
	 * login manager is not available, an empty list is returned and the fetch is tried again next
	 * time.
	 */
	public List<Agent> getAgentList(){
		List<Agent> result = new ArrayList<Agent>();
		if(agencyAgentsList == null){
			ILoginManager lm = (ILoginManager) getRemoteInterface(ILoginManager.class, "loginManagerService");
			if(lm != null)
				agencyAgentsList = lm.getAgentList();
		}
		
		if(agencyAgentsList == null) return result;
		for(Agent agent:agencyAgentsList){
			if(!agent.isDeleted())
				result.add(agent);
		}
		return result;
	}
	
	/**
	 * A broker is any non-deleted agent with a non-empty license text.
	 */
	public List<Agent> getBrokerList(){
		List<Agent> result = new ArrayList<Agent>();

		for(Agent agent:getAgentList()){
			if(agent.getLicense() != null && agent.getLicense().length() >0)
				result.add(agent);
		}
		return result;
	}
	
	/**
	 * Returns null when the locale service cannot be reached or fails, after printing the error.
	 */
	public List<java.util.Locale> getAllLocale(){
		try{
			ILocaleManager lm = (ILocaleManager) getRemoteInterface(ILocaleManager.class, "localeManagerService");
			return lm.getAll();
		}catch (Exception  e) {
			e.printStackTrace();
		}
		return null;
	}

	public void cleanLocaleCache(){
		availableLocale = null;
	}
	
	/**
	 * Keeps each server locale whose agency preference "lang.<language>_<country>" is true, for
	 * example "lang.pl_PL". If none is enabled, the JVM default locale is used, so the list is
	 * never empty.
	 */
	public List<java.util.Locale> getAvailableLocale(){
		if(availableLocale == null){
			List<java.util.Locale> list = getAllLocale();
			if(list == null){
				list = new ArrayList<java.util.Locale>();
			}
			availableLocale = new ArrayList<java.util.Locale>();
			String key = null;
			for(Locale locale:list ){
				key ="lang."+locale.getLanguage()+"_"+locale.getCountry();
				if(getAgencyPreferenceStore().getBoolean(key))
					availableLocale.add(locale);
			}
			if(availableLocale.size() ==0) availableLocale.add(Locale.getDefault());
		}
		return availableLocale;
	}
	
	/**
	 * Prefers the JVM default when it is enabled. Otherwise it takes the first enabled locale:
	 * with [de_DE, en_GB] enabled and default pl_PL, the result is de_DE.
	 */
	public static java.util.Locale getDefaultLocale(){
		List<Locale> list = Platform5000UI.getDefault().getAvailableLocale();
		if(list != null && !list.contains(Locale.getDefault()))
			return list.get(0);
		return Locale.getDefault();
	}

	private void setOffline(boolean offline) {
		this.offline = offline;
	}

	public boolean isOffline() {
		return offline;
	}

	public boolean isIncorectModelVersion() {
		return incorectModelVersion;
	}

	private void setIncorectModelVersion(boolean incorectModelVersion) {
		this.incorectModelVersion = incorectModelVersion;
	}
	
	/**
	 * This and the following getters cache the remote interface or its wrapper on first call; a
	 * null lookup result leaves the field null, so the lookup is repeated.
	 */
	public IOfferFilterDAO getFilterDAO() {
		if(filterDAO == null){
			filterDAO = (IOfferFilterDAO) getPlatform().getRemoteInterface(IOfferFilterDAO.class, "filterManagerService");
		}
		return filterDAO;
	}
	
	public IBasketDAO getBasketDAO(){
		if(localBasketDAO == null){
			localBasketDAO = new BasketDAO(
					(IBasketDAO)getPlatform().getRemoteInterface(IBasketDAO.class, "basketManagerService")
			);
		}
		return localBasketDAO;
	}
	
	public IPrintManager getPrintManager(){
		if(localPrintManager == null){
			localPrintManager = new PrintManager(
					(IPrintManager)getPlatform().getRemoteInterface(IPrintManager.class, "printManagerService")
			);
		}
		return localPrintManager;
	}
	
	public InvestmentDAO getInvestmentManager(){
		if(localInvestmentManager == null){
			localInvestmentManager = new InvestmentDAO(
					(IInvestmentDAO)getPlatform().getRemoteInterface(IInvestmentDAO.class, "investmentManagerService")
			);
		}
		return localInvestmentManager;
	}
	
	public IArchiveHistoryDAO getArchiveHistoryDAO(){
		if(archiveHistoryDAO == null){
			archiveHistoryDAO = (IArchiveHistoryDAO) getPlatform().getRemoteInterface(IArchiveHistoryDAO.class, "archiveHistoryManagerService");
		}
		return archiveHistoryDAO;
	}
	
	public IOfferBankDAO getOfferBankManager() {
		if(offerBankManager == null){
			offerBankManager = (IOfferBankDAO) getDefault().getPlatform().getRemoteInterface(IOfferBankDAO.class,"offerBankService");	
		}
		return offerBankManager;
	}
	
	public IOfferBankCommentDAO getOfferBankCommentDAO() {
		if(offerBankCommentDAO == null){
			offerBankCommentDAO = (IOfferBankCommentDAO) getDefault().getPlatform().getRemoteInterface(IOfferBankCommentDAO.class,"offerBankCommentService");			
		}
		return offerBankCommentDAO;
	}
	
	public IOfferBankPhotoManager getOfferBankPhotoManager() {
		if(offerBankPhotoManager == null){
			offerBankPhotoManager = (IOfferBankPhotoManager) getDefault().getPlatform().getRemoteInterface(IOfferBankPhotoManager.class,"offerBankPhotoManagerService");			
		}
		return offerBankPhotoManager;
	}
	
	public IUsageStatsDAO getUsageStatsDAO(){
		if(usageStatsDAO == null){
			usageStatsDAO = (IUsageStatsDAO) getDefault().getPlatform().getRemoteInterface(IUsageStatsDAO.class,"usageStatsService");
		}
		return usageStatsDAO;
	}
	
	public IAdminMessageManager getAdminMessageManager(){
		if(adminMessageManager == null){
			adminMessageManager = (IAdminMessageManager) getDefault().getPlatform().getRemoteInterface(IAdminMessageManager.class,"adminMessageService");
		}
		return adminMessageManager;
	}
	
	public ILockManager getLockManager(){
		if(lockManager == null){
			lockManager = (ILockManager) getPlatform().getRemoteInterface(ILockManager.class, "lockManagerService");
		}
		return lockManager;
	}
	
	public ICrmEventDAO getCrmEventDAO(){
		if(localCrmEventDAO == null){
			localCrmEventDAO =	new CrmEventDAO(
					(ICrmEventDAO)getPlatform().getRemoteInterface(ICrmEventDAO.class, "crmEventManagerService")
			);
		}
		
		return localCrmEventDAO;
	}
	
	public ICrmTaskDAO getCrmTaskDAO(){
		if(localCrmTaskDAO == null){
			localCrmTaskDAO = new CrmTaskDAO(
					(ICrmTaskDAO)getPlatform().getRemoteInterface(ICrmTaskDAO.class, "crmTaskManagerService")
			);
		}
		return localCrmTaskDAO;
	}
	
	public ISourceAgencyDAO getSourceAgencyDAO(){
		if(localSourceAgencyDAO == null){
			localSourceAgencyDAO = new SourceAgencyDAO(
					(ISourceAgencyDAO)getPlatform().getRemoteInterface(ISourceAgencyDAO.class, "sourceAgencyService")
			);
		}
		return localSourceAgencyDAO;
	}
	
	public IAgencyAdminManager getAgencyAdminManager(){
		if(agencyAdminManager == null){
			agencyAdminManager = (IAgencyAdminManager) getDefault().getRemoteInterface(IAgencyAdminManager.class,"agencyAdminManagerService"); 
		}
		return agencyAdminManager;
	}
	
	public static ILogManager getLog(){
		return getDefault().getPlatform().getLog();
	}
	/**
	 * Cache zezwoleń użytkownika bez relacji z zalogowanym agentem
	 */
	private static Map<Activity,Boolean> otherActivities = new HashMap<Activity, Boolean>();
	/**
	 * Cache zezwoleń użytkownika na obiekty, do których ma relację
	 */
	private static Map<Activity,Boolean> ownerActivities = new HashMap<Activity, Boolean>();
	
	/**
	 * Offline always allows. Otherwise the answer is cached per activity in one of two maps, keyed
	 * only by activity. ownerActivities is used for owner-related activities when the current
	 * agent owns the object or, for a customer, created it or owns one of that customer's offers;
	 * otherwise otherActivities is used. The first server answer for an activity in a map then
	 * applies to every later object that falls into that map.
	 */
	public static boolean can(Activity activity,Object object){
		if(getDefault().isOffline()) return true;
		Agent agent = null;
		Map<Activity,Boolean> cache = otherActivities;
		if(object instanceof IOwner){
			agent = ((IOwner)object).getOwner();
		}
		if(activity.isOwner()){
			if(agent != null && agent.equals(getSession().getAgentData()))
				cache = ownerActivities;
			else{
				if(object instanceof Customer){
					boolean isOwner = false;
					if(!getSession().getAgentData().equals(((Customer)object).getCreatedBy())){
						List<Offer> offers = new ArrayList<Offer>();
						// Checks every property and request header for an offer of this customer
						// owned by the current agent.
						offers.addAll(getDefault().getPropertyDAO().getHeaders());
						offers.addAll(getDefault().getRequestDAO().getHeaders());
						for(Offer o : offers){
							if(o.getCustomer() != null && o.getOwner() != null && 
									o.getCustomer().equals(object) && o.getOwner().equals(getSession().getAgentData())){
								isOwner = true;
								break;
							}
						}
					}
					else{
						isOwner = true;
					}
					if(isOwner)
						cache = ownerActivities;
				}
			}
		}
		if(cache.containsKey(activity))						
			return cache.get(activity);
		else{
			try {
				// An AuthorizationException from the server is cached as a denial, just like a
				// false answer.
				boolean allow = getSession().getLoginManager().canActivity(activity, object);
				cache.put(activity, allow);
				return allow;
			}
			catch (AuthorizationException e) {
				cache.put(activity, false);
				return false;
			}
		}
	}
	
	/**
	 * Czysci listy zezwoleń. 
	 * Uwaga: metoda powinna być wykonana po zmianie uprawnień na serwerze dla danego usera.
	 */
	public static void clearCacheActivities(){
		// Replaces both maps, so the next check asks the server again.
		otherActivities = new HashMap<Activity, Boolean>();
		ownerActivities = new HashMap<Activity, Boolean>();
	}
	
	/**
	 * Reports the activity to the server, and is skipped offline. When the permission limit is
	 * exceeded it shows an error and tries to close the workbench; if closing is refused it shows
	 * a session-expired message. In both cases the exception is rethrown to the caller.
	 */
	public static void exec(Activity activity,Object object) throws AuthorizationException{
		/*
		 * W trybie offline nie ma kontroli dostępu.
		 */
		if(getDefault().isOffline()) return;
		try {
			getSession().getLoginManager().doActivity(activity, object);
		} 
		catch (LimitExceedException e) {
			Display.getDefault().syncExec(new Runnable() {
				
				public void run() {
					MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", 
							"Przekroczono limit uprawnień!");
				}
			});
			if(!PlatformUI.getWorkbench().close()){
				Display.getDefault().syncExec(new Runnable() {
					
					public void run() {
						
						MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", 
								"Sesja wygasła z powodu przekroczenia limitu uprawnień!");			
					}
				});	
			}
			throw e;
		}
	}

	
	/**
	 * Any failure is only printed, so reporting the version never interrupts the caller.
	 */
	public void setLastUsedApplicationVersion(String version) {
		try {
			ILoginManager lm = (ILoginManager) getRemoteInterface(ILoginManager.class, "loginManagerService");
			if(lm != null){
				lm.setLastUsedApplicationVersion(version);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sends "version / vendor", using the separator only when both are non-empty, for example
	 * "17.0.2 / Vendor". Nothing is sent when both are empty.
	 */
	public void setLastUsedJRE(){
		try {
			String version = System.getProperty("java.version");
			String vendor = System.getProperty("java.vendor");
			if("".equals(version) && "".equals(vendor)) return ;
			ILoginManager lm = (ILoginManager) getRemoteInterface(ILoginManager.class, "loginManagerService");
			if(lm != null){
				lm.setLastUsedJRE(version+("".equals(version) || "".equals(vendor)?"":" / ")+vendor);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the OS name followed by " / arch" and " / version" for each part that is non-empty,
	 * for example "Linux / amd64 / 5.4". Nothing is sent when the name is empty.
	 */
	public void setLastUsedOS(){
		try {
			String name = System.getProperty("os.name");
			String arch = System.getProperty("os.arch");
			String version = System.getProperty("os.version");
			if("".equals(name)) return ;
			ILoginManager lm = (ILoginManager) getRemoteInterface(ILoginManager.class, "loginManagerService");
			if(lm != null){
				lm.setLastUsedOS(
						name+
						("".equals(arch)?"":" / "+arch)+
						("".equals(version)?"":" / "+version)
						);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public PersistantStorage getPersistence() {
		return persistence;
	}
	
	/**
	 * Adds the session's measured clock difference to local time; offline there is no server, so
	 * local time is returned.
	 */
	public Date getServerTime(){
		if(isOffline())
			return new Date(System.currentTimeMillis());
		return new Date(System.currentTimeMillis()+getSession().getTimeDifference());
	}
	
	public Date getServerTime(Date date){
		if(isOffline())
			return date;
		return new Date(date.getTime() + getSession().getTimeDifference());
	}

	/**
	 * Defaults on first read to the logged-in agent's department when the session has one; a value
	 * set through the setter takes priority.
	 */
	public AgencyDepartment getCurrentAgencyDepartment() {
		if(currentAgencyDepartment == null && getSession() != null && 
				getSession().getAgentData() != null && getSession().getAgentData().getAgencyDepartment() != null)
			setCurrentAgencyDepartment(getSession().getAgentData().getAgencyDepartment());
		return currentAgencyDepartment;
	}

	public void setCurrentAgencyDepartment(AgencyDepartment currentAgencyDepartment) {
		this.currentAgencyDepartment = currentAgencyDepartment;
	}
	
	private String getServerUrl(String serverurl){
		String url = serverurl;

		if(!url.startsWith("http"))
			url = "http://"+url;
		if(!url.endsWith("/"))
			url += "/";
		return url;
	}

	/**
	 * Names the cache file after an MD5 of user, URL, model version and, if present, the main
	 * bundle's version, with every non-alphanumeric character turned into "_" (so "user;7" becomes
	 * "user_7"). Each login, server or version change therefore gets its own file. Concatenating
	 * with "" turns a missing header into the text "null", which is then appended.
	 */
	private void buildPersistantFile(String username, String url){
		StringBuffer key = new StringBuffer();
		key.append(username.replaceAll("[^A-Za-z0-9]", "_"));
		key.append("_");
		key.append(url.replaceAll("[^A-Za-z0-9]", "_"));
		key.append("_");
		key.append(IPingService.MODEL_VERSION);
		Bundle bundle = Platform.getBundle("com.seldafen.agencja3000");
		if(bundle != null){
			String version = bundle.getHeaders().get("Bundle-Version")+"";
			if(version != null && !"".equals(version)){
				key.append("_");
				key.append(version.replaceAll("[^A-Za-z0-9]", "_"));
			}
		}
		persistantFile = new File(Platform.getLocation()+"/userdata/"+PlatformEncrypter.MD5(key.toString())+".ser");
	}
	
	/**
	 * Needs both pro bundles, while verifyProgramVersion accepts either one of the pair.
	 */
	public boolean isProInstalled(){
		Bundle fullprog = Platform.getBundle("com.seldafen.agencja3000.pro");
		Bundle fullcore = Platform.getBundle("com.seldafen.agencja3000.core.pro");
		if( fullprog != null && fullcore != null){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isLightInstalled(){
		Bundle fullprog = Platform.getBundle("com.seldafen.agencja3000.light");
		Bundle fullcore = Platform.getBundle("com.seldafen.agencja3000.core.light");
		if( fullprog != null && fullcore != null){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Standard is assumed whenever neither the complete pro pair nor the complete light pair is
	 * installed.
	 */
	public boolean isStandardInstalled(){
		if( !isProInstalled() && !isLightInstalled()){
			return true;
		}
		else{
			return false;
		}
	}
	
	
}
