/*
 * Creates a CloudGroupServices instance for the given CFSContext.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.core.resources.CFSContext;

public interface CloudGroupServicesFactory
{   
    CloudGroupServices newCloudGroupServices(CFSContext context);
}
