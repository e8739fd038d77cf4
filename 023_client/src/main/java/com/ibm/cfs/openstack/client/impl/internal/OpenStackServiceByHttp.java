package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.rest.client.BaseRequest;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.RESTClient;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Represents a client for an OpenStack service that is available over
 * HTTP. This generally reports on the service endpoints that are available
 * through the Identity service so that clients can map service names to URLs,
 * and configure necessary credentials for accessing those URLs.
 * </p>
 */
public class OpenStackServiceByHttp extends RESTClient {


    protected String  baseUri;
    protected String  version;
    protected String  tenantId;


    /**
     * <p>
     * Creates a new instance of the service based on an HTTP connection. An
     * access, if given, sets up the authorization token (X-Auth-Token) used
     * for HTTP requests.
     * </p>
     * 
     * @param connection
     *            The connection over which the client will communicate with the
     *            remote service. This must be non-null.
     * @param baseUri
     *            The base URI of the service that is used to identify services.
     *            The version value will be appended to base URI to make the
     *            final base URI for the service.
     * @param version
     *            The non-null service version identifier to use in
     *            construction of a complete base URL to the service.
     * @param access
     *            An instance of an access to the remote service and with the
     *            appropriate permissions and configurations associated with it.
     *            This may be null.
     */
    public OpenStackServiceByHttp(HttpConnection connection, final String baseUri, final String version, Access access) {
        // Java requires the super call first, so the null checks below run after RESTClient has
        // already received the connection.
        super(connection);

        Assertions.assertNotNull(HttpConnection.class, "connection", connection);
        // version must be non-null because getBaseRootPath calls isEmpty on it.
        Assertions.assertNotNull(String.class, "version", version);

        setValidateResponses(true);
        this.baseUri = baseUri;
        this.version = version;

        // Configure the token that will be used for requests
        if (access != null && access.getToken() != null) {
            addGlobalHeader("X-Auth-Token", access.getToken().getId());

            // tenantId stays null for a token without a tenant, and the admin request methods then
            // send paths without a tenant segment.
            if (access.getToken().getTenant() != null) {
                tenantId = access.getToken().getTenant().getId();
            }
        }
    }

    /**
     * <p>
     * Obtains the root path of this this service endpoint.
     * </p>
     * 
     * @return A non-null string identifying the REST URI root (including
     *         version) for this service.
     */
    public String getBaseRootPath() {
        final String result;
        if (baseUri == null || baseUri.isEmpty()) {
            result = version;
        } else {
            if (version.isEmpty()) {
                result = baseUri;
            } else {
                result = baseUri + checkSlash(version);
            }
        }
        return result;
    }

    /**
     * Only the connection is replaced; global headers, including the token, stay as they are.
     */
    public void setConnection(HttpConnection connection) {      
        this.connection = connection;
    }

    public void updateAccesInfo(Access access){
        // A null access changes nothing and keeps the current token and tenantId.
        if (access != null) {
            //Remove old token information from the request header
            this.globalHeaders.remove("X-Auth-Token");

            // Configure the token that will be used for requests
            if ( access.getToken() != null) {
                // This runs only when the access has a token. Otherwise the old header stays
                // removed, no new one is set, and tenantId keeps its previous value.
                addGlobalHeader("X-Auth-Token", access.getToken().getId());

                if (access.getToken().getTenant() != null) {
                    tenantId = access.getToken().getTenant().getId();
                }else{
                    // Cleared so that admin requests under a token without a tenant do not reuse
                    // the previous tenant segment.
                    tenantId = null;
                }
            }
        }     
    }
    

    /**
     * <p>This method sends a HTTP GET request to the given resource with respect to the 
     * configured version and tenant.</p>
     * @param url The resource URI for this method.
     *
     * @return A non-null response object.
     * @exception ConnectionFailureException Indicates a failure in the 
     * underlying HTTP connection.
     * 
     */
    public Response performAdminGetRequest(String url) throws ConnectionFailureException {
        // The tenant ID becomes the first path segment, so url should start with "/". For example,
        // tenant "t1" and "/servers" give "/t1/servers".
        if(tenantId != null) {
            return validateResponse(get("/" + tenantId + url));
        }else{
            return validateResponse(get(url));
        }
    }


    /**
     * <p>This method sends a HTTP PUT request to the given resource with respect to the 
     * configured version and tenant.</p>
     * @param url The resource URI for this method.
     *
     * @return A non-null response object.
     * @exception ConnectionFailureException Indicates a failure in the 
     * underlying HTTP connection.
     * 
     */
    public Response performAdminPutRequest(String url, Request request) throws ConnectionFailureException {
        if(tenantId != null) {
            return validateResponse(put("/" + tenantId + url, request));
        }else{
            return validateResponse(put(url, request));
        }
    }
    public Response performAdminPostRequest(String url, BaseRequest request) throws ConnectionFailureException {
        if(tenantId != null) {
            return validateResponse(post("/" + tenantId + url, request));
        }else{
            return validateResponse(post(url, request));
        }
    }

    public Response performAdminDeleteRequest(String url) throws ConnectionFailureException {
        if(tenantId != null) {
            return validateResponse(delete("/" + tenantId + url));
        }else{
            return validateResponse(delete(url));
        }
    }


    /**
     * These forms send url unchanged, without the tenant segment added by the admin forms.
     */
    public Response performGetRequest(String url) throws ConnectionFailureException {
        return validateResponse(get(url));
    }
    public Response performPutRequest(String url, Request request) throws ConnectionFailureException {
        return validateResponse(put(url, request));
    }
    public Response performPostRequest(String url, BaseRequest request) throws ConnectionFailureException {
        return validateResponse(post(url, request));
    }
    public Response performDeleteRequest(String url) throws ConnectionFailureException {
        return validateResponse(delete(url));
    }

    public Response getEndpoints() throws ConnectionFailureException {
        return validateResponse(get("/endpoints"));
    }

    /**
     * Keeps the token value out of request traces. A new set is built on each call, so callers may
     * change it freely.
     */
    protected Set<String> getHeaderKeysToMaskFromTrace() {
        Set<String> keysToExclude = new HashSet<String>();
        keysToExclude.add("X-Auth-Token");
        return keysToExclude;
    }
}
