package com.ibm.cfs.services.cloud.internal;

import com.ibm.cfs.core.resources.NetworkConfiguration;

import java.util.List;

/**
 * Source of the IP address pools, each one described by a NetworkConfiguration.
 */
public interface IPPoolProxy {
    /**
     * @return the IP address pools
     */
    public List<NetworkConfiguration> getIPAddressPools();	
}
