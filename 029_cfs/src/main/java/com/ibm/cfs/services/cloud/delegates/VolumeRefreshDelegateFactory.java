package com.ibm.cfs.services.cloud.delegates;

import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.VolumeEvent;

/**
 * Interface that implements factory that creates a VolumeRefreshDelegate
 * 
 *
 */
public interface VolumeRefreshDelegateFactory {

    /**
     * Obtains a volume refresh delegate
     * 
     * @param context CFS context
     * @param volumeEventSource Volume event source
     * @return Volume refresh delegate
     */
    public RefreshDelegate createDelegate(CFSContext context,
            EventSource<VolumeEvent> volumeEventSource);

}
