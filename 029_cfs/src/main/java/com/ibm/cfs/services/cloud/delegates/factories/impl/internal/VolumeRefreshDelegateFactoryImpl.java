/*
 * Builds, starts and caches the push refresh delegate for volumes when the com.ibm.cfs.cloud.sync
 * setting is push or unrecognised. The delegate is given only the cloud and the volume event
 * source; the context parameter is never used. In poll mode createDelegate returns null. Because
 * the field then stays null, each later call reads the configuration again.
 */
package com.ibm.cfs.services.cloud.delegates.factories.impl.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.delegates.VolumeRefreshDelegateFactory;
import com.ibm.cfs.services.cloud.delegates.impl.internal.VolumeRefreshDelegateByPush;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;

/**
 * Factory that creates a VolumeRefreshDelegate
 * 
 *
 */
public class VolumeRefreshDelegateFactoryImpl implements
        VolumeRefreshDelegateFactory {

    /**
     * Cloud handed to the push delegate; set only by the constructor.
     */
    private Cloud cloud;
    /**
     * Set at most once, to a started push delegate; remains null as long as the mode is poll.
     */
    private RefreshDelegate delegate;

    /**
     * Fully qualified class name, used as the first argument of the unknown-mode warning.
     */
    private static final String NAME = VolumeRefreshDelegateFactoryImpl.class.getName();
    private static final String KEY_SYNC = "com.ibm.cfs.cloud.sync";
    private static final String KEY_SYNC_PUSH_MODE = "push";
    private static final String KEY_SYNC_POLL_MODE = "poll";

    public VolumeRefreshDelegateFactoryImpl(Cloud cloud) {
        super();
        this.cloud = cloud;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.cfs.services.cloud.delegates.VolumeRefreshDelegateFactory#createDelegate
     * (com.ibm.cfs.core.resources.CFSContext,
     * com.ibm.cfs.core.events.EventSource)
     */
    @Override
    public RefreshDelegate createDelegate(CFSContext context,
            EventSource<VolumeEvent> volumeEventSource) {
        if (delegate == null) {
            // Only push mode is supported for volumes; in poll mode no delegate is created.
            if (isPush()) {
                delegate = new VolumeRefreshDelegateByPush(cloud, volumeEventSource);
                ((VolumeRefreshDelegateByPush) delegate).start();
            }
        }
        // May return null: in poll mode no delegate exists to return.
        return delegate;
    }

    /*
     * Check if refresh mode is set to Push
     */
    private boolean isPush() {
        // Missing key yields push, so a volume delegate is created by default.
        String syncManner = ConfigFileManager.getInstance()
                .deploymentConfig()
                .getProperty(KEY_SYNC, KEY_SYNC_PUSH_MODE);
        // Case-sensitive check: for example "Push" is logged as unknown and then handled as push.
        if (!KEY_SYNC_POLL_MODE.equals(syncManner)
                && !KEY_SYNC_PUSH_MODE.equals(syncManner)) {
            String msg = Messages.getInstance().getDetailedMessage(
                    "log.warning.cloudsynctask.cloud.sync.mode.properties",
                    new Object[] {NAME,
                            syncManner});
            Log.getInstance().info(msg);
            syncManner = KEY_SYNC_PUSH_MODE;
        }

        return KEY_SYNC_PUSH_MODE.equals(syncManner);
    }

}
