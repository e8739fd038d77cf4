/*
 * Copies a core volume snapshot into an OpenStack client snapshot, field by field. A null input
 * gives a null result. The size is converted from MB to GB. The status is mapped by name onto the
 * client's status values, and anything unmatched falls back to UNKNOWN.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.openstack.client.resources.Snapshot;

public class VolumeSnapshotToSnapshotConverter implements Converter<VolumeSnapshot, Snapshot> {

    @Override
    public Snapshot convert(VolumeSnapshot vSnapshot) {
        Snapshot snapshot = null;
        if (vSnapshot != null) {
            snapshot = new Snapshot();
            snapshot.setId(vSnapshot.getId());
            snapshot.setName(vSnapshot.getName());
            snapshot.setDescription(vSnapshot.getDescription());
            // The division by 1024 turns MB into GB; for example, 2048 MB becomes 2 GB.
            snapshot.setSizeGB(vSnapshot.getSize() / 1024); //vSnapshot.getSize() returns MB
            snapshot.setMetadata(vSnapshot.getMetadata());
            snapshot.setVolumeId(vSnapshot.getVolumeId());
            snapshot.setCreated(vSnapshot.getCreated());
            // The snapshot must carry a project, because its cloud id becomes the client's project
            // id.
            snapshot.setProjectId(vSnapshot.getProject().getCloudId());
            // Each known core status maps to the client status of the same name. Any other value,
            // including null, falls through to UNKNOWN, so a newly added core status needs its own
            // branch here to keep its meaning.
            VolumeSnapshot.SnapshotStatus status = vSnapshot.getSnapshotStatus();
            if (status == VolumeSnapshot.SnapshotStatus.AVAILABLE) {
                snapshot.setStatus(Snapshot.SnapshotStatus.AVAILABLE);
            } else if (status == VolumeSnapshot.SnapshotStatus.CREATING) {
                snapshot.setStatus(Snapshot.SnapshotStatus.CREATING);
            } else if (status == VolumeSnapshot.SnapshotStatus.DELETED) {
                snapshot.setStatus(Snapshot.SnapshotStatus.DELETED);
            } else if (status == VolumeSnapshot.SnapshotStatus.ERROR_DELETING) {
                snapshot.setStatus(Snapshot.SnapshotStatus.ERROR_DELETING);
            } else if (status == VolumeSnapshot.SnapshotStatus.IN_USE) {
                snapshot.setStatus(Snapshot.SnapshotStatus.IN_USE);
            } else if (status == VolumeSnapshot.SnapshotStatus.ERROR) {
                snapshot.setStatus(Snapshot.SnapshotStatus.ERROR);
            } else {
                snapshot.setStatus(Snapshot.SnapshotStatus.UNKNOWN);
            }

        }
        return snapshot;
    }

}
