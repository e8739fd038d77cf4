/*
 * Creates DomainServices for a context, either with or without a specific Cloud.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.CFSContext;

public interface DomainServicesFactory
{
    DomainServices newDomainServices(CFSContext context, Cloud cloud);
    
    DomainServices newDomainServices(CFSContext context);
}
