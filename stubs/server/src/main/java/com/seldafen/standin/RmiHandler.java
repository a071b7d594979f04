/*
 * Stand-in for the platform5000 server: the HTTP-invoker endpoint POST <context>rmi/<service>. It
 * authenticates the call (session cookie JSESSIONID, else HTTP Basic "e-mail;agencyId" with a 401
 * challenge), reads Spring's RemoteInvocation (gzip when the request says "compression: true"),
 * invokes the method on the service object and writes a RemoteInvocationResult the same way. A method
 * the service object does not have is answered with an exception naming it.
 */
package com.seldafen.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.springframework.remoting.rmi.CodebaseAwareObjectInputStream;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

class RmiHandler {

	private static final String CONTENT_TYPE = "application/x-java-serialized-object";

	private final ServerState state;
	private final String cookiePath;
	private final Map<String, Class> interfaces = new LinkedHashMap<String, Class>();
	private final Map<String, Object> services = new LinkedHashMap<String, Object>();

	RmiHandler(ServerState state, String context) {
		this.state = state;
		this.cookiePath = context.length() > 1 ? context.substring(0, context.length() - 1) : context;
	}

	/**
	 * Exports a service. The service object need not implement the interface, but each of its public
	 * methods must be a method of the interface (checked here); calls of the other interface methods
	 * are answered with an exception. A null service object exports the name with no methods yet.
	 */
	void register(String name, Class iface, Object service) {
		if (service != null) {
			for (Method m : service.getClass().getDeclaredMethods()) {
				if (!Modifier.isPublic(m.getModifiers()) || Modifier.isStatic(m.getModifiers()) || m.isSynthetic()) {
					continue;
				}
				Method im;
				try {
					im = iface.getMethod(m.getName(), m.getParameterTypes());
				} catch (NoSuchMethodException e) {
					throw new IllegalStateException(service.getClass().getSimpleName() + ": metody " + signature(iface, m.getName(),
							m.getParameterTypes()) + " nie ma w interfejsie");
				}
				if (!im.getReturnType().isAssignableFrom(m.getReturnType())) {
					throw new IllegalStateException(service.getClass().getSimpleName() + ": inny typ wyniku niż w " + im);
				}
				for (Class ex : m.getExceptionTypes()) {
					if (!RuntimeException.class.isAssignableFrom(ex) && !declares(im, ex)) {
						throw new IllegalStateException(service.getClass().getSimpleName() + ": " + ex.getSimpleName()
								+ " nie jest zadeklarowany w " + im);
					}
				}
			}
			services.put(name, service);
		}
		interfaces.put(name, iface);
	}

	private static boolean declares(Method m, Class exception) {
		for (Class ex : m.getExceptionTypes()) {
			if (ex.isAssignableFrom(exception)) {
				return true;
			}
		}
		return false;
	}

	void handle(HttpExchange exchange, String serviceName) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		Class iface = interfaces.get(serviceName);
		if (iface == null) {
			StandIn.sendText(exchange, 404, "Nieznana usługa: " + serviceName);
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			StandIn.sendText(exchange, 405, "Tylko POST");
			return;
		}
		Session session = authenticate(exchange);
		if (session == null) {
			return;
		}
		boolean compressed = "true".equals(exchange.getRequestHeaders().getFirst("compression"));
		RemoteInvocation invocation;
		try {
			InputStream in = new ByteArrayInputStream(body);
			if (compressed) {
				in = new GZIPInputStream(in);
			}
			ObjectInputStream ois = new CodebaseAwareObjectInputStream(in, getClass().getClassLoader(), null);
			invocation = (RemoteInvocation) ois.readObject();
		} catch (ClassNotFoundException e) {
			StandIn.sendText(exchange, 400, "Nieznana klasa w żądaniu: " + e.getMessage());
			return;
		} catch (ClassCastException e) {
			StandIn.sendText(exchange, 400, "Żądanie nie jest RemoteInvocation");
			return;
		}
		byte[] result;
		synchronized (state) {
			Session.CURRENT.set(session);
			try {
				result = write(invoke(iface, services.get(serviceName), invocation), compressed);
			} finally {
				Session.CURRENT.remove();
			}
		}
		exchange.getResponseHeaders().set("Content-Type", CONTENT_TYPE);
		if (compressed) {
			exchange.getResponseHeaders().set("compression", "true");
		}
		exchange.sendResponseHeaders(200, result.length);
		OutputStream out = exchange.getResponseBody();
		out.write(result);
		out.close();
	}

	/**
	 * The session of the call: by its cookie, else a new one for valid Basic credentials. Sends 401
	 * with a Basic challenge (no or wrong credentials) or 403 (disabled or expired agent, disabled agency)
	 * and returns null otherwise.
	 */
	private Session authenticate(HttpExchange exchange) throws IOException {
		String sid = StandIn.cookie(exchange, "JSESSIONID");
		Session session = sid != null ? state.getSession(sid) : null;
		if (session != null) {
			return session;
		}
		ServerState.Account account = basicAccount(state, exchange);
		if (account == null) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"platform5000\"");
			StandIn.sendText(exchange, 401, "Wymagane logowanie");
			return null;
		}
		if (!ServerState.isActive(account.getAgent())) {
			StandIn.sendText(exchange, 403, "Konto zablokowane");
			return null;
		}
		session = state.openSession(account);
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.getId() + "; Path=" + cookiePath);
		System.out.println("Nowa sesja " + session.getId() + ": " + account.getEmail() + " (agencja "
				+ account.getAgent().getAgency().getId() + ")");
		return session;
	}

	/**
	 * The account of valid HTTP Basic credentials ("e-mail;agencyId" and password), or null.
	 */
	static ServerState.Account basicAccount(ServerState state, HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		String userPassword;
		try {
			userPassword = new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8");
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = userPassword.indexOf(':');
		return colon > 0 ? state.authenticate(userPassword.substring(0, colon), userPassword.substring(colon + 1)) : null;
	}

	private static RemoteInvocationResult invoke(Class iface, Object service, RemoteInvocation invocation) {
		String signature = signature(iface, invocation.getMethodName(), invocation.getParameterTypes());
		Method method = null;
		try {
			iface.getMethod(invocation.getMethodName(), invocation.getParameterTypes());
			if (service != null) {
				method = service.getClass().getMethod(invocation.getMethodName(), invocation.getParameterTypes());
			}
		} catch (NoSuchMethodException e) {
			method = null;
		}
		if (method == null || method.getDeclaringClass() == Object.class) {
			System.out.println("Brak metody: " + signature);
			return new RemoteInvocationResult(new IllegalStateException("Serwer zastępczy nie obsługuje metody " + signature));
		}
		try {
			return new RemoteInvocationResult(method.invoke(service, invocation.getArguments()));
		} catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof RuntimeException || e.getTargetException() instanceof Error) {
				System.out.println("Błąd w " + signature + ":");
				e.getTargetException().printStackTrace(System.out);
			}
			return new RemoteInvocationResult(e);
		} catch (IllegalAccessException e) {
			return new RemoteInvocationResult(e);
		}
	}

	private static byte[] write(RemoteInvocationResult result, boolean compressed) throws IOException {
		try {
			return serialize(result, compressed);
		} catch (IOException e) {
			System.out.println("Nie można wysłać wyniku: " + e);
			return serialize(new RemoteInvocationResult(new IllegalStateException("Serwer zastępczy nie może wysłać wyniku: " + e)),
					compressed);
		}
	}

	private static byte[] serialize(RemoteInvocationResult result, boolean compressed) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = compressed ? new GZIPOutputStream(bytes) : bytes;
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(result);
		oos.close();
		return bytes.toByteArray();
	}

	static String signature(Class iface, String name, Class[] types) {
		StringBuilder sb = new StringBuilder(iface.getSimpleName()).append('.').append(name).append('(');
		for (int i = 0; types != null && i < types.length; i++) {
			sb.append(i > 0 ? ", " : "").append(types[i].getSimpleName());
		}
		return sb.append(')').toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
