package com.ibm.cfs.services.cloud.ds.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;

/**
 * <p>
 * Proxy to a cloud manager.
 * </p>
 */
public class DSCloudProxy
{
    /* ------------------------------------------------------------- */
    /** cloud manager member */
    private static CloudManager cloudManager;

    /* ------------------------------------------------------------- */
    /**
     * @param cloudManager A <code>CloudManager</code>
     */
    public void setCloudManager(final CloudManager cloudManager) {
        // This instance setter writes a static field, so calling it on any proxy configures every
        // DSCloudProxy.
        DSCloudProxy.cloudManager = cloudManager;
    }

    /* ------------------------------------------------------------- */
    /**
     * @return A <code>Cloud</code>
     */
    public Cloud getCloud() {
        // Throws NullPointerException if setCloudManager has not run. The deployment cloud itself
        // may be null, and the service factories check for that.
        return cloudManager.getDeploymentCloud();
    }
}
