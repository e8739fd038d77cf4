/*
 * Wraps each network in a NetworkResource, in input order.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Network;

import java.util.List;

public class NetworksResource extends ResourceList<NetworkResource>
{
    public NetworksResource()
    {
        super();
    }

    public NetworksResource(List<Network> baseList)
    {
        super();
        // Null input gives an empty list instead of failing.
        if(baseList != null)
        {
            for (Network network : baseList)
                add(new NetworkResource(network));
        }
    }
}
