/*
 * Wraps a network configuration under its id and carries a separate list of IP address resources
 * that callers fill one at a time.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.NetworkConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkConfigurationResource extends Resource<NetworkConfiguration>
{
    /**
     * Starts empty; only addIpAddress changes it.
     */
    List<IPAddressResource> ipAddresses = new ArrayList<IPAddressResource>();

    public NetworkConfigurationResource(NetworkConfiguration ipAddressPool)
    {
        super(ipAddressPool);
    }

    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }

    public List<IPAddressResource> getIpAddresses()
    {
        // Read-only view of the live list, so later additions show through while callers cannot
        // add directly.
        return Collections.unmodifiableList(ipAddresses);
    }

    public void addIpAddress(IPAddressResource ipAddress)
    {
        ipAddresses.add(ipAddress);
    }
}
