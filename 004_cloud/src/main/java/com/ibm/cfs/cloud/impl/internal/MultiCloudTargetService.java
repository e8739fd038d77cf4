/*
 * Combines the deployment-target services of the clouds held by a MultiCloud, reading its cloud
 * map on each call rather than keeping a copy. Ids passed in are split with MultiCloud.UnifiedId,
 * so the cloud part picks the cloud and the resource part goes to that cloud's CloudTargetService.
 * Targets coming back pass through createCloudID, which prefixes their ids, converts parent and
 * children the same way and rewrites their virtual server ids. Single-cloud calls give null when
 * the cloud has no target service.
 */
package com.ibm.cfs.cloud.impl.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.UIDUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class MultiCloudTargetService implements CloudTargetService {

	private final MultiCloud multiCloud; // To have access to clouds dynamically
    
	public MultiCloudTargetService(MultiCloud multiCloud) {
		this.multiCloud = multiCloud;
	}	

	@Override
	public List<DeploymentTarget> getTargets() {
		List<DeploymentTarget> targets = new ArrayList<DeploymentTarget>();
		for ( Cloud cloud : multiCloud.getClouds().values()) {
			try {
				CloudTargetService targetService = cloud.getTargetService();
				if ( targetService == null ) {
					continue;
				}
				targets.addAll(createCloudIDforList(targetService.getTargets(), cloud));
			} catch (UnsupportedOperationException uoe) {		
				Log.getInstance().log(Level.INFO,"cloud "+cloud.getId()+" don't support getTargets method : " ,uoe);
			}
		}
		return targets;
	}

	@Override
	public List<DeploymentTarget> getTargets(String cloudId) {
		Cloud cloud = multiCloud.getCloud(cloudId);
		if ( cloud == null) {
			return null;
		}
		CloudTargetService targetService = cloud.getTargetService();
		if ( targetService == null ) {
			return null;
		}
		return createCloudIDforList(targetService.getTargets(),cloud);
	}

	@Override
	public DeploymentTarget getTargetByCloudId (final String targetCloudID) {

		// The same split, lookup and convert steps repeat in the lookups below, differing only in
		// which provider method receives the resource id.
		MultiCloud.UnifiedId cloudId =  new MultiCloud.UnifiedId(targetCloudID);
		
		Cloud cloud = multiCloud.getCloudByUID(cloudId, "cloud.not.available.get.target");

		CloudTargetService targetService = cloud.getTargetService();
		if ( targetService == null ) {
			return null;
		}
        return createCloudID(targetService.getTargetByCloudId(cloudId.getResourceId()),cloud);
	}


	@Override
	public DeploymentTarget getTargetWithVirtualServers (final String targetCloudID){

		MultiCloud.UnifiedId cloudId =  new MultiCloud.UnifiedId(targetCloudID);
		
		Cloud cloud = multiCloud.getCloudByUID(cloudId, "cloud.not.available.get.target");

		CloudTargetService targetService = cloud.getTargetService();
		if ( targetService == null ) {
			return null;
		}
        return createCloudID(targetService.getTargetWithVirtualServers(cloudId.getResourceId()), cloud);
	}

	@Override
	public DeploymentTarget getTargetWithChildren (final String targetCloudID) {

		MultiCloud.UnifiedId cloudId =  new MultiCloud.UnifiedId(targetCloudID);
		
		Cloud cloud = multiCloud.getCloudByUID(cloudId, "cloud.not.available.get.target");

		CloudTargetService targetService = cloud.getTargetService();
		if ( targetService == null ) {
			return null;
		}
        return createCloudID(targetService.getTargetWithChildren(cloudId.getResourceId()), cloud);
	}
	
	@Override
	public DeploymentTarget getTargetByVsID (final String vsCloudID) {
		
		MultiCloud.UnifiedId cloudId =  new MultiCloud.UnifiedId(vsCloudID);
		
		Cloud cloud = multiCloud.getCloudByUID(cloudId, "cloud.not.available.get.target");

		CloudTargetService targetService = cloud.getTargetService();
		if ( targetService == null ) {
			return null;
		}

        return createCloudID(targetService.getTargetByVsID(cloudId.getResourceId()),cloud);

	}
	
	/**
	 * Converts the targets in place and returns the same list, or null when given null.
	 */
	private List<DeploymentTarget> createCloudIDforList(final List<DeploymentTarget> targetList, Cloud cloud) {

		if ( targetList == null )
			return targetList;
		for ( DeploymentTarget target : targetList ) {
			createCloudID(target, cloud);
		}
		return targetList;
	}
	
	private DeploymentTarget createCloudID(final DeploymentTarget target, Cloud cloud) {

		if ( target == null ) {
			return null;
		}
		// Targets whose id UIDUtil accepts as a UID are returned untouched, so their cloud info,
		// relatives and virtual servers are not changed either.
		if (UIDUtil.isUid(target.getId())) {
			return target;
		}
		target.setCloudInfo(cloud.getCloudInfo());
		// The cloud part comes from the target's cloud group id, not from the id of the cloud
		// passed in, combined with the old id through MultiCloud.UnifiedId.build.
		target.setId(MultiCloud.UnifiedId.build(target.getCloudGroupId(),target.getId()));
		
		// Parent and children are converted by recursion with the same cloud, so a whole tree
		// fetched together comes back converted.
		createCloudID(target.getParent(), cloud);
		for ( DeploymentTarget childTarget : target.getChildrenList()) {
			createCloudID(childTarget, cloud);
		}
		List<String> vsIDList = target.getVirtualServers();
		// Virtual server ids are collected into a fresh list, each built with the cloud group id
		// as its cloud part, and that list replaces the old one.
		List<String> vsIDListNew = new ArrayList<String>();
		for ( String vsId : vsIDList ) {
			vsIDListNew.add(MultiCloud.UnifiedId.build(target.getCloudGroupId(),vsId));
		}
		target.setVirtualServers(vsIDListNew);
		return target;
	}
		
	@Override
	public List<DeploymentTarget> getDeploymentTargets(String imageId, boolean withCapacityLoad) {
		MultiCloud.UnifiedId cloudId =  new MultiCloud.UnifiedId(imageId);
		
		Cloud cloud = multiCloud.getCloudByUID(cloudId, "cloud.not.available.get.deployment.targets");
		
		CloudTargetService targetService = cloud.getTargetService();
		if ( targetService == null ) {
			return null;
		}
		// The provider receives only the resource part of the image id.
		List<DeploymentTarget> targets = targetService.getDeploymentTargets(cloudId.getResourceId(), withCapacityLoad);
		return createCloudIDforList(targets, cloud);
	}

	@Override
	public DeploymentTarget getDeploymentTarget(String targetId) {
		MultiCloud.UnifiedId cloudId =  new MultiCloud.UnifiedId(targetId);
		
		Cloud cloud = multiCloud.getCloudByUID(cloudId, "cloud.not.available.get.deployment.target");
		
		CloudTargetService targetService = cloud.getTargetService();
		if ( targetService == null ) {
			return null;
		}
        return createCloudID(targetService.getDeploymentTarget(cloudId.getResourceId()),cloud);
	}

    @Override
    public DeploymentTarget getDeploymentTargetByDeploymentId(String deploymentId) {
        MultiCloud.UnifiedId cloudId =  new MultiCloud.UnifiedId(deploymentId);
        
        Cloud cloud = multiCloud.getCloudByUID(cloudId, "cloud.not.available.get.deployment");
        
        CloudTargetService targetService = cloud.getTargetService();
        if ( targetService == null ) {
            return null;
        }
        // The provider receives only the resource part of the deployment id, and a null result
        // stays null after createCloudID.
        DeploymentTarget dt = targetService.getDeploymentTargetByDeploymentId(cloudId.getResourceId());
        return createCloudID(dt, cloud);
    }
}
