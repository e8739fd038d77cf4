/*
 * Makes the image refresh delegate on the first createDelegate call, caches it, and returns that
 * same object afterwards. The type depends on the com.ibm.cfs.cloud.sync value in the deployment
 * configuration. In push mode an event-driven delegate is built and started at once. In poll mode
 * the delegate is given the CFS context instead. Only the first call's context and event sources
 * are used.
 */
package com.ibm.cfs.services.cloud.delegates.factories.impl.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.services.cloud.delegates.ImageRefreshDelegateFactory;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.ImageRefreshDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.ImageRefreshDelegateByPush;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;

/**
 * Factory that creates an ImageRefreshDelegate
 * 
 *
 */
public class ImageRefreshDelegateFactoryImpl implements
        ImageRefreshDelegateFactory {

    /**
     * Cloud shared by every delegate this factory builds; set only in the constructor.
     */
    private Cloud cloud;
    /**
     * Stays null until the first createDelegate call and holds that call's delegate from then on.
     */
    private RefreshDelegate delegate;

    private static final String KEY_SYNC = "com.ibm.cfs.cloud.sync";

    /**
     * Fallback assigned by isPush for an unrecognised mode; its text matches KEY_SYNC_PUSH_MODE,
     * so the final check returns true.
     */
    private static final String KEY_SYNC_PUSH = "push";

    private static final String KEY_SYNC_PUSH_MODE = "push";
    private static final String KEY_SYNC_POLL_MODE = "poll";
    /**
     * Simple class name used as the first message argument when the mode is unrecognised.
     */
    private static final String NAME= ImageRefreshDelegateFactoryImpl.class.getSimpleName();

    public ImageRefreshDelegateFactoryImpl(Cloud cloud) {
        super();
        this.cloud = cloud;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.cfs.services.cloud.delegates.ImageRefreshDelegateFactory#createDelegate
     * (com.ibm.cfs.core.resources.CFSContext,
     * com.ibm.cfs.core.events.EventSource,
     * com.ibm.cfs.core.events.EventSource)
     */
    @Override
    public RefreshDelegate createDelegate(CFSContext context,
            EventSource<ImageEvent> imageEventSource,
            EventSource<CloudConfigurationEvent> cloudConfigurationEventSource) {
        if (delegate == null) {

            // The configuration is read only here, so changing the sync mode after the first call
            // does not change the cached delegate.
            if (isPush()) {
                delegate = new ImageRefreshDelegateByPush(
                        cloud,
                        imageEventSource,
                        cloudConfigurationEventSource);
                ((ImageRefreshDelegateByPush) delegate)
                .start();
            } else {
                // In poll mode the delegate is not started by this factory; it only receives the
                // context.
                delegate = new ImageRefreshDelegate(
                        cloud,
                        imageEventSource,
                        cloudConfigurationEventSource);
                ((ImageRefreshDelegate) delegate)
                        .setContext(context);
            }
        }
        return delegate;
    }
    /*
     * Check if refresh mode is set to Push
     */
    private boolean isPush() {
        // Missing key defaults to push.
        String syncManner = ConfigFileManager.getInstance()
                .deploymentConfig()
                .getProperty(KEY_SYNC, KEY_SYNC_PUSH_MODE);
        // Exact match only, so a value like "POLL" is logged and treated as push rather than poll.
        if (!KEY_SYNC_POLL_MODE.equals(syncManner)
                && !KEY_SYNC_PUSH_MODE.equals(syncManner)) {
            String msg = Messages.getInstance().getDetailedMessage(
                    "log.warning.cloudsynctask.cloud.sync.mode.properties",
                    new Object[] {NAME,
                            syncManner});
            Log.getInstance().info(msg);
            syncManner = KEY_SYNC_PUSH;
        }
        return KEY_SYNC_PUSH_MODE.equals(syncManner);
    }

}
