/*
 * Stand-in for the platform5000 server: a plain Java program that serves, on 127.0.0.1 only, what the
 * Agencja3000 client asks of its server at http://localhost:8080/platform5000/ - the HTTP-invoker
 * services (rmi/<service>), the JSON login endpoint api/auth/userauthorizedcompanylistget,
 * sessionunlocker, the WebDAV tree of each agency (dav/documents/<agencyLogin>/) and the print page
 * print/index.shtml - doing the work on state in memory. Accounts come from the start arguments, reference data from
 * data/reference.txt beside it. Under /ofertynet/ it stands in for the Oferty.net portal (OfertyNetHandler,
 * data/ofertynet.xml beside reference.txt).
 *
 *   java -jar stubs/server/target/standin.jar --account e-mail:password:agencyId:agencyName[:agencyLogin[:ofertynetLogin]] ...
 *        [--port 8080] [--context /platform5000/] [--data stubs/server/data/reference.txt] [--message text]
 *        [--preference agencyId:name=value]   (an agency preference set on the server, e.g. 1:wspon.mls.active=true)
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.interfaces.IAdminMessageManager;
import com.seldafen.platform3000.model.interfaces.IAgencyAdminManager;
import com.seldafen.platform3000.model.interfaces.IArchiveHistoryDAO;
import com.seldafen.platform3000.model.interfaces.IBasketDAO;
import com.seldafen.platform3000.model.interfaces.ICrmEventDAO;
import com.seldafen.platform3000.model.interfaces.ICrmTaskDAO;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.interfaces.IDocumentManager;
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
import com.seldafen.platform3000.model.interfaces.IOfferTypeDAO;
import com.seldafen.platform3000.model.interfaces.IOfflineManager;
import com.seldafen.platform3000.model.interfaces.IPingService;
import com.seldafen.platform3000.model.interfaces.IPrintManager;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IPropertyDocumentManager;
import com.seldafen.platform3000.model.interfaces.IPropertyPhotoManager;
import com.seldafen.platform3000.model.interfaces.IRemoteEventManager;
import com.seldafen.platform3000.model.interfaces.IRemotePreferenceStore;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;
import com.seldafen.platform3000.model.interfaces.ISourceAgencyDAO;
import com.seldafen.platform3000.model.interfaces.ITranslationStoreManager;
import com.seldafen.platform3000.model.interfaces.IUsageStatsDAO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandIn {

	private final ServerState state;
	private final String context;
	private final RmiHandler rmi;
	private final PrintPage print;
	private final AdminMessageService adminMessages = new AdminMessageService();
	private final DavHandler dav;
	MantisHandler mantis;
	/** data/reference.txt or the --data file; the outside peers' stand-ins read their files beside it */
	private File data;
	private int port;
	private HttpServer server;
	private ExecutorService executor;

	StandIn(ServerState state, int port, String context) {
		this.state = state;
		this.port = port;
		this.context = context;
		this.rmi = new RmiHandler(state, context);
		this.dav = new DavHandler(state);
		rmi.register("loginManagerService", ILoginManager.class, new LoginManagerService(state));
		rmi.register("pingService", IPingService.class, new PingService());
		rmi.register("remoteEventManagerService", IRemoteEventManager.class, new RemoteEventService(adminMessages));
		rmi.register("preferenceStoreService", IRemotePreferenceStore.class, new PreferenceStoreService(state));
		rmi.register("customerManagerService", ICustomerDAO.class, new CustomerService(state));
		rmi.register("requestManagerService", IRequestDAO.class, new RequestService(state));
		rmi.register("propertiesManagerService", IPropertiesDAO.class, new PropertiesService(state));
		rmi.register("locationManagerService", ILocationDAO.class, new LocationService(state));
		rmi.register("offerTypeService", IOfferTypeDAO.class, new OfferTypeService(state));
		rmi.register("currencyManagerService", ICurrencyManager.class, new CurrencyService(state));
		rmi.register("logManagerService", ILogManager.class, new LogService(state));
		rmi.register("documentManagerService", IDocumentManager.class, new DocumentService(state));
		rmi.register("propertyPhotoManagerService", IPropertyPhotoManager.class, new PropertyPhotoService(state));
		rmi.register("propertyDocumentManagerService", IPropertyDocumentManager.class, new PropertyDocumentService(state));
		rmi.register("dictionaryManagerService", IDictionaryManager.class, new DictionaryService(state));
		rmi.register("translationManagerService", ITranslationStoreManager.class, new TranslationService(state));
		rmi.register("localeManagerService", ILocaleManager.class, new LocaleService(state));
		rmi.register("filterManagerService", IOfferFilterDAO.class, new FilterService(state));
		rmi.register("basketManagerService", IBasketDAO.class, new BasketService(state));
		rmi.register("printManagerService", IPrintManager.class, new PrintService(state));
		rmi.register("investmentManagerService", IInvestmentDAO.class, new InvestmentService(state));
		rmi.register("archiveHistoryManagerService", IArchiveHistoryDAO.class, new ArchiveHistoryService(state));
		rmi.register("offerBankService", IOfferBankDAO.class, new OfferBankService(state));
		rmi.register("offerBankCommentService", IOfferBankCommentDAO.class, new OfferBankCommentService(state));
		rmi.register("offerBankPhotoManagerService", IOfferBankPhotoManager.class, new OfferBankPhotoService(state));
		rmi.register("usageStatsService", IUsageStatsDAO.class, new UsageStatsService(state));
		rmi.register("adminMessageService", IAdminMessageManager.class, adminMessages);
		rmi.register("lockManagerService", ILockManager.class, new LockService(state));
		rmi.register("crmEventManagerService", ICrmEventDAO.class, new CrmEventService(state));
		rmi.register("crmTaskManagerService", ICrmTaskDAO.class, new CrmTaskService(state));
		rmi.register("sourceAgencyService", ISourceAgencyDAO.class, new SourceAgencyService(state));
		rmi.register("agencyAdminManagerService", IAgencyAdminManager.class, new AgencyAdminService(state));
		rmi.register("offlineManagerService", IOfflineManager.class, new OfflineService(state, rmi));
		this.print = new PrintPage(state);
	}

	public static void main(String[] args) throws IOException {
		StandIn standIn;
		try {
			standIn = create(args);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.err.println("Użycie: java -jar standin.jar --account e-mail:hasło:idAgencji:nazwaAgencji[:loginAgencji[:loginOfertyNet]] ..."
					+ " [--port 8080] [--context /platform5000/] [--data plik] [--message tekst] [--preference idAgencji:nazwa=wartość]");
			System.exit(2);
			return;
		}
		standIn.start();
	}

	/**
	 * Builds the server from start arguments: --account (repeatable, at least one), --port, --context,
	 * --data, --message (repeatable: the administrator's messages), --preference (repeatable: agency
	 * preferences the server's operator sets, agencyId:name=value). Throws IllegalArgumentException for bad arguments.
	 */
	static StandIn create(String[] args) throws IOException {
		int port = 8080;
		String context = "/platform5000/";
		File data = null;
		List<String[]> accounts = new ArrayList<String[]>();
		List<String> messages = new ArrayList<String>();
		List<String> preferences = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (i + 1 >= args.length) {
				throw new IllegalArgumentException("Brak wartości po " + arg);
			}
			String value = args[++i];
			if ("--port".equals(arg)) {
				port = Integer.parseInt(value);
			} else if ("--context".equals(arg)) {
				context = (value.startsWith("/") ? "" : "/") + value + (value.endsWith("/") ? "" : "/");
			} else if ("--data".equals(arg)) {
				data = new File(value);
			} else if ("--message".equals(arg)) {
				messages.add(value);
			} else if ("--preference".equals(arg)) {
				if (!value.matches("\\d+:[^=]+=.*")) {
					throw new IllegalArgumentException("Zły opis ustawienia agencji: " + value);
				}
				preferences.add(value);
			} else if ("--account".equals(arg)) {
				String[] f = value.split(":", -1);
				if (f.length < 4 || f.length > 6 || f[0].indexOf('@') < 0) {
					throw new IllegalArgumentException("Zły opis konta: " + value);
				}
				accounts.add(f);
			} else {
				throw new IllegalArgumentException("Nieznany argument: " + arg);
			}
		}
		if (accounts.isEmpty()) {
			throw new IllegalArgumentException("Podaj co najmniej jedno konto (--account).");
		}
		data = data != null ? data : defaultDataFile();
		ServerState state = new ServerState(ReferenceData.read(data));
		for (String[] f : accounts) {
			int agencyId;
			try {
				agencyId = Integer.parseInt(f[2]);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Zły identyfikator agencji: " + f[2]);
			}
			ServerState.Account account = state.addAccount(f[0], f[1], agencyId, f[3], f.length > 4 ? f[4] : null);
			if (f.length > 5 && f[5].length() > 0) {
				account.getAgent().getAgency().setOfertynetLogin(f[5]);
			}
		}
		for (String p : preferences) {
			state.setPreference("agency:" + p.substring(0, p.indexOf(':')), p.substring(p.indexOf(':') + 1, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		}
		StandIn standIn = new StandIn(state, port, context);
		standIn.data = data;
		for (String m : messages) {
			standIn.adminMessages.add(m);
		}
		return standIn;
	}

	/**
	 * data/reference.txt of this module: beside target/, where the classes or the jar are.
	 */
	private static File defaultDataFile() {
		try {
			File code = new File(StandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(code.getParentFile().getParentFile(), "data/reference.txt");
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	ServerState getState() {
		return state;
	}

	int getPort() {
		return port;
	}

	void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext(context, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					dispatch(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace(System.out);
					sendText(exchange, 500, "Błąd serwera zastępczego: " + e);
				} finally {
					exchange.close();
				}
			}
		});
		server.createContext("/mantis/", mantis = new MantisHandler(new File(data.getParentFile(), "mantis.txt")));
		server.createContext("/youtube/", new YouTubeHandler(new File(data.getParentFile(), "youtube.txt")));
		server.createContext("/ofertynet/", new OfertyNetHandler(new File(data.getParentFile(), "ofertynet.xml"), "/ofertynet/"));
		server.createContext("/wspon/", new WsponHandler(new File(data.getParentFile(), "wspon.json")));
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		port = server.getAddress().getPort();
		System.out.println("Serwer zastępczy platform5000: http://localhost:" + port + context);
		for (Agency a : state.getAgencies()) {
			System.out.println("  agencja " + a.getId() + " \"" + a.getName() + "\" (login " + a.getLogin() + ", wersja programu: "
					+ (a.getUsedProgram() != null ? a.getUsedProgram() : "brak") + ")");
		}
	}

	void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		// the program joins its server address and "/api/..." without checking for a trailing "/"
		String path = exchange.getRequestURI().getPath().substring(context.length()).replaceAll("/+", "/");
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (path.startsWith("rmi/")) {
			rmi.handle(exchange, path.substring(4));
		} else if (path.startsWith("dav/documents/")) {
			dav.handle(exchange, path.substring(14));
		} else if ("api/auth/userauthorizedcompanylistget".equals(path)) {
			companyList(exchange);
		} else if ("sessionunlocker".equals(path)) {
			RmiHandler.readAll(exchange.getRequestBody());
			String sid = query(exchange.getRequestURI().getRawQuery()).get("sid");
			boolean ended = sid != null && state.endSession(sid.trim());
			if (ended) {
				System.out.println("Sesja " + sid.trim() + " zakończona przez sessionunlocker");
			}
			sendText(exchange, 200, ended ? "OK" : "Brak sesji");
		} else if ("print/index.shtml".equals(path)) {
			print.handle(exchange);
		} else {
			RmiHandler.readAll(exchange.getRequestBody());
			sendText(exchange, 404, "Nie ma: " + path);
		}
	}

	/**
	 * POST username, password (form) - the agencies of the matching accounts as
	 * {"data":{"0":{"agency_id":"1","agency_name":"..."}}}; empty data for wrong credentials.
	 */
	private void companyList(HttpExchange exchange) throws IOException {
		String form = new String(RmiHandler.readAll(exchange.getRequestBody()), "UTF-8");
		if (!"POST".equals(exchange.getRequestMethod())) {
			sendText(exchange, 405, "Tylko POST");
			return;
		}
		Map<String, String> params = query(form);
		StringBuilder json = new StringBuilder("{\"data\":{");
		if (params.get("username") != null && params.get("password") != null) {
			int i = 0;
			for (ServerState.Account a : state.findAccounts(params.get("username").trim(), params.get("password"))) {
				Agency agency = a.getAgent().getAgency();
				json.append(i > 0 ? "," : "").append('"').append(i++).append("\":{\"agency_id\":\"").append(agency.getId())
						.append("\",\"agency_name\":").append(jsonString(agency.getName())).append('}');
			}
		}
		json.append("}}");
		byte[] body = json.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String jsonString(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (s != null ? s : "").toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	static Map<String, String> query(String query) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		if (query == null) {
			return result;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return result;
	}

	/**
	 * The value of a request cookie, or null.
	 */
	static String cookie(HttpExchange exchange, String name) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers == null) {
			return null;
		}
		for (String header : headers) {
			for (String part : header.split("[;,]")) {
				int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
					String value = part.substring(eq + 1).trim();
					return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
							? value.substring(1, value.length() - 1) : value;
				}
			}
		}
		return null;
	}

	static void sendText(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
