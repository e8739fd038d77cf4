/*
 * Creates KeypairServices for a CFSContext, reporting failure through KeypairException.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.KeypairException;
import com.ibm.cfs.core.resources.CFSContext;

public interface KeypairServicesFactory
{
    public KeypairServices newKeypairServices( CFSContext context )
    throws KeypairException;
}
