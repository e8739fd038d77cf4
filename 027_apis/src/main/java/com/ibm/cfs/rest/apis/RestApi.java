package com.ibm.cfs.rest.apis;

import java.util.List;

import javax.ws.rs.core.Application;

/**
 * <p>
 * REST application to be published by the REST API framework.  All 
 * bundles implementing this interface and registered in the OSGi runtime 
 * container will be able to register their JAX-RS services through the 
 * REST API framework.  These services will, henceforth, be available via 
 * the web application context of the REST API servlet.
 * </p> 
 */
public interface RestApi extends AuthenticatorProxy {
    
    /**
     * Retrieve the name of this REST application (service).
     * 
     * @return The logical REST service name.
     */
    public String getName();
    
    /**
     * Retrieve the base path for this service.  This path will be 
     * appended to the API context to produce a fully qualified path.
     * 
     * @return The application base path.
     */
    public String getBasePath();
    
    /**
     * Retrieves the JAX-RS application (service).
     * 
     * @return A javax.ws.rs.core.Application object representing this 
     *         REST application.
     */
    public Application getApi();
    
    /**
     * Returns an indication of whether the REST service should be 
     * secured, and therefore protected by a REST API authenticator.  If 
     * so, it is necessary to pass valid username/password credentials in 
     * order to invoke the REST service's operations.
     * 
     * @return True indicates the REST service requires authentication; 
     *         otherwise, false.
     */
    public boolean isSecure();
    
    /**
     * Retrieves the REST Service filters.
     * 
     * @return The REST Service filters, if any.
     */
    public List<RestFilter> getFilters();

    /**
     * Registers a REST filter (a RestFilter service) with this API. The 
     * API keeps only the filter types it accepts.
     * 
     * @param filter
     *     The REST filter offered to this API.
     */
    public void registerRestFilter(RestFilter filter);

}
