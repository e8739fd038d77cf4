/*
 * Wraps each snapshot in a SnapshotResource, in input order; a null list throws
 * NullPointerException.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Snapshot;

import java.util.List;

public class SnapshotsResource extends ResourceList<SnapshotResource>
{
    public SnapshotsResource()
    {
        super();
    }

    public SnapshotsResource(List<Snapshot> baseList)
    {
        super();
        for (Snapshot snapshot : baseList)
            add(new SnapshotResource(snapshot));
    }

}
