package com.ibm.cfs.services.cloud.delegates;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.resources.Deployment;

/**
 * Interface for a class that adds a new deployment
 * 
 *
 */
public interface DeploymentDelegate {

    /**
     * Executes deployment creation action
     * 
     * @param pvcName name of the persistent volume claim on 
     *        the target cloud host
     * @throws DeploymentException if a problem occurs while deploying
     */
    public void execute(String pvcName) throws DeploymentException;

    /**
     * Executes deployment creation action
     * 
     * @param deployment deployment object that gets deployed
     * @throws DeploymentException if a problem occurs while deploying
     */
    public void execute(Deployment deployment) throws DeploymentException;

}
