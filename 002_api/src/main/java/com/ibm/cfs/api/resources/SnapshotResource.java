/*
 * Wraps a snapshot under its id, plus a desired state that callers set separately; that state is
 * null until setDesiredState and is not stored in the snapshot.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Snapshot;

public class SnapshotResource extends Resource<Snapshot>
{
    private String desiredState;

    public SnapshotResource(Snapshot snapshot)
    {
        super(snapshot);
    }

    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }

    public String getDesiredState()
    {
        return desiredState;
    }

    public void setDesiredState(String desiredState)
    {
        this.desiredState = desiredState;
    }

}
