package com.ibm.cfs.services.cloud.delegates;

import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.DeploymentEvent;

/**
 * Interface that implements factory that creates a DeploymentRefreshDelegate
 * 
 */
public interface DeploymentRefreshDelegateFactory {

    /**
     * Obtain a deployment refresh delegate
     * 
     * @param context CFS context
     * @param deploymentEventSource Deployment event source
     * @param cloudConfigurationEventSource Cloud configuration event source
     * @return Deployment refresh delegate
     */
    public RefreshDelegate createDelegate(CFSContext context,
            EventSource<DeploymentEvent> deploymentEventSource,
            EventSource<CloudConfigurationEvent> cloudConfigurationEventSource);

}
