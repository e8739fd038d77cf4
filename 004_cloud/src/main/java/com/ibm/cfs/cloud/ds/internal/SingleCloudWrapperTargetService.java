/*
 * Adapts one cloud's target service to CloudTargetService, fetching the Cloud from the
 * SingleCloudWrapper in each call and delegating to its target service. Incoming unified ids are
 * reduced to resource ids before delegation. Targets that come back pass through createCloudID,
 * which attaches cloud info and rebuilds the ids of the target, its parent, its children and its
 * virtual servers with UnifiedId.build from the target's cloud group id. Most lookups return null
 * when the cloud has no target service.
 */
package com.ibm.cfs.cloud.ds.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.impl.internal.MultiCloud.UnifiedId;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.UIDUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class SingleCloudWrapperTargetService implements CloudTargetService {
    
    /**
     * The only state; the cloud and its target service are looked up again on every call.
     */
    private final SingleCloudWrapper singleCloudWrapper;
    
    public SingleCloudWrapperTargetService(SingleCloudWrapper cloud) {
        singleCloudWrapper = cloud;
    }
    
    @Override
    public List<DeploymentTarget> getTargets() {
        // An UnsupportedOperationException from the cloud is logged at INFO and leaves this list
        // empty; other exceptions propagate to the caller.
        List<DeploymentTarget> targets = new ArrayList<DeploymentTarget>();
        
        try {
            targets.addAll(createCloudIDforList(singleCloudWrapper.getCloud().getTargetService().getTargets(), singleCloudWrapper.getCloud()));
        } catch(UnsupportedOperationException e) {
            Log.getInstance().log(Level.INFO, "cloud " + singleCloudWrapper.getId() + " don't support getTargets method : ",  e);
        }

        return targets;
    }
    
    @Override
    public List<DeploymentTarget> getTargets(String cloudId) {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        // Returns null when the wrapper has no cloud or the cloud has no target service.
        if (cloud == null) return null;
        
        CloudTargetService targetService = cloud.getTargetService();    
        if (targetService == null) return null;
        
        return createCloudIDforList(targetService.getTargets(), cloud);
    }
    
    @Override
    public DeploymentTarget getTargetByCloudId(String targetCloudID) {
        UnifiedId cloudId = new UnifiedId(targetCloudID);
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudTargetService targetService = cloud.getTargetService();        
        if (targetService == null) return null;
        
        // The target found by resource id is rewritten before returning; null passes through as
        // null.
        return createCloudID(targetService.getTargetByCloudId(cloudId.getResourceId()), cloud);
    }
    
    @Override
    public  DeploymentTarget getTargetWithVirtualServers(String targetCloudID) {
        UnifiedId cloudId = new UnifiedId(targetCloudID);
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudTargetService targetService = cloud.getTargetService();        
        if (targetService == null) return null;
        
        return createCloudID(targetService.getTargetWithVirtualServers(cloudId.getResourceId()), cloud);
    }
    
    @Override
    public  DeploymentTarget getTargetWithChildren(String targetCloudID) {
        UnifiedId cloudId = new UnifiedId(targetCloudID);
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudTargetService targetService = cloud.getTargetService();        
        if (targetService == null) return null;

        return createCloudID(targetService.getTargetWithChildren(cloudId.getResourceId()), cloud);
    }
   
    @Override
    public DeploymentTarget getTargetByVsID(String vsCloudID){
        UnifiedId cloudId = new UnifiedId(vsCloudID);
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudTargetService targetService = cloud.getTargetService();        
        if (targetService == null) return null;
 
        return createCloudID(targetService.getTargetByVsID(cloudId.getResourceId()), cloud);
}
    /**
     * Rewrites each target in place and returns the same list object; a null list is returned as
     * null.
     */
    private List<DeploymentTarget> createCloudIDforList(List<DeploymentTarget> targetList, Cloud cloud) {
        if(targetList == null){
            return targetList;
        }
        for (DeploymentTarget target : targetList) {
            createCloudID(target, cloud);
        }
        return targetList;
    }
    
    /**
     * Rewrites the target in place and returns it, or returns null for a null target.
     */
    private DeploymentTarget createCloudID(DeploymentTarget target, Cloud cloud) {
        if(target == null) {
            return null;
        }
        // already a unified id, nothing to convert
        if (UIDUtil.isUid(target.getId())){
            return target;
        }
        // The id is built from target.getCloudGroupId(), not from the cloud's own id as the access
        // service does.
        target.setCloudInfo(cloud.getCloudInfo());
        // The id is set before recursing, so a walk that comes back to this target through its
        // parent's children meets the isUid check above with the built id.
        target.setId(UnifiedId.build(target.getCloudGroupId(), target.getId()));
        
        // Parent and children are rewritten recursively; getChildrenList() must not return null.
        createCloudID(target.getParent(), cloud);   
        for(DeploymentTarget childTarget : target.getChildrenList()) {
            createCloudID(childTarget, cloud);
        }
        
        // Virtual server ids are wrapped with the same group id into a new list that replaces the
        // old one; getVirtualServers() must not return null.
        List<String> vsIDList = target.getVirtualServers();
        List<String> vsIDListNew = new ArrayList<String>();
        for (String vsId : vsIDList) {
            vsIDListNew.add(UnifiedId.build(target.getCloudGroupId(), vsId));
        }
        target.setVirtualServers(vsIDListNew);
        
        return target;
    }

    @Override
    public List<DeploymentTarget> getDeploymentTargets(String imageId, boolean withCapacityLoad) { 
        // The image id is a unified id; only its resource part is sent to the cloud.
        UnifiedId cloudId = new UnifiedId(imageId);
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudTargetService targetService = cloud.getTargetService();        
        if (targetService == null) return null;
  
        List<DeploymentTarget> targets = targetService.getDeploymentTargets(cloudId.getResourceId(), withCapacityLoad);
        
        return createCloudIDforList(targets, cloud);
    }
    
    @Override
    public DeploymentTarget getDeploymentTarget(String targetId) {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudTargetService targetService = cloud.getTargetService();        
        if (targetService == null) return null;
        
        // The id is reduced with UIDUtil.getResourceIdFromUid here rather than through UnifiedId.
        return createCloudID(targetService.getDeploymentTarget(UIDUtil.getResourceIdFromUid(targetId)), cloud);
    }
    @Override
    public DeploymentTarget getDeploymentTargetByDeploymentId(String deploymentId){
        UnifiedId uID = new UnifiedId(deploymentId);
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudTargetService targetService = cloud.getTargetService();      
        // The target service is null-checked here, as in the other lookups.
        if (targetService == null) return null;
        // A null target from the cloud passes through createCloudID as null.
        DeploymentTarget dt = targetService.getDeploymentTargetByDeploymentId(uID.getResourceId());  
        return createCloudID(dt, cloud);
    }
}
