package com.ibm.cfs.openstack.client;

import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.app.services.TokenServices;
import com.ibm.cfs.app.services.TokenServicesFactory;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Holds the injected service factories needed by the client.
 */
public class OpenStackClientServiceDependencies {

    /** The product info metadata */
    private static final ProductInfo PRODUCT = ProductInfo.getInstance();
    
    /** The messages */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    /** The token services factory */
    private static TokenServicesFactory tokenServiceFactory = null;
    
    /** The project services factory */
    private static ProjectServicesFactory projectServiceFactory = null;

    /**
     * Sets the token services factory.
     * @param factory
     */
    public void setTokenServicesFactory(final TokenServicesFactory factory) {
        // An instance setter writing a static field: any instance's call changes what every static
        // getter sees, the last call wins, and passing null makes getTokenServices throw.
        tokenServiceFactory = factory;
    }
    
    /**
     * Gets the token services.
     * @return the token services.
     * @throws IllegalStateException if dependency not injected
     */
    public static TokenServices getTokenServices() {
        // Checks first so that a missing factory raises IllegalStateException with a localized
        // message instead of a NullPointerException.
        assertTokenService();
        // Asks the factory for a new TokenServices on every call.
        return tokenServiceFactory.newTokenServices();
    }

    /**
     * Asserts have the dependency.
     * @throws IllegalStateException if dependency not injected
     */
    public static void assertTokenService() {
        if (tokenServiceFactory == null) {
            throw new IllegalStateException(MESSAGES.getString(
                "illegal.state.no.token.services",
                new Object[] { PRODUCT.getShortname() }));
        }
    }
    
    /**
     * Sets the project services factory.
     * @param factory
     */
    public void setProjectServicesFactory(final ProjectServicesFactory factory) {
        // Writes a static field, so the last call from any instance wins; null makes
        // getProjectServices throw.
        projectServiceFactory = factory;
    }
    
    /**
     * Gets the project services.
     * @return the project services
     * @throws IllegalStateException
     */
    public static ProjectServices getProjectServices() {
        assertProjectService();
        // Always builds the project services under the system context.
        return projectServiceFactory.newProjectServices(CFSContext.SYSTEM_CONTEXT);
    }
    
    /**
     * Asserts we have the project services.
     * @throws IllegalStateException
     */
    public static void assertProjectService() {
        if (projectServiceFactory == null) {
            throw new IllegalStateException(MESSAGES.getString(
                "illegal.state.no.project.services",
                new Object[] { PRODUCT.getShortname() }));
        }
    }    
}
