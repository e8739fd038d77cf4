package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;

import java.util.logging.Logger;

/**
 * OpenStack Identity Service REST implementation.
 * <br><br>
 * This class extends OpenStackServiceByHttp to provide a generic, low-level access to
 * Identity Service through REST services. Provides JSON request / response format,
 * which is current default for OpenStack.
 * <br><br>
 * <p>
 * The semantics in general are:
 * <ul>
 * <li>GET is for visibility and involves no side effects.</li>
 * <li>PUT is idempotent creation of a new resource with a specific, known name (URI). Note that PUT is not supported in some implementations.</li>
 * <li>POST is used to create a new resource with an automatically generated name, or to invoke some more complex processing. In some cases, POST is used to create a new resource only if an equivalent one does not already exist. There is no guarantee that POST is idempotent, which may be a problem in unreliable networks where a POST is repeated after a timeout. Nonidempotent POST can have side effects that leave the overall logical system state inconsistent.</li>
 * <li>DELETE is used to remove a specific resource.</li>
 * </ul>
 * <br><br>
 * 
 * @see OpenStackServiceByHttp
 * @see Response
 */
public class OpenStackIdentityServiceByHttp extends OpenStackServiceByHttp {
    /**
     * One logger shared by all instances of this class.
     */
    private static Logger logger = Log.getInstance();

    /**
     * Constructor used to create Identity service that can be used to create an access request.
     * 
     * @param connection        Connection to RESTful server.
     * @param gatewayBaseUri    <gatewayBaseUrl>
     * @param version           Version of the service (<gatewayBaseUrl>/<version>)
     */
    public OpenStackIdentityServiceByHttp(HttpConnection connection, String gatewayBaseUri, String version)
    {
        // Access is null here, so this form serves calls that need no tenant, such as getToken
        // before any access exists.
        super(connection, gatewayBaseUri, version, null);
        logger.fine("Created OpenStack Identity Service connection to " + getBaseURI() + " [" + connection.toString() + "]");
    }
    
    /**
     * Constructor to create Identity service for a specific entity.
     * 
     * @param connection            Connection to RESTful server.
     * @param gatewayBaseUri <gatewayBaseUrl>
     * @param version            Version of the service (<gatewayBaseUrl>/<version>)
     * @param access                Access object that contains access information for the user.
     */
    public OpenStackIdentityServiceByHttp(HttpConnection connection, String gatewayBaseUri, String version, Access access)
    {
        // Java requires the superclass call first; this form then insists on a non-null access.
        super(connection, gatewayBaseUri, version, access);
        Assertions.assertNotNull(Access.class, "access", access);
        // Unlike the compute service, no tenant appears in this log line.
        logger.fine("Created OpenStack Identity Service connection to " + getBaseURI() + " [" + connection.toString() + "]");
    }
    
    /**
     * Get Service Version.  Returns the supersets of features available in this API,
     * including features that may be only offered via extensions and not part of the core API.
     * Provides information about the service, including the OpenStack API version in addition to role-based access control info.
     * 
     * @return                  Response handle for this request.
     * 
     * @throws ConnectionFailureException for connection failures.
     */
    public Response getVersion() throws ConnectionFailureException
    {    
        return validateResponse(get("/"));
    }

    
    /**
     * This method provides login info
     * 
     * @return  Response handle for this operation, 
     *                  containing token and user info.
     * 
     * @throws ConnectionFailureException for connection failures
     */
    public Response getToken(Request tokenRequest) throws ConnectionFailureException {
        
        // Posting the token request yields the token and user info. The path has no tenant
        // segment, so it also works on the access-free instance.
        return validateResponse(post("/tokens", 
            tokenRequest));
    }

    
    /**************************************************************************************
     * 
     * Tenants
     * 
     **************************************************************************************/
    
    /**
     * List all data for all accessible tenants.
     * 
     * @return                  Response handle for this operation.
     * @throws ConnectionFailureException 
     */
    public Response getTenants() throws ConnectionFailureException
    {
        // Not tenant-scoped: the path is /tenants directly under the base URI.
        return validateResponse(get ( "/tenants" ));
    }
    
    /**
     * List the tenants accessible to the user; the user id is not used.
     * 
     * @return                  Response handle for this operation.
     * @throws ConnectionFailureException 
     */
    public Response getUserProjects(String userId) throws ConnectionFailureException
    {
    	// Delegates to the unmarked listing, so no paging applies.
    	return getTenants();
    }
    
    /**
     * Get page from list all data for all accessible tenants.
     * 
     * @param marker            identifies start of page
     *
     * @return                  Response handle for this operation.
     * @throws ConnectionFailureException 
     */
    public Response getTenants(String marker) throws ConnectionFailureException
    {
    	// Validate/assert marker
    	if (marker == null) {
    		// A null marker means the unmarked, first-page listing.
    		return getTenants();
    	}
    	
        // The marker is appended as given as the only query parameter, so it must already be fit
        // for a URL.
        return validateResponse(get ( "/tenants" + "?" + "marker=" + marker ));
        
    }
}
