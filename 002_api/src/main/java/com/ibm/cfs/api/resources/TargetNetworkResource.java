/*
 * Wraps a target network under its id; the no-arg form leaves it unset, so getId throws
 * NullPointerException until setBaseObject is called.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.TargetNetwork;

public class TargetNetworkResource extends Resource<TargetNetwork>
{
	public TargetNetworkResource()
	{
		super();
	}
	
    public TargetNetworkResource(TargetNetwork network)
    {
        super(network);
    }
    
    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }
}
