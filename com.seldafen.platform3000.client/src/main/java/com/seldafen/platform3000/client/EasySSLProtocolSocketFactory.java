/*
 * Builds the SSL sockets that commons-httpclient asks for, all from one TLS context whose single
 * trust manager wraps the JRE's default one. The context is created lazily on the first socket
 * request and reused for every later socket of the same factory instance. Each createSocket
 * overload hands its work to that context's socket factory. The overload that takes connection
 * parameters adds a bound socket with a connect timeout. A failure to build the context is logged
 * and rethrown as HttpClientError, so callers get an unchecked error instead of an IOException.
 */
package com.seldafen.platform3000.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClientError;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SSL socket factory for commons-httpclient 3.x that also accepts a server presenting a single
 * self-signed certificate (still within its validity period). Longer chains are checked by the
 * JRE's default trust manager.
 */
public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private static final Log log = LogFactory.getLog(EasySSLProtocolSocketFactory.class);

	/**
	 * Null until the first socket request. getSSLContext then sets it once, and every socket made
	 * by this instance shares it.
	 */
	private SSLContext sslcontext = null;

	public EasySSLProtocolSocketFactory() {
		super();
	}

	private static SSLContext createEasySSLContext() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			// Both the trust manager's constructor and SSLContext.init can throw here. The catch
			// below turns any such failure into HttpClientError.
			context.init(null, new TrustManager[] { new EasyX509TrustManager() }, null);
			return context;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new HttpClientError(e.toString());
		}
	}

	/**
	 * The method is synchronized so that two threads asking for their first socket at the same
	 * moment build only one context. Without the lock, each thread could create and store its own.
	 */
	private synchronized SSLContext getSSLContext() {
		if (this.sslcontext == null) {
			this.sslcontext = createEasySSLContext();
		}
		return this.sslcontext;
	}

	public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
			throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
	}

	/**
	 * A timeout of 0 means no limit and goes to the plain four-argument overload. Any other value,
	 * in milliseconds, drives a connect on an unconnected socket, for example 5000 waits at most
	 * five seconds.
	 */
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null");
		}
		int timeout = params.getConnectionTimeout();
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		Socket socket = getSSLContext().getSocketFactory().createSocket();
		// Binding before connect fixes the local address and port. A null localAddress gives the
		// wildcard address, and port 0 lets the system choose a free port.
		socket.bind(new InetSocketAddress(localAddress, localPort));
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (java.net.SocketTimeoutException e) {
			// The socket is closed on every failed connect so it does not stay bound. A timeout is
			// rethrown as the ConnectTimeoutException that httpclient expects, with the host and
			// port in the message.
			socket.close();
			throw new ConnectTimeoutException("Przekroczono czas połączenia z " + host + ":" + port);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * Every instance equals every other and all of them share one hash code, so any two factories
	 * of this class compare as interchangeable.
	 */
	public boolean equals(Object obj) {
		return obj != null && obj.getClass().equals(EasySSLProtocolSocketFactory.class);
	}

	public int hashCode() {
		return EasySSLProtocolSocketFactory.class.hashCode();
	}

	/**
	 * Accepts a one-certificate (self-signed) chain that is currently valid; anything else goes to
	 * the default trust manager.
	 */
	private static class EasyX509TrustManager implements X509TrustManager {

		/**
		 * Set once in the constructor, and the constructor throws if none is found, so it is never
		 * null afterwards. It answers all client checks, the accepted issuers and any server chain
		 * that does not have exactly one certificate.
		 */
		private X509TrustManager standardTrustManager = null;

		EasyX509TrustManager() throws Exception {
			// A null KeyStore makes the factory use the JRE's default trust store. The loop keeps
			// the first X509TrustManager the factory returns.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			TrustManager[] trustmanagers = factory.getTrustManagers();
			for (TrustManager tm : trustmanagers) {
				if (tm instanceof X509TrustManager) {
					standardTrustManager = (X509TrustManager) tm;
					break;
				}
			}
			if (standardTrustManager == null) {
				throw new IllegalStateException("Brak domyślnego X509TrustManager");
			}
		}

		public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
			standardTrustManager.checkClientTrusted(certificates, authType);
		}

		public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
			// A chain of exactly one certificate is checked only against the current date, and
			// checkValidity throws when the certificate has expired or is not yet valid. A null
			// chain, or one with two or more certificates, goes to the default manager.
			if (certificates != null && certificates.length == 1) {
				certificates[0].checkValidity();
			} else {
				standardTrustManager.checkServerTrusted(certificates, authType);
			}
		}

		public X509Certificate[] getAcceptedIssuers() {
			return standardTrustManager.getAcceptedIssuers();
		}
	}
}
