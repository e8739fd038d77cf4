/*
 * Creates DeploymentServices either from a context alone, declaring DeploymentException, or from a
 * context, a Cloud and a calculateUsingMax flag, declaring nothing.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.CFSContext;

public interface DeploymentServicesFactory
{
    public DeploymentServices newDeploymentServices( CFSContext context )
    throws DeploymentException;
    
    public DeploymentServices newDeploymentServices( CFSContext context, Cloud cloud, boolean calculateUsingMax );
}
