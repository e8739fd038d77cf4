/*
 * Wraps each virtual server in a VirtualServerResource, in input order; a null list throws
 * NullPointerException.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.VirtualServer;

import java.util.List;

public class VirtualServersResource extends ResourceList<VirtualServerResource>
{

    public VirtualServersResource()
    {
        super();
    }

    public VirtualServersResource(List<VirtualServer> baseList)
    {
        super();
        for (VirtualServer virtualServer : baseList)
        {
            add(new VirtualServerResource(virtualServer));
        }
    }

}
