package com.ibm.cfs.app.services;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.CFSContext;

/**
 * One overload takes only a context. The other also takes a Cloud account to target.
 */
public interface ProjectServicesFactory {

    /**
     * Creates a new project services instance
     *
     * @param context The @link {@link CFSContext} to be used
     * @return project services
     */
    public ProjectServices newProjectServices(final CFSContext context);


    /**
     *
     * @param context The @link {@link CFSContext} providing the connection parameters
     * @param cloud The account information
     * @return project services
     */
    public ProjectServices newProjectServices( final CFSContext context, final Cloud cloud);
}
