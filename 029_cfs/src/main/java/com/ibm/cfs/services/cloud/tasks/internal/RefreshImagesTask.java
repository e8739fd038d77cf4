/*
 * In poll mode, this task refreshes the image library through an ImageLibraryServices instance
 * built with the system context. It runs at start and then at the configured refresh interval. In
 * push mode, runOnStart is false and getDelay returns -1. It first checks that a deployment cloud
 * exists and, if required, is active. A static one-permit semaphore lets only one image refresh
 * run at a time across instances, and acquireSemp/releaseSemp let other code block refreshes while
 * they hold the permit.
 */
package com.ibm.cfs.services.cloud.tasks.internal;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ImageLibraryServicesFactory;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.services.cloud.factories.impl.internal.ImageLibraryServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;

import java.util.concurrent.Semaphore;

/**
 * This task synchronizes images with the cloud. It calls {@link ImageLibraryServices#refresh()}.
 */
public class RefreshImagesTask extends CloudSyncTask {

    private static final String NAME = "task.image.refresh";
    private static final String KEY_SYNC = "com.ibm.cfs.cloud.sync";
    /**
     * KEY_SYNC_PUSH has the same value as KEY_SYNC_PUSH_MODE and is used only as the default in
     * isPush.
     */
    private static final String KEY_SYNC_PUSH = "push";
    private static final String KEY_SYNC_PUSH_MODE = "push";
    private static final String KEY_SYNC_POLL_MODE = "poll";

    /**
     * Default factory, which setImageLibraryServicesFactory can replace.
     */
    private ImageLibraryServicesFactory imageLibraryServicesFactory = new ImageLibraryServicesFactoryImpl();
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

        // acquire comes before try, so finally never releases a permit that was not taken.
        semp.acquire();
        try {
            ImageLibraryServices imageLibraryServices = imageLibraryServicesFactory.newImageLibraryServices(CFSContext.SYSTEM_CONTEXT);
            imageLibraryServices.refresh();
        } finally {
            semp.release();
        }
    }

    @Override
    public String getName() {
        return MESSAGES.getString(NAME);
    }

    public void setImageLibraryServicesFactory(ImageLibraryServicesFactory imageLibraryServicesFactory) throws ImageLibraryException {
        this.imageLibraryServicesFactory = imageLibraryServicesFactory;
    }

    @Override
    public boolean runOnStart() {
        return !isPush();
    }

    @Override
    public int getDelay() {
        // Push mode returns -1 instead of an interval. Poll mode uses the shared refresh interval.
        if (isPush()) 
            return -1;
        return CloudConfiguration.getRefreshInterval();
    }

    private boolean isPush() {
        String sync = ConfigFileManager.getInstance().deploymentConfig().getProperty(KEY_SYNC, KEY_SYNC_PUSH);
        // A value other than poll or push is logged with the task name and that value, and then
        // handled as push.
        if (!KEY_SYNC_POLL_MODE.equals(sync) && !KEY_SYNC_PUSH_MODE.equals(sync)) {
            String msg = MESSAGES.getDetailedMessage("log.warning.cloudsynctask.cloud.sync.mode.properties", new Object[] { getName(), sync }); 
            Log.getInstance().info(msg);
            sync = KEY_SYNC_PUSH_MODE;
        }
        return KEY_SYNC_PUSH_MODE.equals(sync);
    }

    /**
     * Blocks until no image refresh is running. It must be followed by releaseSemp, or every later
     * refresh blocks.
     */
    public static void acquireSemp() throws InterruptedException {
        semp.acquire();
    }

    public static void releaseSemp() {
        semp.release();
    }
}
