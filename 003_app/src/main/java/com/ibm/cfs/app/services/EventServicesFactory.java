/*
 * Creates an EventServices instance for the given CFSContext.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.core.resources.CFSContext;

public interface EventServicesFactory
{
    public EventServices newEventServices( CFSContext context );
}
