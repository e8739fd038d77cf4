package com.ibm.cfs.director.v62x.metrics.client;

import com.ibm.cfs.director.client.common.ClientConstants;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.exceptions.DirectorClientException;
import com.ibm.cfs.director.metrics.client.HttpLiveMetricsClient;
import com.ibm.cfs.director.metrics.client.LiveMetricsClient;
import com.ibm.cfs.director.metrics.client.LiveMetricsClientService;
import com.ibm.cfs.director.v62x.metrics.client.http.LiveMetrics632ByHttp;
import com.ibm.cfs.director.v62x.metrics.client.http.LiveMetrics63ByHttp;
import com.ibm.cfs.director.v62x.metrics.client.http.LiveMetricsByHttp;
import com.ibm.cfs.director.v62x.metrics.client.http.RawLiveMetrics632ByHttp;
import com.ibm.cfs.director.v62x.metrics.client.http.RawLiveMetrics63ByHttp;
import com.ibm.cfs.director.v62x.metrics.client.http.RawLiveMetricsByHttp;
import com.ibm.cfs.director.v62x.metrics.client.mock.LiveMetricsMockClientFactory;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.RESTClientException;
import com.ibm.cfs.rest.client.conn.SSLConnection;

import java.io.File;

/**
 * Factory class to create instances of live metrics clients.
 */
public class LiveMetricsClientFactory implements LiveMetricsClientService
{
    /**
     * Connection failure error message.
     */
    private static final String CONNECTION_FAILURE = "Error creating the Director secure connection.";

    /**
     * Communication timeout in seconds.
     */
    private static Integer timeout;

    /**
     * Create and return a raw metrics client instance that allows the user to get resources from the
     * live metrics APIs, using the default port (8422) and no key store file.
     * 
     * @param metricsVersion
     *            - Version of live metrics APIs to use
     * @param hostname
     *            - IP address or host name of the server to connect to.
     * @param username
     *            - Username to be used for authentication with the server.
     * @param password
     *            - Password to be used for authentication with the server.
     * @return HttpLiveMetricsClient - Raw LiveMetrics client.
     * @throws DirectorClientException
     *             - Exception.
     */
    public static HttpLiveMetricsClient getRawInstance(LiveMetricsClient.LiveMetricsVersion metricsVersion,
            String hostname, String username, String password) throws DirectorClientException
    {
        // Delegates with a null port, key store file and key store password, so the connection
        // uses the defaults from getSSLConnection.
        return getRawInstance(metricsVersion, hostname, username, password,
                null, null, null);
    }

    /**
     * Same defaults as the four-argument getRawInstance; the raw client is then wrapped by
     * getClient according to the Director version it reports.
     */
    public static LiveMetricsClient getInstance(LiveMetricsClient.LiveMetricsVersion metricsVersion, String hostname,
            String username, String password) throws DirectorClientException
    {
        return getInstance(metricsVersion, hostname, username, password, null, null, null);
    }

    /**
     * The raw client class is chosen by the ISDAPI version of the existing client, and its
     * connection is reused rather than a new one being opened.
     */
    public static HttpLiveMetricsClient getRawInstance(HttpClient client)
    {
        return getRawClient(client.getISDAPIVersion(), client.getConnection());
    }

    /**
     * Mapping: null gives the 6.3 client; V62 and V621 give the 6.1.2 client; V63 gives the 6.3
     * client; V632 and any other value give the 6.3.2 client.
     */
    private static HttpLiveMetricsClient getRawClient(HttpClient.ISDAPIVersion version, HttpConnection connection)
    {
        if (version == null)
            return new RawLiveMetrics63ByHttp(connection);

        if (HttpClient.ISDAPIVersion.V62.equals(version) || HttpClient.ISDAPIVersion.V621.equals(version))
            return new RawLiveMetricsByHttp(connection);
        else if (HttpClient.ISDAPIVersion.V63.equals(version))
            return new RawLiveMetrics63ByHttp(connection);
        else if (HttpClient.ISDAPIVersion.V632.equals(version))
        {
            return new RawLiveMetrics632ByHttp(connection);
        }
        return new RawLiveMetrics632ByHttp(connection);
    }

    /**
     * Only V612 selects the 6.1.2 client; V63, null and every other value get the 6.3 client. No
     * LiveMetricsVersion ever yields the 6.3.2 raw client here.
     */
    private static HttpLiveMetricsClient getRawClient(LiveMetricsClient.LiveMetricsVersion version,
            HttpConnection connection)
    {
        if (version == null)
            return new RawLiveMetrics63ByHttp(connection);

        if (LiveMetricsClient.LiveMetricsVersion.V612.equals(version))
            return new RawLiveMetricsByHttp(connection);
        else if (LiveMetricsClient.LiveMetricsVersion.V63.equals(version))
            return new RawLiveMetrics63ByHttp(connection);
      
        return new RawLiveMetrics63ByHttp(connection);
    }

    public static LiveMetricsClient getInstance(HttpClient client)
    {
        return getClient(getRawInstance(client));
    }

    private static LiveMetricsByHttp getClient(HttpLiveMetricsClient rawClient)
    {
        final String directorVersion = rawClient.getDirectorVersion();
        if (directorVersion.equals(LiveMetricsByHttp.DIRECTOR_VERSION))
            return new LiveMetricsByHttp(rawClient);
        else if (directorVersion.equals(LiveMetrics63ByHttp.DIRECTOR_VERSION))
            return new LiveMetrics63ByHttp(rawClient);
        else if (directorVersion.equals(RawLiveMetrics632ByHttp.DIRECTOR_VERSION))
            return new LiveMetrics632ByHttp(rawClient);
        
        return new LiveMetrics632ByHttp(rawClient);
    }

    /**
     * Create and return a metrics client instance that allows the user to get resources from the
     * live metrics APIs. When a keystore file is specified, but no password is specified, it
     * assumes the well known password value is 'ibmpassw0rd'.
     * 
     * @param version
     *            - Version of live metrics APIs to use
     * @param hostname
     *            - IP address or host name of the server to connect to.
     * @param username
     *            - Username to be used for authentication with the server.
     * @param password
     *            - Password to be used for authentication with the server.
     * @param port
     *            - Secure TCP port used to communicate with the Director REST APIs.
     * @param keystoreFile
     *            - Location of a Java key store file with the Director's server root certificate
     *            imported into it.
     * @param keystorePassword
     *            - Password for the specified keystore.
     * @return Metrics client.
     * @throws DirectorClientException
     *             - Exception.
     */
    public static LiveMetricsClient getInstance(LiveMetricsClient.LiveMetricsVersion version, String hostname,
            String username, String password, Integer port, File keystoreFile,
            String keystorePassword) throws DirectorClientException
    {
        return getClient(getRawInstance(version, hostname, username, password, port, keystoreFile,
                keystorePassword));
    }

    /**
     * Create and return a raw live metrics client instance that allows the user to get resources
     * from the live metrics APIs. When a keystore file is specified, but no password is specified, it
     * assumes the well known password value is 'ibmpassw0rd'.
     * 
     * @param version
     *            - Version of live metrics APIs to use
     * @param hostname
     *            - IP address or host name of the server to connect to.
     * @param username
     *            - Username to be used for authentication with the server.
     * @param password
     *            - Password to be used for authentication with the server.
     * @param port
     *            - Secure TCP port used to communicate with the Director REST APIs.
     * @param keystoreFile
     *            - Location of a Java key store file with the Director's server root certificate
     *            imported into it.
     * @param keystorePassword
     *            - Password for the specified keystore.
     * @return Raw LiveMetrics client.
     * @throws DirectorClientException
     *             - Exception.
     */
    public static HttpLiveMetricsClient getRawInstance(LiveMetricsClient.LiveMetricsVersion version, String hostname,
            String username, String password, Integer port, File keystoreFile,
            String keystorePassword) throws DirectorClientException
    {
        return getRawClient(version, getSSLConnection(hostname, username, password, port, keystoreFile,
                keystorePassword));
    }

    /**
     * Returns a SSL Connection based on the input parameters.
     */
    private static HttpConnection getSSLConnection(String hostname, String username,
            String password, Integer port, File keystoreFile, String keystorePassword)
            throws DirectorClientException
    {
        // A null key store password is replaced by the built-in default; a null key store file is
        // passed through unchanged.
        if (keystorePassword == null)
        {
            keystorePassword = "ibmpassw0rd";
        }

        // A null port falls back to 8422.
        if (port == null)
        {
            port = Integer.valueOf(ClientConstants.DEFAULT_HTTPS_PORT);
        }

        try
        {
            // timeout is shared by every connection created after setTimeout; until then it is
            // null and is passed as null.
            return (HttpConnection) new SSLConnection(hostname, port, username, password, keystoreFile,
                    keystorePassword, timeout);
        }
        catch (RESTClientException e)
        {
            // The RESTClientException is kept as the cause under a fixed message, so callers only
            // see DirectorClientException.
            throw new DirectorClientException(CONNECTION_FAILURE, e);
        }
    }

    /**
     * Utility method to set communication timeout.
     * 
     * @param timeoutInSeconds
     *            - Communication timeout in seconds
     */
    @Override
    public void setTimeout(int timeoutInSeconds)
    {
        // Stored in a static field, so calling this on any factory instance changes the timeout
        // for all later connections from every instance and static method.
        timeout = Integer.valueOf(timeoutInSeconds);
    }

    /**
     * The mock check comes first, so a host name ending in "mock" never opens an SSL connection. A
     * null host name throws NullPointerException.
     */
    @Override
    public LiveMetricsClient createClient(LiveMetricsClient.LiveMetricsVersion version, String hostname,
            String username, String password) throws DirectorClientException
    {
        // Host names ending in "mock" get a mock client
        if (hostname.endsWith("mock"))
            return LiveMetricsMockClientFactory.getInstance();
        return getInstance(version, hostname, username, password);
    }

	@Override
	public LiveMetricsClient createClient(HttpClient client) {
        // Mock clients also skip getInstance, so no raw client is built from their connection.
        if (client.isMockConnection()) 
            return LiveMetricsMockClientFactory.getInstance();

		return getInstance(client);
	}

}
