/*
 * Builds one refresh delegate for deployments, keeps it, and hands the same instance back on every
 * call. The com.ibm.cfs.cloud.sync value in the deployment configuration picks between a push
 * delegate and a delegate that is given the CFS context. createDelegate calls isPush only while
 * the delegate field is null. Once a delegate is stored, the arguments of later calls have no
 * effect. A push delegate is started right after it is built; the other kind is given the context
 * instead of being started.
 */
package com.ibm.cfs.services.cloud.delegates.factories.impl.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.services.cloud.delegates.DeploymentRefreshDelegateFactory;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.DeploymentRefreshDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.DeploymentRefreshDelegateByPush;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;

/**
 * Factory that creates a DeploymentRefreshDelegate
 *
 */
public class DeploymentRefreshDelegateFactoryImpl implements
        DeploymentRefreshDelegateFactory {

    /**
     * Cloud passed to whichever delegate is built; set only by the constructor.
     */
    private Cloud cloud;
    /**
     * Cached result of the first createDelegate call; it is never reset, so the sync mode is only
     * read before it is set.
     */
    private RefreshDelegate delegate;

    /**
     * Configuration key whose expected values are the push and poll constants below; anything else
     * falls back to push.
     */
    private static final String KEY_SYNC = "com.ibm.cfs.cloud.sync";
    private static final String KEY_SYNC_PUSH_MODE = "push";
    private static final String KEY_SYNC_POLL_MODE = "poll";
    /**
     * Simple class name, passed as the first argument of the unknown-mode warning message.
     */
    private static final String NAME= DeploymentRefreshDelegateFactoryImpl.class.getSimpleName();
    public DeploymentRefreshDelegateFactoryImpl(Cloud cloud) {
        super();
        this.cloud = cloud;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.cfs.services.cloud.delegates.DeploymentRefreshDelegateFactory#
     * createDelegate(com.ibm.cfs.core.resources.CFSContext,
     * com.ibm.cfs.core.events.EventSource,
     * com.ibm.cfs.core.events.EventSource)
     */
    @Override
    public RefreshDelegate createDelegate(CFSContext context,
            EventSource<DeploymentEvent> deploymentEventSource,
            EventSource<CloudConfigurationEvent> cloudConfigurationEventSource) {
        if (delegate == null) {
            if (isPush()) {
                // The push delegate gets the cloud and both event sources but not the context, and
                // it is started here before being returned.
                delegate = new DeploymentRefreshDelegateByPush(
                        cloud,
                        deploymentEventSource,
                        cloudConfigurationEventSource);
                ((DeploymentRefreshDelegateByPush) delegate)
                        .start();
            } else {
                // Reached only in poll mode, because isPush has already turned any unknown value
                // into push.
                delegate = new DeploymentRefreshDelegate(
                        cloud,
                        deploymentEventSource,
                        cloudConfigurationEventSource);
                ((DeploymentRefreshDelegate) delegate)
                        .setContext(context);
            }
        }
        return delegate;
    }

    /*
     * Check if refresh mode is set to Push
     */
    private boolean isPush() {
        // If the key is absent, the default argument makes the mode push.
        String syncManner = ConfigFileManager.getInstance()
                .deploymentConfig()
                .getProperty(KEY_SYNC, KEY_SYNC_PUSH_MODE);
        // The comparison is exact and case-sensitive: "Poll" or " push" counts as unknown, is
        // logged with this class name and the raw value, and then runs as push.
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
