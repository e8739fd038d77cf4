package com.ibm.cfs.rest.client.conn;

import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.internal.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Wraps a {@link org.apache.http.client.HttpClient HttpClient}
 * object to handle HTTP connections.
 */

public class PlainConnection implements HttpConnection {

    protected static final String HTTP_SCHEME = "http";
    /**
     * This map is shared by all instances and keyed by getConnectionsMapKey(). The scheme is not
     * part of the key, so plain and SSL connections to the same host and port share one client.
     */
    protected static final Map<String, DefaultHttpClient> CONNECTIONS = new ConcurrentHashMap<String, DefaultHttpClient>();

    private URL url;
    protected DefaultHttpClient httpClient;
    protected int port;
    protected String hostname;
    protected Integer timeout;

    /**
     * Constructor.
     *
     * @param hostname  The hostname of the server.
     * @param port      The http port number.
     */
    public PlainConnection(String hostname, int port) {
        this.port = port;
        this.hostname = hostname;

        try {
            url = new URL(getProtocol(), hostname, port, "");
        } catch (MalformedURLException e) {
        }

        // This runs last because the map key is built from hostname and port.
        this.initializeHttpClient();
    }

    private void initializeHttpClient() {
        synchronized (CONNECTIONS) {

        httpClient = CONNECTIONS.get(this.getConnectionsMapKey());

        // Share connections using the hostname-port combination as a key.
        // Only create a new one if we don't already have a connection.

        if (httpClient == null) {

            Log.getInstance().finer("Creating connection pool to " + url + "...");
            final SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Only the http scheme on this port is registered here. SSLConnection adds https to
            // the same registry.
            schemeRegistry.register(new Scheme(HTTP_SCHEME, port, PlainSocketFactory.getSocketFactory()));
            final ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(schemeRegistry);
            // Up to 20 concurrent connections are allowed, and all of them may go to a single
            // route.
            cm.setDefaultMaxPerRoute(20);
            cm.setMaxTotal(20);

            HttpParams params = new BasicHttpParams();

            httpClient = new DefaultHttpClient(cm, params);
            CONNECTIONS.put(this.getConnectionsMapKey(), httpClient);
            Log.getInstance().finer("Connection pool created successfully.");
        }
        }
    }


    @Override
    public HttpClient getConnection() {
        return httpClient;
    }

    @Override
    public void close() {
        // This shuts down the pool shared by every connection with the same hostname-port key, not
        // only this one.
        synchronized (CONNECTIONS) {
            if (CONNECTIONS.get(getConnectionsMapKey()) == httpClient) {
                CONNECTIONS.remove(getConnectionsMapKey());
            }
        }
        httpClient.getConnectionManager().shutdown();
    }

    @Override
    public URL getURL() {
        return url;
    }

    @Override
    public String toString() {
        return getURL().toString();
    }

    /**
     * @return the URL scheme used by this connection.
     */
    protected String getProtocol() {
        return HTTP_SCHEME;
    }

    /**
     * Set the connection timeout.
     *
     * @param timeout The timeout, in seconds.
     */
    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    /**
     * @return the map key for set of connections based on hostname and port.
     */
    protected String getConnectionsMapKey() {
        // Example: hostname "host" and port 8080 give "host-8080".
        return hostname + "-" + port;
    }


    @Override
    public Integer getTimeout() {
        return this.timeout;
    }
}
