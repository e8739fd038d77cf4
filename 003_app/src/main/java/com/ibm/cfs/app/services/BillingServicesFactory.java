/*
 * Creates billing services for a CFSContext, with separate calls to initialise billing and to
 * check whether it is enabled.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.core.resources.CFSContext;

public interface BillingServicesFactory
{   
    public BillingServices newBillingServices( CFSContext context );

    public void initBillingServices( );

    public boolean isEnabled( );
}
