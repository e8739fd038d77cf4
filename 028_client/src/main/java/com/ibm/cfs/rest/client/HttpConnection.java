/*
 * Supplies the HTTP client, base URL and optional timeout in seconds that RESTClient is built on.
 */
package com.ibm.cfs.rest.client;

import java.net.URL;

import org.apache.http.client.HttpClient;

public interface HttpConnection {
    public HttpClient getConnection();

    public void close();

    public URL getURL();

    public Integer getTimeout();
}
