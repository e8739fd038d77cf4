/*
 * Converts a cloud snapshot to a volume snapshot and back, checking that the project id and the
 * ERROR status survive both converters.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import static org.junit.Assert.assertEquals;

import com.ibm.cfs.openstack.client.resources.Snapshot;

import org.junit.Test;

public class VolumeSnapshotToSnapshotConverterTest {

    @Test
    public void aSnapshotFromTheCloudGoesBackWithItsProjectAndErrorStatus() {
        Snapshot fromCloud = new Snapshot();
        fromCloud.setId("snap-1");
        fromCloud.setProjectId("tenant-1");
        fromCloud.setStatus(Snapshot.SnapshotStatus.ERROR);
        // Both directions are chained, so a field dropped by either converter fails the test.
        Snapshot back = new VolumeSnapshotToSnapshotConverter().convert(new SnapshotToVolumeSnapshotConverter().convert(fromCloud));
        assertEquals("tenant-1", back.getProjectId());
        assertEquals(Snapshot.SnapshotStatus.ERROR, back.getStatus());
    }
}
