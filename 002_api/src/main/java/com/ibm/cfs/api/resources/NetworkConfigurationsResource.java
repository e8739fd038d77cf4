/*
 * Builds a list resource from network configurations, either at construction or in batches through
 * addAll.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.NetworkConfiguration;

import java.util.List;

public class NetworkConfigurationsResource extends ResourceList<NetworkConfigurationResource>
{
    public NetworkConfigurationsResource()
    {
        super();
    }

    public NetworkConfigurationsResource(List<NetworkConfiguration> baseList)
    {
        super();
        addAll(baseList);
    }

    /**
     * Appends after existing entries, so repeated calls concatenate batches; a null batch throws
     * NullPointerException.
     */
    public void addAll(List<NetworkConfiguration> partialBaseList)
    {
        for (NetworkConfiguration ipPool : partialBaseList)
            add(new NetworkConfigurationResource(ipPool));
    }
}
