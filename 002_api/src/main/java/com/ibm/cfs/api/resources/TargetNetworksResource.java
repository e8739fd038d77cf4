/*
 * Builds a list of TargetNetworkResource wrappers and records how many were passed in.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.TargetNetwork;

import java.util.List;

public class TargetNetworksResource extends ResourceList<TargetNetworkResource>
{
	private int total;
	
    public TargetNetworksResource()
    {
        super();
    }

    public TargetNetworksResource(List<TargetNetwork> baseList)
    {
        super();
        for (TargetNetwork network : baseList)
        {
            add(new TargetNetworkResource(network));
        }
        
        // Fixed at construction, so later adds don't change it; the no-arg constructor leaves it
        // at 0.
        total = baseList.size();
    }
    
    /**
     * An empty id replaces the list-hash id inherited from ResourceList.
     */
    @Override
    public String getId()
    {
        return "";
    }
    
    public int getTotal()
    {
    	return total;
    }
}
