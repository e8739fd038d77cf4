/*
 * Converts a snapshot collection into a list of volume snapshots by sending each entry to the
 * single-snapshot converter.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Snapshots;

import java.util.ArrayList;
import java.util.List;

public class SnapshotsToVolumeSnapshotListConverter implements Converter<Snapshots, List<VolumeSnapshot>>
{

    private Converter<Snapshot, VolumeSnapshot> converter;

    public SnapshotsToVolumeSnapshotListConverter()
    {
        // Uses the no-argument converter, so no cloud info is attached to the results.
        converter = new SnapshotToVolumeSnapshotConverter();
    }

    @Override
    public List<VolumeSnapshot> convert(Snapshots snapshots)
    {

        List<VolumeSnapshot> snsList = new ArrayList<VolumeSnapshot>();

        // A null collection or null inner list gives an empty list, never null; null entries and
        // null results are skipped, and order is kept.
        if (snapshots != null && snapshots.getSnapshots() != null)
        {

            for (Snapshot snapshot : snapshots.getSnapshots())
            {

                if (snapshot == null)
                    continue;

                VolumeSnapshot sns = converter.convert(snapshot);
                if (sns != null)
                {
                    snsList.add(sns);
                }

            }

        }

        return snsList;

    }

}
