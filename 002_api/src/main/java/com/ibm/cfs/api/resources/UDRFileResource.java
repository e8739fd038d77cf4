/*
 * Wraps a file; its id is the file's name without its directory path.
 */
package com.ibm.cfs.api.resources;

import java.io.File;

public class UDRFileResource extends Resource<File>
{
    public UDRFileResource(File file)
    {
        super(file);
    }

    @Override
    public String getId()
    {
        return super.getBaseObject().getName();
    }
}
