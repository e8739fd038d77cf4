/*
 * Answers whether the cloud that a deployment or an image belongs to is currently being deleted.
 * The constructor fetches the deployment and image library services for one context, and each
 * public check then loads the resource, reads the id of its cloud group and hands it to
 * isDeletingCloud. That method scans the cloud manager's current cloud groups for the id and tests
 * its state. A missing deployment or missing cloud info gives false instead of an error.
 */
package com.ibm.cfs.api.utils;

import com.ibm.cfs.api.CFSProxy;
import com.ibm.cfs.app.CFS;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Image;

import java.util.List;

public class DeletingCloudValidator {
    /**
     * Field initializers run before the constructor body, so cfs is already set when the
     * constructor asks it for services.
     */
    private CFS cfs = CFSProxy.getCFS();
    private DeploymentServices deploymentServices;
    private ImageLibraryServices imageLibrary;
    
    public DeletingCloudValidator(CFSContext context) throws DeploymentException, ImageLibraryException {
        deploymentServices = cfs.getDeploymentServices(context);
        imageLibrary = cfs.getImageLibraryServices(context);
    }

    /**
     * Returns true only when the deployment exists, has cloud info, and a listed cloud group with
     * that id is in the DELETING state; a null deployment or cloud group becomes a null id in
     * getCloudId and so false.
     */
    public boolean checkDeletingStateByInstanceId(String instanceId) throws DeploymentException {
        Deployment workload = deploymentServices.getDeploymentWithoutDefinition(instanceId);
        String cloudId = getCloudId(workload);
        if(cloudId != null){
            if(isDeletingCloud(cloudId)){
                return true;
            }
            else{
                return false;
            }
        }      
        return false;
    }
    
    /**
     * An image with no cloud info counts as not deleting.
     */
    public boolean checkDeletingStateByImageId(String imageId) throws ImageLibraryException {
        Image image = imageLibrary.getImage(imageId);
        CloudGroup cloudInfo = image.getCloudInfo();
        if (cloudInfo != null){
            if(isDeletingCloud(cloudInfo.getId())){
                return true;
            }
            else {
                return false;
            }
        }     
        return false;
    } 
    
    /**
     * The list of cloud groups is fetched fresh on each call, and the first group whose id matches
     * decides the result. An id that matches no group gives false. cloudId must be non-null
     * because equals is called on it.
     */
    private boolean isDeletingCloud(String cloudId){
        List<CloudGroup> cloudGroups = cfs.getCloudManager().getCloudGroups();
        for (CloudGroup cloud: cloudGroups) {
            if (cloudId.equals(cloud.getId())){
                if(cloud.getState() == CloudConfiguration.CloudState.DELETING) {
                    return true;
                } else {
                    return false;
                }
            }
        }   
        return false;
    }
    
    /**
     * Returns null when either the deployment or its cloud group is null.
     */
    private String getCloudId(Deployment deployment){      
        String cloudId = null;
        if (deployment != null) {
            CloudGroup cloudGroup = deployment.getCloudInfo();
            if (cloudGroup != null) {
                cloudId =  cloudGroup.getId();
            }
        }
        return cloudId;
    }

}
