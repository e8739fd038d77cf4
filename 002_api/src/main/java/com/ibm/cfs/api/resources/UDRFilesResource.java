/*
 * Wraps each file in a UDRFileResource, in input order; a null list throws NullPointerException.
 */
package com.ibm.cfs.api.resources;

import java.io.File;
import java.util.List;

public class UDRFilesResource extends ResourceList<UDRFileResource>
{

    public UDRFilesResource()
    {
        super();
    }

    public UDRFilesResource(List<File> baseList)
    {
        super();
        for (File file : baseList)
            add(new UDRFileResource(file));
    }
}
