/*
 * Rebuilds a network configuration from an OpenStack network, its subnets and its ports. The
 * network fields are copied first. Then each subnet is sorted by IP version: the first subnet of
 * each version supplies the gateway, DHCP flag, mask or prefix, DNS servers and first pool. Every
 * subnet adds its pool sizes and its blocked, used and DHCP-server addresses into the same
 * configuration. Free counts are derived at the end as total minus blocked minus used for each
 * version.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.openstack.client.resources.FixedIP;
import com.ibm.cfs.openstack.client.resources.IPRange;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.util.IPAddressUtils;
import com.ibm.cfs.util.StringUtils;

import java.math.BigInteger;
import java.util.List;

/**
 * A Converter that converts a {@link Network}, a list of
 * {@link Subnet} instances, a list of {@link Port} instances to a {@link CloudNetworkConfiguration}
 * instance.
 *
 */
public class NetworkSubnetsPortsToNetworkConfiguration {

	enum AddressType {
		BLOCKED, USED
	};

	/**
	 * Converts a list of {@link Subnet} instances, a list of {@link Port} instances to a {@link CloudNetworkConfiguration}
	 * instance.
	 *
	 * @param network
	 *            OpenStack network
	 * @param subnets
	 *            List of OpenStack Subnet instances which need to be converted.
	 * @param ports
	 *            List of OpenStack Port instances which need to be converted.
	 * @return Converted CloudNetworkConfiguration instance
	 */
	public CloudNetworkConfiguration convert(Network network, List<Subnet> subnets, List<Port> ports) {
		// Stays null when no network is given, so callers get null rather than an empty
		// configuration.
		CloudNetworkConfiguration netCfg = null;

		if (network != null) {
			netCfg = new CloudNetworkConfiguration(network.getName());
			netCfg.setId(network.getId());
			netCfg.setNetworkId(network.getId());
			netCfg.setProject(network.getTenantId());
			netCfg.setShared(network.isShared());
			netCfg.setNetworkType(network.getNetworkType());
			netCfg.setPhysicalNetwork(network.getPhysicalNetwork());
			netCfg.setVlanId(network.getVlanId());

			// Without subnets the address counts are never set, and only the network fields are
			// filled.
			if (subnets != null && !subnets.isEmpty()) {
				int totalIpv4 = 0;
				int blockedIpv4 = 0;
				int usedIpv4 = 0;
				int freeIpv4 = 0;

				int totalIpv6 = 0;
				int blockedIpv6 = 0;
				int usedIpv6 = 0;
				int freeIpv6 = 0;
				boolean foundIpv4Subnet = false;
				boolean foundIpv6Subnet = false;
				for (Subnet subnet : subnets) {
					List<String> dnsServers = subnet.getDnsNameServers();
					// Any version other than the IPv4 constant falls into the IPv6 branch.
					if (subnet.getIpVersion() == Constants.IP_VERSION_V4) {
						if (!foundIpv4Subnet) {
							// First found ipv4 subnet is the primary subnet
							foundIpv4Subnet = true;
							netCfg.setGateway1(subnet.getGatewayIP());
							netCfg.setUseDHCP(subnet.isEnableDHCP());
							netCfg.setSubnet(IPAddressUtils.convertCIDRToSubnetMask(subnet.getCidr()));
							if (dnsServers != null && !dnsServers.isEmpty()) {
								netCfg.setDns1(dnsServers.get(0));
								if (dnsServers.size() > 1) {
									netCfg.setDns2(dnsServers.get(1));
								}
							}
							if (subnet.getAllocationPools() != null && !subnet.getAllocationPools().isEmpty()) {
								netCfg.setStartAllocation(subnet.getAllocationPools().get(0).getStart());
								netCfg.setEndAllocation(subnet.getAllocationPools().get(0).getEnd());
							}
						}
						// Every IPv4 subnet, not just the primary one, adds to the totals, so two
						// IPv4 subnets with pools of 100 and 50 addresses report a total of 150.
						totalIpv4 += getTotal(netCfg, subnet, Constants.IP_VERSION_V4);
						blockedIpv4 += getIpCount(netCfg, subnet, ports, AddressType.BLOCKED);
						usedIpv4 += getIpCount(netCfg, subnet, ports, AddressType.USED);
					} else { // assume ipv6
						if (!foundIpv6Subnet) {
							// First found ipv6 subnet is the primary subnet
							foundIpv6Subnet = true;
							netCfg.setIpv6Gateway(subnet.getGatewayIP());
							netCfg.setUseDHCPv6(subnet.isEnableDHCP());
							if (!StringUtils.isEmpty(subnet.getCidr())) {
								// Keeps only the text after the slash, so "fd00::/64" gives "64".
								netCfg.setIpv6PrefixLength(subnet.getCidr().split("/")[1]);
							}
							if (dnsServers != null && !dnsServers.isEmpty()) {
								netCfg.setIpv6Dns1(dnsServers.get(0));
								if (dnsServers.size() > 1) {
									netCfg.setIpv6Dns2(dnsServers.get(1));
								}
							}
							if (subnet.getAllocationPools() != null && !subnet.getAllocationPools().isEmpty()) {
								netCfg.setIpv6StartAllocation(subnet.getAllocationPools().get(0).getStart());
								netCfg.setIpv6EndAllocation(subnet.getAllocationPools().get(0).getEnd());
							}
						}
						// The sum is taken as a long and capped, so adding a pool of
						// Integer.MAX_VALUE to a running total of 10 stays at Integer.MAX_VALUE
						// instead of wrapping negative.
						totalIpv6 = (int) Math.min((long) totalIpv6 + getTotal(netCfg, subnet, Constants.IP_VERSION_V6), Integer.MAX_VALUE);
						blockedIpv6 += getIpCount(netCfg, subnet, ports, AddressType.BLOCKED);
						usedIpv6 += getIpCount(netCfg, subnet, ports, AddressType.USED);
					}
					// Runs once per subnet, so each subnet contributes its own DHCP server
					// addresses.
					setDHCPServerIpAddress(netCfg, subnet, ports);
				}
				// For example, 254 pool addresses with 3 blocked and 20 used give 231 free.
				freeIpv4 = totalIpv4 - blockedIpv4 - usedIpv4;
				freeIpv6 = totalIpv6 - blockedIpv6 - usedIpv6;
				netCfg.setBlockedCount(blockedIpv4);
				netCfg.setFreeCount(freeIpv4);
				netCfg.setUsedCount(usedIpv4);
				netCfg.setBlockedIPV6Count(blockedIpv6);
				netCfg.setFreeIPV6Count(freeIpv6);
				netCfg.setUsedIPV6Count(usedIpv6);

			}

		}

		return netCfg;
	}

	private int getTotal(CloudNetworkConfiguration netCfg, Subnet subnet, int ipVersionFlag) {
		int total = 0;

		List<IPRange> ipRanges = subnet.getAllocationPools();
		if (ipRanges == null) {
			return total;
		}
		for (IPRange range : ipRanges) {
			String startIP = range.getStart();
			String endIP = range.getEnd();
			netCfg.addAllocationPool(startIP, endIP, ipVersionFlag);
			if (Constants.IP_VERSION_V4 == ipVersionFlag) {
				total += IPAddressUtils.ipAddressToLong(endIP) - IPAddressUtils.ipAddressToLong(startIP) + 1;
			} else {
				// An IPv6 pool can hold more addresses than an int (a /64 holds 2^64), so the total stops at Integer.MAX_VALUE.
				total = BigInteger.valueOf(total).add(IPAddressUtils.calcIPv6NumberOfRange(startIP, endIP)).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
			}
		}

		return total;
	}

	/**
	 * Counts the fixed addresses on the given subnet that are held by ports of the requested kind,
	 * and records each address on the configuration. It is called once per kind for each subnet,
	 * and a port with two fixed addresses on the subnet counts twice.
	 */
	private int getIpCount(CloudNetworkConfiguration netCfg, Subnet subnet, List<Port> ports, AddressType type) {
		int count = 0;

		for (Port port : ports) {
			// Blocked if no deviceId is set, used otherwise
			if (!((type == AddressType.BLOCKED && !StringUtils.isEmpty(port.getDeviceId()))
					|| (type == AddressType.USED && StringUtils.isEmpty(port.getDeviceId())))) {
				List<FixedIP> ipList = port.getFixedIPs();
				for (FixedIP ip : ipList) {
					// Addresses are matched to the subnet by subnet id, so fixed addresses on
					// other subnets of the same port are ignored.
					if (subnet.getId().equals(ip.getSubnetId())) {
						count++;
						if (type == AddressType.BLOCKED) {
							netCfg.addBlockedIpAddress(ip.getIp());
						} else {
							netCfg.addUsedIpAddress(ip.getIp());
						}
					}
				}
			}
		}

		return count;
	}

	/**
	 * Records every address on this subnet held by a port whose device owner contains "dhcp" in
	 * any letter case.
	 */
	private void setDHCPServerIpAddress(CloudNetworkConfiguration netCfg, Subnet subnet, List<Port> ports) {
		for (Port port : ports) {
			if (port.getDeviceOwner() != null && port.getDeviceOwner().toLowerCase().indexOf("dhcp") >= 0) {
				List<FixedIP> ipList = port.getFixedIPs();
				for (FixedIP ip : ipList) {
					if (subnet.getId().equals(ip.getSubnetId())) {
						netCfg.addDHCPServerIp(ip.getIp());
					}
				}
			}
		}
	}
}
