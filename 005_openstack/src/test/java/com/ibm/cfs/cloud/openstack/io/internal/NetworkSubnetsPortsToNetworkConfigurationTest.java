/*
 * Checks that the free IPv6 count of a network built from one /64 subnet, with no ports, stops at
 * Integer.MAX_VALUE instead of overflowing.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import static org.junit.Assert.assertEquals;

import com.ibm.cfs.openstack.client.resources.IPRange;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Subnet;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NetworkSubnetsPortsToNetworkConfigurationTest {

    @Test
    public void aWholeIpv6Slash64PoolCountsAsManyFreeAddressesAsAnIntHolds() {
        IPRange pool = new IPRange();
        // From ::2 to the last address of the /64 there are 2^64 - 2 addresses, far beyond an
        // int's 2^31 - 1.
        pool.setStart("2001:db8::2");
        pool.setEnd("2001:db8::ffff:ffff:ffff:ffff");
        Subnet subnet = new Subnet();
        subnet.setId("s6");
        subnet.setIpVersion(6);
        subnet.setCidr("2001:db8::/64");
        subnet.setAllocationPools(Arrays.asList(pool));
        Network network = new Network();
        network.setName("n6");
        assertEquals(Integer.MAX_VALUE, new NetworkSubnetsPortsToNetworkConfiguration()
                .convert(network, Arrays.asList(subnet), new ArrayList<Port>()).freeIpv6Count());
    }
}
