/*
 * Checks that the cloud manager and both the deployment and deployment target factories have been
 * set, and only then passes all three, with the caller's context, to a new StatsDataServicesImpl.
 * The collaborators are static, so a setter called on any factory instance configures every
 * instance; each successful call returns a fresh service.
 */
package com.ibm.cfs.services.metering.factories.impl.interal;

import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.DeploymentTargetServicesFactory;
import com.ibm.cfs.app.services.StatsDataServices;
import com.ibm.cfs.app.services.StatsDataServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.services.metering.impl.internal.StatsDataServicesImpl;
import com.ibm.cfs.services.metering.internal.Messages;

/**
 * Creates <code>StatsDataServices</code> instances from the statically configured cloud manager and service factories.
 */
public class StatsDataServicesFactoryImpl implements StatsDataServicesFactory {

    /**
     * Static and shared by all instances; written only by the setters below and read on each
     * newStatsDataServices call.
     */
    private static CloudManager cloudManager;
    private static DeploymentServicesFactory deploymentServicesFactory;
    private static DeploymentTargetServicesFactory deploymentTargetServicesFactory;

    @Override
    public StatsDataServices newStatsDataServices(CFSContext context) throws DeploymentException, DeploymentTargetException {
        // If any one of the three is still null, the call fails with the metering not-available
        // message instead of building a partly wired service.
        if (cloudManager == null || deploymentServicesFactory == null || deploymentTargetServicesFactory == null) {
            throw new DeploymentException(Messages.getInstance(), "log.warning.metering.task.stats.service.not.available");
        } else {
            return new StatsDataServicesImpl(context, cloudManager, deploymentServicesFactory, deploymentTargetServicesFactory);
        }

    }

    public void setCloudManager(CloudManager cloudManager) {
        StatsDataServicesFactoryImpl.cloudManager = cloudManager;
    }

    public void setDeploymentServicesFactory(DeploymentServicesFactory deploymentServicesFactory) {
        StatsDataServicesFactoryImpl.deploymentServicesFactory = deploymentServicesFactory;
    }

    public void setDeploymentTargetServciesFactory(DeploymentTargetServicesFactory deploymentTargetServicesFactory) {
        StatsDataServicesFactoryImpl.deploymentTargetServicesFactory = deploymentTargetServicesFactory;
    }

}
