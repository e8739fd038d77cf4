/*
 * Gives a volume snapshot event its own text form; all data and getters come from VolumeEvent, and
 * only toString is replaced, printing the volume fields plus the snapshot id.
 */
package com.ibm.cfs.openstack.client.notifications.events.internal;

public class VolumeSnapshotEvent extends VolumeEvent {

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(1024);
        // The header shows the volume id, not the snapshot id, which appears near the end under
        // snapshotId.
        buffer.append(new StringBuilder("[VolumeSnapshotEvent (").append(getVolumeId()).append(")\n").toString());
        buffer.append(new StringBuilder("displayName:").append(getDisplayName()).append("\n").toString());
        buffer.append(new StringBuilder("createdAt:").append(getCreatedAt()).append("\n").toString());
        buffer.append(new StringBuilder("launchedAt:").append(getLaunchedAt()).append("\n").toString());
        buffer.append(new StringBuilder("status:").append(getStatus()).append("\n").toString());
        buffer.append(new StringBuilder("availabilityZone:").append(getAvailabilityZone()).append("\n").toString());
        buffer.append(new StringBuilder("size:").append(getSize()).append("\n").toString());
        buffer.append(new StringBuilder("tenantId:").append(getTenantId()).append("\n").toString());
        buffer.append(new StringBuilder("userId:").append(getUserId()).append("\n").toString());
        buffer.append(new StringBuilder("volumeType:").append(getVolumeType()).append("\n").toString());
        buffer.append(new StringBuilder("snapshotId: ").append(getSnapshotId()).append("\n").toString());
        // super.toString() here is VolumeEvent's rendering, placed under the BaseEvent label just
        // before the closing bracket.
        buffer.append(new StringBuilder("BaseEvent:").append(super.toString()).append("]\n").toString());
        return buffer.toString();
    }

}
