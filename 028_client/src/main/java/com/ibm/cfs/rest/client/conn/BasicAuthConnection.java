package com.ibm.cfs.rest.client.conn;

import com.ibm.cfs.rest.client.internal.Log;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Extends a {@link org.apache.http.client.HttpClient HttpClient}
 * object with username/password credentials.
 */
public class BasicAuthConnection extends PlainConnection {

    protected String username;
    protected int port;

    /**
     * Constructor.
     *
     * @param hostname  The hostname of the server.
     * @param port      The http port number.
     * @param username  The username to authenticate with.
     * @param password  The password to authenticate with.
     */
    public BasicAuthConnection(String hostname, int port, String username, String password) {
        super(hostname, port);
        this.username = username;
        this.hostname = hostname;

        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
        AuthScope httpAuthScope = new AuthScope(hostname, port);

        // The pool from super() is shared by every connection with the same hostname-port key. If
        // it already holds credentials for this scope that differ in user or password, a new pool
        // replaces it under that key, and the earlier holders keep the old client with their own
        // credentials.
        if (httpClient.getCredentialsProvider() != null && httpClient.getCredentialsProvider().getCredentials(httpAuthScope) != null) {
            if (!httpClient.getCredentialsProvider().getCredentials(httpAuthScope).getUserPrincipal().equals(credentials.getUserPrincipal()) || !httpClient.getCredentialsProvider().getCredentials(httpAuthScope).getPassword().equals(credentials.getPassword())) {
                CONNECTIONS.remove(httpClient);
                this.httpClient = null;

                Log.getInstance().finer("Creating connection pool to " + hostname + "...");
                final SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme(HTTP_SCHEME, port, PlainSocketFactory.getSocketFactory()));
                final ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(schemeRegistry);
                // These are the same limits as PlainConnection: 20 connections per route and 20 in
                // total.
                cm.setDefaultMaxPerRoute(20);
                cm.setMaxTotal(20);

                HttpParams params = new BasicHttpParams();

                httpClient = new DefaultHttpClient(cm, params);
                CONNECTIONS.put(getConnectionsMapKey(), httpClient);
                Log.getInstance().finer("Connection pool created successfully.");
            }
        }

        // This sets the credentials on either the shared client or the new one. If no credentials
        // were stored yet, later connections to this key are compared against these.
        this.httpClient.getCredentialsProvider().setCredentials(httpAuthScope, credentials);
    }

    /**
     * Constructor.
     *
     * @param hostname  The hostname of the server.
     * @param port      The http port number.
     * @param username  The username to authenticate with.
     * @param password  The password to authenticate with.
     * @param timeout   The connection timeout, in seconds.
     */
    public BasicAuthConnection(String hostname, int port, String username, String password, Integer timeout) {
        // The timeout is only stored here. The pool built by the other constructor is not
        // reconfigured.
        this(hostname, port, username, password);
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return this.username + "@" + this.getURL().toString();
    }
}
