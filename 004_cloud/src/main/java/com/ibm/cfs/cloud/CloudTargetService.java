package com.ibm.cfs.cloud;

import com.ibm.cfs.core.resources.DeploymentTarget;

import java.util.List;

/**
 * Lookup-only access to deployment targets. Single-target methods return one DeploymentTarget,
 * list methods return an empty list when nothing matches, and getDeploymentTargetByDeploymentId
 * returns null when nothing matches.
 */
public interface CloudTargetService {
	
	/**
     * Retrieves all of the targets from the endpoint.
     * 
     * @return all of the targets List from the endpoint.
     * Returns an empty list if no matches were found.
     */
	public List<DeploymentTarget> getTargets();

	/**
	 * Retrieves all of the targets from the endpoint matched with specified cloud id.
	 *
	 * @param cloudId
	 * @return all of the targets List from the endpoint.
	 * Returns an empty list if no matches were found.
	 */
	public List<DeploymentTarget> getTargets(String cloudId);

	/**
	 * Retrieves the target from the endpoint matched with specified target id.
	 *
	 * @param targetId
	 * @return the matching target.
	 */
	public DeploymentTarget getTargetByCloudId(String targetId);
	
	/**
	 * Retrieves a targets and its virtual servers from the endpoint matched watth specified target id
	 * 
	 * @param targetId
	 * @return the target with its virtual servers.
	 */
	public DeploymentTarget getTargetWithVirtualServers(String targetId);
	
	/**
	 * Retrieves a targets and its children from the endpoint matched watth specified target id
	 *
	 * @param targetId
	 * @return the target with its children.
	 */
	public DeploymentTarget getTargetWithChildren(String targetId);
	
	/**
	 * Retrieves a envelope target contained the virtualserver
	 * 
	 * @param virtualserverId
	 * @return the target containing the virtual server.
	 */
	public DeploymentTarget getTargetByVsID(String virtualserverId);

	/**
	 * get deployment target
	 * @param deploymentId
	 * @return the deployment target
	 */
	public DeploymentTarget getDeploymentTarget(String deploymentId);

	/**
	 * get all deployment targets
	 * @param rootDeploymentId
	 * @return the deployment targets
	 */
	public List<DeploymentTarget> getDeploymentTargets(String rootDeploymentId, boolean envelopeTarget);
	
	/**
	 * Retrieves the targets from the endpoint matched with specified deployment id.
	 *
	 * @param deploymentId
	 * @return target, if no matches were found, will return null.
	 */
	public DeploymentTarget getDeploymentTargetByDeploymentId(String deploymentId);

	
}
