package com.ibm.cfs.vmware.client.impl.internal;

import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.RESTClient;
import com.ibm.cfs.rest.client.RESTClientException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.conn.PlainConnection;
import com.ibm.cfs.rest.client.conn.SSLConnection;
import com.ibm.cfs.rest.client.keystore.KeyStoreManager;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.vmware.client.Constants;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class VMWareHostClientByHttp extends RESTClient {

    public static final int DEFAULT_CONNECTION_TIMEOUT = -1;

    protected static final String DATASTORE_TRANSFER_MIME_TYPE = "binary/octet-stream";
    private static final String FOLDER_URI = "folder/";

    // query parameters
    private static final String DATACENTER_PATH_QUERY = "dcPath=";
    private static final String DATASTORE_NAME_QUERY = "dsName=";

    public VMWareHostClientByHttp(HttpConnection connectionIn) {

        super(connectionIn);

        // validate responses by throwing exceptions for 4xx and 5xx responses
        this.setValidateResponses(true);
    }

    public String getBaseRootPath() {
        return "";
    }

    /**
     * Create or update a file on the guest FS using a PUT
     */
    public Response putGuestFile(String resourceURI, String guestFileData) throws ConnectionFailureException {

        final Request guestFileRequest = new Request(guestFileData);

        return validateResponse(this.put(resourceURI, guestFileRequest));
    }

    /**
     * Get a guest file using a GET
     */
    public Response getGuestFile(String resourceURI) throws ConnectionFailureException {
        return validateResponse(this.get(resourceURI));
    }

    /**
     * Create URI for file resource
     */
    private URI buildFileResourceURI(String file, String datacenter, String datastore, String path) throws URISyntaxException {

        if (file == null || file.trim().isEmpty()) {
            throw new IllegalArgumentException(Messages.getInstance().getString("log.severe.file.name.is.null"));
        }

        // build URI path
        final StringBuilder resourceURIPath = new StringBuilder(128);
        resourceURIPath.append(FOLDER_URI); // "folder"
        resourceURIPath.append(path);
        resourceURIPath.append("/");
        resourceURIPath.append(file);

        // build query path
        final StringBuilder queryPath = new StringBuilder(128);
        queryPath.append(DATACENTER_PATH_QUERY);
        queryPath.append(datacenter);
        queryPath.append("&");
        queryPath.append(DATASTORE_NAME_QUERY);
        queryPath.append(datastore);

        // e.g. folder/some/path/some.iso?dcPath=<datacenter>&dsName=<datastore>

        // create a URI from the path parts
        // the reason for not just using single-argument URI constructor is that it 'quotes' illegal characters for us
        return new URI(null, null, resourceURIPath.toString(), queryPath.toString(), null);
    }

    /**
     *
     * @param file
     * @param datacenter
     * @param datastore
     * @param path
     * @return
     * @throws ConnectionFailureException
     * @throws URISyntaxException
     */
    public Response putFileToDatastore(File file, String datacenter, String datastore, String path) throws ConnectionFailureException, URISyntaxException {

        // create URI using the parts
        final URI resourceURI = buildFileResourceURI(file.getName(), datacenter, datastore, path);

        final Request request = new Request(file.getName());
        request.setType(DATASTORE_TRANSFER_MIME_TYPE);

        return validateResponse(this.putFile(resourceURI.toString(), request, file));
    }

    /**
     * Delete a file from the datastore
     */
    public Response deleteFileOnDatastore(String file, String datacenter, String datastore, String path) throws ConnectionFailureException, URISyntaxException {

        // create URI using the parts
        final URI resourceURI = buildFileResourceURI(file, datacenter, datastore, path);

        return validateResponse(this.delete(resourceURI.toString()));
    }

    /**
     * Check to see if file exits on the datastore. If it does not exist then the return code will be 404.
     */
    public Response checkFileOnDatastore(String file, String datacenter, String datastore, String path) throws ConnectionFailureException, URISyntaxException {

        // create URI using the parts
        final URI resourceURI = buildFileResourceURI(file, datacenter, datastore, path);

        return validateResponse(this.head(resourceURI.toString()));

    }

    public static VMWareHostClientByHttp createInstance(ServerConnection serverConnection, URL hostUrl, int connectionTimeout) throws RESTClientException {

        HttpConnection connection = null;
        if (connectionTimeout <= DEFAULT_CONNECTION_TIMEOUT) {
            connectionTimeout = (int) VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.VMWARE_JVM_CONNECT_TIMEOUT, Constants.VMWARE_JVM_CONNECT_TIMEOUT_DEFAULT);
        }

        try {
            if (hostUrl == null) {
                hostUrl = new URL(serverConnection.getUrl());
            }
        } catch (MalformedURLException e) {
            throw new RESTClientException(Messages.getInstance().getString("exception.unexpected.failure.has.occurred", new Object[]{e.getMessage()}), e);
        }

        VMWareAPIClientConfiguration config = serverConnection.getClientConfig();

        int port = hostUrl.getPort();
        if (port == -1) {

            if (config.getPort() == null || config.getPort().intValue() == -1) {
                port = hostUrl.getDefaultPort();
            }
            else {
                port = config.getPort();
            }
        }

        String protocol = hostUrl.getProtocol();
        String hostname = hostUrl.getHost();
        String user = config.getUserId();
        String password = config.getPassword();
        File keystoreFile = null;
        String keystorePass = config.getKeystorePassword();

        // Check if wildcard, needs to substitute real hostname found in VIM config object
        if (hostname.equals("*")) {
            Log.getInstance().finest("Getting host client with wildcard hostname for URL " + hostUrl.toString());

            hostname = config.getHostname();
            keystoreFile = config.getKeystoreFile();
        }

        if (protocol.equalsIgnoreCase("http")) {
            connection = new PlainConnection(hostname, port);
        }
        else {

            if (keystoreFile == null) {
                KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());

                try {
                    keystoreFile = keystoreManager.getKeystore(hostUrl);
                } catch (CertificateNotTrustedException e) {
                    // don't care because we do not trust the certificate
                    // but we don't want to throw an error either because we load the keystore file
                    // with trust all below
                    Log.getInstance().fine("Host client keystore file does not exist or the certificate is not trusted for URL " + hostUrl.toString() + " due to error: " + e.getLocalizedMessage());
                }

                // keystore currently does not exist (first time)
                if (keystoreFile == null) {

                    try {
                        // trust the target host (or keystore has become out-of-date for whatever reason)
                        keystoreManager.trust(hostname, port, keystorePass);
                    } catch (Exception e) {
                        Log.getInstance().fine("Problem trusting certificate for URL " + hostUrl.toString() + " due to error: " + e.getLocalizedMessage());
                        // don't care
                    }

                    // reload keystore
                    keystoreFile = keystoreManager.getKeystore(hostUrl);
                }

            }

            // Fall back to a default keystore password when none is configured
            if (keystorePass == null) {
                keystorePass = "ibmpassw0rd";
            }

            String https_protocol = "TLS";
            connection = new SSLConnection(hostname, port, user, password, keystoreFile, keystorePass, connectionTimeout, https_protocol);

        }

        return new VMWareHostClientByHttp(connection);
    }
}
