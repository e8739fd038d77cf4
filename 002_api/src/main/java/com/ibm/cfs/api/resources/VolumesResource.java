/*
 * Wraps volumes into a list resource, keeping input order.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Volume;

import java.util.List;

public class VolumesResource extends ResourceList<VolumeResource>
{
    public VolumesResource()
    {
        super();
    }

    public VolumesResource(List<Volume> baseList)
    {
        super();
        // A null or empty list leaves the resource empty without failing.
        if (baseList != null && baseList.size() > 0)
        {
            for (Volume vol : baseList)
            {
                add(new VolumeResource(vol));
            }
        }
    }
}
