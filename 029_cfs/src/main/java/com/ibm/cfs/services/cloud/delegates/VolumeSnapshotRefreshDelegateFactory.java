package com.ibm.cfs.services.cloud.delegates;

import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;

/**
 * Interface that implements factory that creates a VolumeSnapshotRefreshDelegate
 *
 */
public interface VolumeSnapshotRefreshDelegateFactory {

    /**
     * Obtains a Volume snapshot refresh delegate
     * 
     * @param context CFS context
     * @param volumeSnapshotEventSource Volume snapshot event source
     * @return Volume snapshot refresh delegate
     */
    public RefreshDelegate createDelegate(CFSContext context,
            EventSource<VolumeSnapshotEvent> volumeSnapshotEventSource);

}
