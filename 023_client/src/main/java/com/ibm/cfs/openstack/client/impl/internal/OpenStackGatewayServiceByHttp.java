package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.rest.client.BaseRequest;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Response;

import java.util.logging.Logger;

/**
 * OpenStack Gateway Service REST implementation.
 * <br><br>
 * This class extends OpenStackServiceByHttp to provide a generic, low-level access to
 * Gateway Service through REST services. Provides JSON request / response format,
 * which is current default for OpenStack.
 * <br><br>
 * 
 * @see OpenStackServiceByHttp
 * @see Response
 */
public class OpenStackGatewayServiceByHttp extends OpenStackServiceByHttp {
	/**
	 * One logger shared by all instances of this class.
	 */
	private static Logger logger = Log.getInstance();

	/**
	 * Constructor to create gateway service for a specific entity.
	 * 
	 * @param connection Connection to JSON based server.
	 * @param version Version of the service (<gatewayBaseUrl>/<version>)
	 * @param access Access object that contains access information for the user.
	 */
	public OpenStackGatewayServiceByHttp(HttpConnection connection, String version, Access access) {
		// Passes null as the gateway base URI, and unlike the compute service it does not assert
		// that access is non-null.
		super(connection, null, version, access);
		logger.fine("Created OpenStack Gateway Service connection to " + getBaseURI() + " for tenant ID " + tenantId + " [" + connection.toString() + "]");
	}
	
	/**************************************************************************************
     * 
     * Providers
     *  
     **************************************************************************************/

	/**
	 * List all configured cloud providers for the user. 
	 * 
    * @return                  Response handle for this request.
    * @throws ConnectionFailureException for connection failures.
    */
    protected Response getProviders() throws ConnectionFailureException
    {
        // Not tenant-scoped: the path is /providers directly under the base URI.
        return validateResponse(get("/providers"));
    }
    
    
    /**************************************************************************************
     * 
     * Licensing
     * 
     **************************************************************************************/
    
    /**
	 * Update the license key.
	 * 
	 * @param request the license content
	 *  
	 * @return Response handle for this operation.
	 * @throws ConnectionFailureException for connection failures.
	 */

    public Response updateLicenseKey(BaseRequest request) throws ConnectionFailureException
	{
		// The license content goes out through putInputStream rather than as a JSON post.
		return validateResponse(putInputStream("licensing", request));
	}
}
