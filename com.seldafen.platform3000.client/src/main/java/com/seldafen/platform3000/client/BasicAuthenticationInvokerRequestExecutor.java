/*
 * Sends Spring HTTP invoker calls through Commons HttpClient with basic credentials,
 * gzip-compressed request bodies and a custom "compression" header. Username and password are
 * guarded by the object's monitor, and changing either clears a flag. The next doExecuteRequest
 * sees the cleared flag and installs the credentials and timeouts on the shared client state
 * before handing the call to the parent. Request bodies pass through a GZIPOutputStream, and an
 * answer counts as gzipped only when the server replies with compression: true.
 */
package com.seldafen.platform3000.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.httpinvoker.CommonsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerClientConfiguration;
import org.springframework.remoting.support.RemoteInvocationResult;

public class BasicAuthenticationInvokerRequestExecutor extends CommonsHttpInvokerRequestExecutor {
    /**
     * httpClientStateSet is false until the first request applies credentials and timeouts, and
     * each setter makes it false again.
     */
    private static final Log log = LogFactory.getLog(BasicAuthenticationInvokerRequestExecutor.class);
    private String username;
    private String password;
    private boolean httpClientStateSet = false;
    private boolean httpClientAuthorizationReomved;

    public BasicAuthenticationInvokerRequestExecutor() {
        // Protocol.registerProtocol is static, so this https handler on port 443 replaces the
        // default for every HttpClient in the JVM that resolves "https" afterwards.
        Protocol myhttps = new Protocol("https", new EasySSLProtocolSocketFactory(), 443);
        Protocol.registerProtocol("https", myhttps);
        // Goes through the override below, which builds a client if the parent holds none.
        HttpConnectionManagerParams params = this.getHttpClient().getHttpConnectionManager().getParams();
        params.setConnectionTimeout(10000);
        // False leaves Nagle's algorithm on, so small writes may be batched.
        params.setTcpNoDelay(false);
        // Makes the parent ask the server for gzip-encoded answers.
        this.setAcceptGzipEncoding(true);
    }

    @Override
    public HttpClient getHttpClient() {
        HttpClient ret = super.getHttpClient();
        // A client created here is stored on the parent, so each later call gets this same
        // instance.
        if (ret == null) {
            ret = new HttpClient();
            ret.getHttpConnectionManager().setParams(new HttpConnectionManagerParams());
            this.setHttpClient(ret);
        }
        return ret;
    }

    public synchronized String getUsername() {
        return this.username;
    }

    /**
     * Clearing the flag makes the next request reinstall credentials for the new user.
     */
    public synchronized void setUsername(String username) {
        this.username = username;
        this.httpClientStateSet = false;
    }

    public synchronized String getPassword() {
        return this.password;
    }

    public synchronized void setPassword(String password) {
        this.password = password;
        this.httpClientStateSet = false;
    }

    @Override
    protected RemoteInvocationResult doExecuteRequest(HttpInvokerClientConfiguration config, ByteArrayOutputStream baos) throws IOException, ClassNotFoundException {
        // Client setup runs under the same lock as the setters, so a request never sees a
        // half-changed username and password; the remote call itself runs after the lock is
        // released, so calls are not serialized.
        synchronized (this) {
            HttpClient client = this.getHttpClient();
            URI uri;
            try {
                // A URIException is wrapped as the cause of an IOException because this method may
                // throw only IOException and ClassNotFoundException.
                uri = new URI(config.getServiceUrl());
            } catch (URIException e) {
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            }
            // This block runs on the first request and again after any setUsername, setPassword or
            // setUserAuthorization.
            if (!this.httpClientStateSet) {
                if (this.getUsername() != null) {
                    // The scope takes host and port from the client's host configuration and
                    // matches any realm.
                    client.getState().setCredentials(new AuthScope(client.getHostConfiguration().getHost(), client.getHostConfiguration().getPort(), AuthScope.ANY_REALM), new UsernamePasswordCredentials(this.getUsername(), this.getPassword()));
                } else {
                    // With no username, null credentials are stored for the same scope, replacing
                    // any earlier ones.
                    client.getState().setCredentials(new AuthScope(client.getHostConfiguration().getHost(), client.getHostConfiguration().getPort(), AuthScope.ANY_REALM), null);
                }
                // 30000 ms to connect and 80000 ms to wait for data, replacing the constructor's
                // 10000 ms connection timeout from the first request on.
                client.setConnectionTimeout(30000);
                client.setTimeout(80000);
                this.httpClientStateSet = true;
            }

            // Nothing in this class sets httpClientAuthorizationReomved back to false, so the
            // credentials for the service host are cleared only once per executor.
            if (Platform5000.getSession().isConnected() && !this.httpClientAuthorizationReomved) {
                getHttpClient().getState().setCredentials(null, uri.getHost(), null);
                getHttpClient().getState().setAuthenticationPreemptive(false);
                httpClientAuthorizationReomved = true;
            }
        }
        // Runs outside the lock, so the actual HTTP exchange of several threads can overlap.
        return super.doExecuteRequest(config, baos);
    }

    public void setUserAttemptedAuthorization(String principal, String credentials) {

    }

    /**
     * Both setters take the same monitor again, which Java allows for the holding thread; only the
     * principal is logged, never the credentials.
     */
    public synchronized void setUserAuthorization(String principal, String credentials) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(">>- setUserAuthorization invoked in BasicAuthenticationInvokerRequestExecutor for principal '").append(principal).append("'").toString());
        }
        setUsername(principal);
        setPassword(credentials);
    }

    /**
     * Replaces the parent's test: the answer counts as gzipped only if the "compression" header is
     * exactly "true", and a missing header gives false.
     */
    protected boolean isGzipResponse(PostMethod postMethod) {
        Header responseHeader = postMethod.getResponseHeader("compression");
        if (responseHeader != null && "true".equals(responseHeader.getValue())) {
            return true;
        }
        return false;
    }

    @Override
    protected PostMethod createPostMethod(HttpInvokerClientConfiguration config) throws IOException {
        // A call stopped amid its request or answer (the list views stop their refresh threads with
        // Thread.stop) closes its connection, so the next call on it does not read the stopped call's answer.
        PostMethod postMethod = new PostMethod(config.getServiceUrl()) {
            @Override
            public int execute(HttpState state, HttpConnection conn) throws HttpException, IOException {
                try {
                    // Exceptions pass through untouched; only an Error closes the connection
                    // before it is rethrown.
                    return super.execute(state, conn);
                } catch (Error e) {
                    conn.close();
                    throw e;
                }
            }
        };
        // The parent builds its own post method only so its request headers can be copied onto
        // this subclass; that method is then discarded.
        for (Header header : super.createPostMethod(config).getRequestHeaders()) {
            postMethod.addRequestHeader(header);
        }
        return postMethod;
    }

    @Override
    protected void setRequestBody(HttpInvokerClientConfiguration config, PostMethod postMethod, ByteArrayOutputStream baos) throws IOException {
        // Tells the server that the body written through decorateOutputStream is gzip-compressed.
        postMethod.addRequestHeader("compression", "true");
        super.setRequestBody(config, postMethod, baos);
    }

    @Override
    protected OutputStream decorateOutputStream(OutputStream os) throws IOException {
        // The gzip stream sits directly on the connection stream, under any decoration the parent
        // adds.
        return super.decorateOutputStream(new GZIPOutputStream(os));
    }

    // just an test scenario snippet
    public static void main(String[] args) {

        try {
            // Registers the https handler for port 8443 and sends one GET; the finally block
            // returns the connection to the manager even if the call fails.
            Protocol myhttps = new Protocol("https", new EasySSLProtocolSocketFactory(), 8443);
            Protocol.registerProtocol("https", myhttps);

            HttpClient httpclient = new HttpClient();
            GetMethod httpget = new GetMethod("https://www.service-host.example:8443/");
            try {
                httpclient.executeMethod(httpget);
            } finally {
                httpget.releaseConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
