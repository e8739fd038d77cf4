/*
 * In poll mode, this task refreshes deployments through a DeploymentServices instance built with
 * the system context. It runs at start and then at the configured refresh interval. In push mode,
 * runOnStart is false and getDelay returns -1. A static one-permit semaphore lets only one refresh
 * run at a time across all instances, and acquireSemp/releaseSemp let other code block refreshes.
 */
package com.ibm.cfs.services.cloud.tasks.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;

import java.util.concurrent.Semaphore;

/**
 * This task synchronizes deployments with the cloud. It calls {@link DeploymentServices#refresh()}.
 */
public class RefreshDeploymentsTask extends CloudSyncTask {

    private static final String NAME = "task.refresh.deployments";
    private static final String KEY_SYNC = "com.ibm.cfs.cloud.sync";
    private static final String KEY_SYNC_PUSH_MODE = "push";
    private static final String KEY_SYNC_POLL_MODE = "poll";
    
	/**
	 * Default factory, which setDeploymentServicesFactory can replace.
	 */
	private DeploymentServicesFactory deploymentServicesFactory = new DeploymentServicesFactoryImpl();
	
	private static Semaphore semp = new Semaphore(1);

	@Override
	protected void executeCloudTask() throws Exception {
		if (getCloudManager().getDeploymentCloud() == null) {
            Log.getInstance().finest(new StringBuilder("Canceling \"").append(getName()).append("\" task because Cloud is not available.").toString());

            return;
        }

        if (needsActiveCloud && !getCloudManager().getDeploymentCloud().isActive()) {
            Log.getInstance().finest(new StringBuilder("Canceling \"").append(getName()).append("\" task because Cloud is not ready.").toString());

            return;
        }
        
        // acquire comes before try, so finally releases only a permit that was taken. An interrupt
        // here propagates without any release.
        semp.acquire();
        try {
            DeploymentServices deploymentServices = this.deploymentServicesFactory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT);
            deploymentServices.refresh();
        } finally {
            semp.release();
        }
	}

	@Override
	public String getName() {
		return MESSAGES.getString(NAME);
	}
	
	public void setDeploymentServicesFactory(DeploymentServicesFactory deploymentServicesFactory) throws DeploymentException {
	    this.deploymentServicesFactory = deploymentServicesFactory;
	}

	@Override
	public boolean runOnStart() {
		// Poll mode runs once at start. Push mode does not.
		return !isPush();
	}

	@Override
	public int getDelay() {
		// Push mode returns -1 here instead of an interval.
		if (isPush()) 
			return -1;		
		return CloudConfiguration.getRefreshInterval();
	}
	
	private boolean isPush() {
        String syncManner = ConfigFileManager.getInstance().deploymentConfig().getProperty(KEY_SYNC, KEY_SYNC_PUSH_MODE);
        // An unrecognized sync value is logged with the task name and that value, then treated as
        // push.
        if (!KEY_SYNC_POLL_MODE.equals(syncManner) && !KEY_SYNC_PUSH_MODE.equals(syncManner)) {
            String msg = MESSAGES.getDetailedMessage("log.warning.cloudsynctask.cloud.sync.mode.properties", new Object[] { getName(), syncManner }); 
            Log.getInstance().info(msg);
            syncManner = KEY_SYNC_PUSH_MODE;
        }
        return KEY_SYNC_PUSH_MODE.equals(syncManner);
    }
	
	/**
	 * Blocks until no refresh is running. It must be paired with releaseSemp, or later refreshes
	 * block forever.
	 */
	public static void acquireSemp() throws InterruptedException {
        semp.acquire();
    }
    
    public static void releaseSemp() {
        semp.release();
    }
}
