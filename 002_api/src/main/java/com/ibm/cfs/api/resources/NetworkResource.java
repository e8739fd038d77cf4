/*
 * Exposes a core network as a resource keyed by the network's own id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Network;

public class NetworkResource extends Resource<Network>
{

	public NetworkResource(Network network)
    {
        super(network);
    }
	
	@Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }
}
