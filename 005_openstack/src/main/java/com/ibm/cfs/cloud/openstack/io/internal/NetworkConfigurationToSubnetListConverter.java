/*
 * Builds OpenStack subnet requests from a single network configuration. The result holds at most
 * one IPv4 subnet followed by at most one IPv6 subnet, and each is created only when at least one
 * field of its family is set. A null configuration, or one with nothing set, therefore yields an
 * empty list. Both subnets are filled the same way: a gateway, a two-entry DNS list, an allocation
 * pool when both ends are given, and a CIDR when both the gateway and the mask or prefix length
 * are present.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.openstack.client.resources.IPRange;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.util.IPAddressUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A Converter that converts a {@link CloudNetworkConfiguration} instance to a list of {@link Subnet} instances.
 *
 */
public class NetworkConfigurationToSubnetListConverter implements Converter<CloudNetworkConfiguration, List<Subnet>> {

	@Override
	public List<Subnet> convert(CloudNetworkConfiguration netCfg) {
		List<Subnet> subnetList = new ArrayList<Subnet>();
		if (netCfg != null) {
			// We can get one IPv4 Subnet and one IPv6 Subnet from CloudNetworkConfiguration
			String subnetMask = netCfg.getSubnet();
			String gateway = netCfg.getGateway1();

			// The DHCP dirty flag alone is enough to build the IPv4 subnet, so a change to only
			// the DHCP setting still produces a subnet that carries it.
			if (gateway != null || subnetMask != null || netCfg.isUseDHCPDirty() || netCfg.getDns1() != null || netCfg.getDns2() != null) {
				// Handle IPv4 Subnet
				Subnet subnetIpv4 = new Subnet();
				subnetIpv4.setIpVersion(Constants.IP_VERSION_V4);
				subnetIpv4.setEnableDHCP(netCfg.isUseDHCP());
				subnetIpv4.setEnableDHCPDirty(netCfg.isUseDHCPDirty());
				subnetIpv4.setGatewayIP(gateway);
				String dns1 = netCfg.getDns1();
				String dns2 = netCfg.getDns2();
				// Both entries are always added, so the list has two elements even when one or
				// both DNS values are null.
				List<String> dnsServers = new ArrayList<String>();
				dnsServers.add(dns1);
				dnsServers.add(dns2);
				subnetIpv4.setDnsNameServers(dnsServers);
				String startAllocation = netCfg.getStartAllocation();
				String endAllocation = netCfg.getEndAllocation();
				// Only a single pool is sent, and only when both ends are known; a lone start or
				// end is dropped.
				if (startAllocation != null && endAllocation != null) {
					List<IPRange> ipRangeList = new ArrayList<IPRange>();
					IPRange ipRange = new IPRange();
					ipRange.setStart(startAllocation);
					ipRange.setEnd(endAllocation);
					ipRangeList.add(ipRange);
					subnetIpv4.setAllocationPools(ipRangeList);
				}
				// A CIDR needs both the gateway and the mask; with only one of them, the subnet
				// goes out without a CIDR.
				if (gateway != null && subnetMask != null) {
					String cidr = IPAddressUtils.formatCIDR(gateway, subnetMask);
					subnetIpv4.setCidr(cidr);
				}
				subnetList.add(subnetIpv4);
			}
			String ipv6PrefixLength = netCfg.getIpv6PrefixLength();
			String ipv6Gateway = netCfg.getIpv6Gateway();

			if (ipv6PrefixLength != null || ipv6Gateway != null || netCfg.isUseDHCPv6Dirty() || netCfg.getIPv6Dns1() != null || netCfg.getIPv6Dns2() != null) {
				// Handle IPv6 Subnet
				Subnet subnetIpv6 = new Subnet();
				subnetIpv6.setIpVersion(Constants.IP_VERSION_V6);
				// DHCP is always off for the IPv6 subnet; the DHCPv6 dirty flag only decides
				// whether this subnet is built at all.
				subnetIpv6.setEnableDHCP(false);
				subnetIpv6.setEnableDHCPDirty(false);
				subnetIpv6.setGatewayIP(ipv6Gateway);
				String ipv6Dns1 = netCfg.getIPv6Dns1();
				String ipv6Dns2 = netCfg.getIPv6Dns2();
				List<String> ipv6DnsServers = new ArrayList<String>();
				ipv6DnsServers.add(ipv6Dns1);
				ipv6DnsServers.add(ipv6Dns2);
				subnetIpv6.setDnsNameServers(ipv6DnsServers);
				String ipv6StartAllocaiton = netCfg.getIpv6StartAllocation();
				String ipv6EndAllocation = netCfg.getIpv6EndAllocation();
				if (ipv6StartAllocaiton != null && ipv6EndAllocation != null) {
					List<IPRange> ipRangeList = new ArrayList<IPRange>();
					IPRange ipRange = new IPRange();
					ipRange.setStart(ipv6StartAllocaiton);
					ipRange.setEnd(ipv6EndAllocation);
					ipRangeList.add(ipRange);
					subnetIpv6.setAllocationPools(ipRangeList);
				}
				if (ipv6Gateway != null && ipv6PrefixLength != null) {
					String ipv6Cidr = IPAddressUtils.formatIPv6CIDR(ipv6Gateway, ipv6PrefixLength);
					subnetIpv6.setCidr(ipv6Cidr);
				}
				subnetList.add(subnetIpv6);
			}
		}

		return subnetList;
	}

}
