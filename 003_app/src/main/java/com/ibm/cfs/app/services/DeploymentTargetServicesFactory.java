/*
 * Creates DeploymentTargetServices from a context alone, declaring DeploymentTargetException, or
 * from a context, a Cloud and a calculateUsingMax flag, declaring nothing.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.CFSContext;

public interface DeploymentTargetServicesFactory
{
    public DeploymentTargetServices newDeploymentTargetServices( CFSContext context )
    throws DeploymentTargetException;
    
    public DeploymentTargetServices newDeploymentTargetServices( CFSContext context, Cloud cloud, boolean calculateUsingMax );
}
