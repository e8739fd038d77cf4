/*
 * Pings the deployment cloud through the cloud manager on each scheduled run. It cancels the run
 * quietly when no cloud is available, or when an active cloud is required but the cloud is
 * inactive. needsActiveCloud, getCloudManager and MESSAGES come from CloudSyncTask.
 */
package com.ibm.cfs.services.cloud.tasks.internal;

import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.services.cloud.internal.Log;

/**
 * This class is a simple BackgroundTask which checks the cloud status.
 */
public class RefreshCloudStatusTask extends CloudSyncTask {

    private static final String NAME = "task.cloud.status";

    public RefreshCloudStatusTask() {
        super(false);
    }

    @Override
    public String getName() {
        return MESSAGES.getString(NAME);
    }

    @Override
    protected void executeCloudTask() throws Exception {
        if (getCloudManager().getDeploymentCloud() == null) {
            Log.getInstance().finest(new StringBuilder("Canceling \"").append(getName()).append("\" task because Cloud is not available.").toString());

            return;
        }

        // Runs only after the null check above, so getDeploymentCloud() is not null here.
        if (needsActiveCloud && !getCloudManager().getDeploymentCloud().isActive()) {
            Log.getInstance().finest(new StringBuilder("Canceling \"").append(getName()).append("\" task because Cloud is not ready.").toString());

            return;
        }

        getCloudManager().pingDeploymentCloud();
    }

    @Override
    public int getDelay() {
        // Uses the same configured refresh interval as the poll-mode refresh tasks.
        return CloudConfiguration.getRefreshInterval();
    }
}
