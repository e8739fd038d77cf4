/*
 * Wraps each storage in a StorageResource, in input order; a null list throws
 * NullPointerException.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Storage;

import java.util.List;

public class StoragesResource extends ResourceList<StorageResource>
{
    public StoragesResource()
    {
        super();
    }

    public StoragesResource(List<Storage> baseList)
    {
        super();
        for (Storage storage : baseList)
            add(new StorageResource(storage));
    }
}
