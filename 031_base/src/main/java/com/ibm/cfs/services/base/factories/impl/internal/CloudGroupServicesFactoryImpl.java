/*
 * Loads stored cloud groups into a shared CloudManager at start-up, then hands out
 * CloudGroupServicesImpl objects bound to a fresh store, that manager and the caller's context.
 * The store factory and the manager are static, so whichever instance's setters ran last supplies
 * them to all instances, and both must be set before init runs.
 */
package com.ibm.cfs.services.base.factories.impl.internal;

import com.ibm.cfs.app.roles.RoleCheckerFactory;
import com.ibm.cfs.app.services.CloudGroupServices;
import com.ibm.cfs.app.services.CloudGroupServicesFactory;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.exceptions.CloudManagerException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.persistence.factories.CloudGroupStoreFactory;
import com.ibm.cfs.services.base.impl.internal.CloudGroupServicesImpl;

import java.util.List;

public class CloudGroupServicesFactoryImpl implements CloudGroupServicesFactory {
    private static CloudGroupStoreFactory cloudGroupStoreFactory;  
    private static CloudManager cloudManager;

    private RoleCheckerFactory roleCheckerFactory;
    
    /**
     * Initializes a deployment cloud for every stored cloud group; groups that
     * fail to initialize are only registered as configurations.
     */
    public void init () {
        // Each call asks the factory for a new store; an empty list leaves the manager untouched
        // but still creates the role checker factory.
        List<CloudGroup> configs = cloudGroupStoreFactory.newCloudGroupStore().getCloudGroups();
        for(CloudGroup config : configs) {
            try {
                cloudManager.initDeploymentCloud(config);
        }
            catch(CloudManagerException e) {
                // A group whose cloud cannot be initialized is still recorded as a configuration,
                // so one bad group does not stop the rest of the loop.
                cloudManager.addCloudGroupConfiguration(config);
            }
        }
        // This field stays null until init has run, so calling newCloudGroupServices first fails
        // with a NullPointerException when it asks for the domain role checker.
        this.roleCheckerFactory = new RoleCheckerFactory();
    }
    
    public void setCloudGroupStoreFactory(CloudGroupStoreFactory cloudGroupStoreFactory) {
        CloudGroupServicesFactoryImpl.cloudGroupStoreFactory = cloudGroupStoreFactory;
    }
    
    public void setCloudManager(CloudManager cm) {
        cloudManager = cm;
    }
    
    /**
     * Creates a new CloudGroupServices
     */
    public CloudGroupServices newCloudGroupServices(CFSContext context) {
        CloudGroupServicesImpl result = new CloudGroupServicesImpl(cloudGroupStoreFactory.newCloudGroupStore(), cloudManager, context);
        result.setDomainRoleChecker(roleCheckerFactory.getDomainRoleChecker());
        return result;
    }

}
