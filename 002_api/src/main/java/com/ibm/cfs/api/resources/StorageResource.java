/*
 * Exposes a core storage object as a resource keyed by that object's own id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Storage;

public class StorageResource extends Resource<Storage>
{
    public StorageResource(Storage storage)
    {
        super(storage);
    }
    
    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }
}
