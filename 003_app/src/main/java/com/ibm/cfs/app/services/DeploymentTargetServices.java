/*
 * Lists deployment targets, either filtered by a DeploymentTargetRequest or all of them, and the
 * virtual servers on one target id. Each call declares DeploymentTargetException.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.util.DeploymentTargetRequest;

import java.util.List;

public interface DeploymentTargetServices
{	
	public List<DeploymentTarget> getDeploymentTargets( DeploymentTargetRequest req )
	throws DeploymentTargetException;
	
	public List<DeploymentTarget> getAllDeploymentTargets()
	throws DeploymentTargetException;
	
    public List<VirtualServer> getVSOfDeploymentTarget(String targetId)
    throws DeploymentTargetException;
}
