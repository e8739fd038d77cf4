package com.ibm.cfs.services.cloud.delegates;

import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.ImageEvent;

/**
 * Interface that implements factory that creates an ImageRefreshDelegate
 *
 */
public interface ImageRefreshDelegateFactory {

    /**
     * Obtain an image refresh delegate
     * 
     * @param context CFS context
     * @param imageEventSource Image event source
     * @param cloudConfigurationEventSource Cloud configuration event source
     * @return Image refresh delegate
     */
    public RefreshDelegate createDelegate(CFSContext context,
            EventSource<ImageEvent> imageEventSource,
            EventSource<CloudConfigurationEvent> cloudConfigurationEventSource);

}
