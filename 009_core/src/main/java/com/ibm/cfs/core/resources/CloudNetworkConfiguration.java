/*
 * Holds a cloud network's settings and derives its IP address list from allocation pools plus the
 * used and blocked address sets kept here. Callers add ranges and addresses first. Each listing or
 * lookup then clears the superclass registry, re-registers the pool addresses (capped per range)
 * and flags the used and blocked entries, so results follow the current sets.
 * getMatchingIpAddresses instead filters and pages addresses straight from the pools, registering
 * only the requested page and counting matches in the Pagination. The free, used and blocked
 * counts are plain values set by callers, not computed from the lists.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.util.IPAddressUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuration for a standard network.
 */
public class CloudNetworkConfiguration extends SimpleNetworkConfiguration {

	public static final String IPV6_DNS2 = "ipv6Dns2";

	public static final String IPV6_GATEWAY = "ipv6Gateway";

	/**
	 * Caps how far past a range's start a walk goes. A longer range registers start through
	 * start+8192, which is 8193 addresses. This applies to both loops of buildIpAddressList and to
	 * the IPv6 loop of getMatchingIpAddresses.
	 */
	private static final int MAX_IP_TO_RETURN = 8192;
	
	public static final String NETWORK_ID_SEPERATOR = "_";

	/**
	 * An id counts as a cloud network id when it contains the underscore separator anywhere, so
	 * "abc_1" does and "abc" does not. A null id throws NullPointerException.
	 */
	public static boolean isCloudNetworkId(String id) {
		return id.contains(NETWORK_ID_SEPERATOR);
	}


	
	/**
	 * One allocation pool entry with inclusive bounds. Its version, 4 or 6, picks which loop walks
	 * it, and every loop here skips any other version.
	 */
	private static class IPRange {
		private String end;
		private String start;
		private int version;
		
		public IPRange(String start, String end, int version) {
			this.start = start;
			this.end = end;
			this.version = version;
		}
	
		public String getEnd() {
			return end;
		}

		public String getStart() {
			return start;
		}

		public int getVersion() {
			return version;
		}
	}

	private String cloudId;
	private String project;
	private boolean shared;
	/**
	 * Used and blocked addresses are stored in expanded form, in insertion order, and adding the
	 * same string twice keeps one entry.
	 */
	private Set<String>usedIps;
	private Set<String>blockedIps; 
	private List<String>DHCPIps;
	private List<IPRange> allocationPool;

	/**
	 * These six counts are only stored through their setters and returned as they are; nothing
	 * here recomputes them from the address lists.
	 */
	private int blockedCount;
	private int freeCount;
	private int usedCount;
	private int blockedIpv6Count;
	private int freeIpv6Count;
	private int usedIpv6Count;
	
	private String startAllocation;
	private String endAllocation;
	
	/**
	 * Each dirty flag turns true whenever its setter is called, even with an unchanged value, and
	 * nothing in this class clears it.
	 */
	private boolean useDHCPDirty;
	
	private String ipv6_dns1;
	private String ipv6_dns2;
	private String ipv6_gateway;
	private String ipv6_prefixLength;
	private String ipv6_startAllocation;
	private String ipv6_endAllocation;
	
	private boolean useDHCPv6;
	private boolean useDHCPv6Dirty;
	
	private String networkType;
	private String physicalNetwork;
	private int vlanId;

	/**
	 * Constructor
	 * @param name The network name
	 */
	public CloudNetworkConfiguration(String name) {
		super(name);
		// Defaults are shared, DHCPv6 off, both dirty flags clear and VLAN id 0, with empty
		// collections so the add methods and builders need no null checks.
		shared = true;
		useDHCPDirty = false;
		useDHCPv6 = false;
		useDHCPv6Dirty = false;
		usedIps = new LinkedHashSet<>();
		blockedIps = new LinkedHashSet<>();
		allocationPool = new ArrayList<>();
		DHCPIps = new ArrayList<>();
		vlanId = 0;
	}

	public void addAllocationPool(String start, String end, int version) {
		IPRange ipRange = new IPRange(start, end, version);
		allocationPool.add(ipRange);
	}
	
	public void addBlockedIpAddress(String ipAddress) {
		blockedIps.add(IPAddressUtils.expandIpAddress(ipAddress));
	}
	
	

	public void addDHCPServerIp(String ipAddress) {
		DHCPIps.add(ipAddress);
	}

	public void addUsedIpAddress(String ipAddress) {
		usedIps.add(IPAddressUtils.expandIpAddress(ipAddress));
	}

	@Override
	public int blockedCount() {
		return blockedCount;
	}

	public int blockedIpv6Count() {
		return blockedIpv6Count;
	}

	/*
	 * Rebuilds the registered addresses from the allocation pool,
	 * then marks the used and blocked ones.
	 */
	private void buildIpAddressList() {
		// Clearing first makes each call start from the pools and sets as they are now, instead of
		// adding to an earlier build.
		super.reset();

		// Register all ipv4 addresses in the allocate pool;
		for (IPRange ipRange : allocationPool) {
			if (4 == ipRange.getVersion()) {
				long start = IPAddressUtils.ipAddressToLong(ipRange.getStart());
				long end = IPAddressUtils.ipAddressToLong(ipRange.getEnd());
				long count = end - start;
				if (count > MAX_IP_TO_RETURN) {
					end = start + MAX_IP_TO_RETURN;
				}
				for (long i = start; i <= end; i++) {
					String ipAddr = IPAddressUtils.longToIpAddress(i);
					super.register(ipAddr);
				}
			}
		}

		// Register all ipv6 addresses in the allocate pool;
		for (IPRange ipRange : allocationPool) {
			if (6 == ipRange.getVersion()) {
				BigInteger start = IPAddressUtils.convertIPv6ToBigInteger(ipRange.getStart());
				BigInteger end = IPAddressUtils.convertIPv6ToBigInteger(ipRange.getEnd());
				// Same cap, done in BigInteger arithmetic because an IPv6 range can exceed a long.
				BigInteger count = end.subtract(start);
				BigInteger maxReturn = BigInteger.valueOf(MAX_IP_TO_RETURN);
				if (count.compareTo(maxReturn) > 0) {
					end = start.add(maxReturn);
				}
				for (BigInteger i = start; i.compareTo(end) <= 0; i = i.add(BigInteger.ONE)) {
					String ipAddr = IPAddressUtils.convertBigIntegerToIPv6(i);
					super.register(ipAddr);
				}
			}
		}
		
		
		
		// Setting used addresses
		for (String usedIp : usedIps) {
			// super.findIP is needed because this class's findIP rebuilds the list, which would
			// call back into this loop without end.
			IPAddress ipAddress = super.findIP(usedIp);
			if (ipAddress == null) {
				// A used address outside every pool is registered on its own so it still appears,
				// then looked up again to get the entry just created.
				super.register(usedIp);
				ipAddress = super.findIP(usedIp);
			}
			if (ipAddress != null) {
				ipAddress.setUsed(true);
			}
		}
		// setting blocked addresses
		for (String blockedIp : blockedIps) {
			// Blocked marking runs after used marking on the same entries, so an address in both
			// sets carries both flags.
			IPAddress ipAddress = super.findIP(blockedIp);
			if (ipAddress == null) {
				super.register(blockedIp);
				ipAddress = super.findIP(blockedIp);
			}
			if (ipAddress != null) {
				ipAddress.setBlocked(true);
			}
		}
		

	}

	@Override
	public Collection<IPAddress> findExistingIPs(Collection<String> ipsToFind) {
		// Every lookup rebuilds the whole list first, so each call costs work in proportion to the
		// pools, up to 8193 addresses per range.
		buildIpAddressList();
		return super.findExistingIPs(ipsToFind);
	}

	@Override
	public IPAddress findIP(String ipToFind) {
		buildIpAddressList();
		return super.findIP(ipToFind);
	}

	@Override
	public int freeCount() {
		return freeCount;
	}

	public int freeIpv6Count() {
		return freeIpv6Count;
	}

	public String getCloudId() {
		return cloudId;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this configuration.
	 */
	public List<String> getDHCPServerIps() {
		return DHCPIps;
	}

	public String getEndAllocation() {
		return endAllocation;
	}

	public String getIPv6Dns1() {
		return ipv6_dns1;
	}

	public String getIPv6Dns2() {
		return ipv6_dns2;
	}

	public String getIpv6EndAllocation() {
		return ipv6_endAllocation;
	}

	public String getIpv6Gateway() {
		return ipv6_gateway;
	}

	public String getIpv6PrefixLength() {
		return ipv6_prefixLength;
	}

	public String getIpv6StartAllocation() {
		return ipv6_startAllocation;
	}
	
	@Override
	public List<IPAddress> getMatchingIpAddresses(Pagination pagination) {
		// Without pagination, returns the full rebuilt list with no filtering.
		if (pagination == null) {
			return listAll();
		}

		String ipAddress = null;
		Boolean isUsed = null;
		Boolean isBlocked = null;

		Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();

		for (Map.Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet()) {
			// A value of "*" means no filter for that attribute; a later entry for the same
			// attribute replaces an earlier one.
			if (filter.getValue().equals("*")) { //$NON-NLS-1$
				continue;
			}
			if (filter.getKey().equals(NetworkConfiguration.Attribute.IP_ADDRESS)) {
				ipAddress = filter.getValue();
			}
			if (filter.getKey().equals(NetworkConfiguration.Attribute.IS_USED)) {
				// Boolean.parseBoolean turns any value other than "true", in any case, into false,
				// so "yes" selects unused addresses.
				isUsed = Boolean.parseBoolean(filter.getValue());
			}
			if (filter.getKey().equals(NetworkConfiguration.Attribute.IS_BLOCKED)) {
				isBlocked = Boolean.parseBoolean(filter.getValue());
			}
		}

		// Unlike buildIpAddressList, IPv4 ranges here are not capped: every IPv4 address is visited
		// so the total counts all IPv4 matches. IPv6 ranges are capped as in buildIpAddressList.
		// Used or blocked addresses outside the pool are never listed.
		super.reset();
		// Register all ipv4 addresses in the allocate pool;
		for (IPRange ipRange : allocationPool) {
			if (4 == ipRange.getVersion()) {
				long start = IPAddressUtils.ipAddressToLong(ipRange.getStart());
				long end = IPAddressUtils.ipAddressToLong(ipRange.getEnd());
				for (long i = start; i <= end; i++) {
					String ipAddrStr = IPAddressUtils.longToIpAddress(i);
					matchIpAddress(ipAddrStr, ipAddress, isUsed, isBlocked, pagination);
				}
			}
		}
		// Register all ipv6 addresses in the allocate pool;
		for (IPRange ipRange : allocationPool) {
			if (6 == ipRange.getVersion()) {
				BigInteger start = IPAddressUtils.convertIPv6ToBigInteger(ipRange.getStart());
				BigInteger end = IPAddressUtils.convertIPv6ToBigInteger(ipRange.getEnd());
				BigInteger maxReturn = BigInteger.valueOf(MAX_IP_TO_RETURN);
				if (end.subtract(start).compareTo(maxReturn) > 0) {
					end = start.add(maxReturn);
				}
				for (BigInteger i = start; i.compareTo(end) <= 0; i = i.add(BigInteger.ONE)) {
					String ipAddrStr = IPAddressUtils.convertBigIntegerToIPv6(i);
					matchIpAddress(ipAddrStr, ipAddress, isUsed, isBlocked, pagination);
				}
			}
		}

		// Only matches on the requested page were registered, so this returns that page, not the
		// whole pool.
		return super.listAll();
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getPhysicalNetwork() {
		return physicalNetwork;
	}

	public String getProject() {
		return project;
	}

	public String getStartAllocation() {
		return startAllocation;
	}

	public int getVlanId() {
		return vlanId;
	}

	public boolean isShared() {
		return shared;
	}
	
	public boolean isUseDHCPDirty() {
		return useDHCPDirty;
	}

	public boolean isUseDHCPv6() {
		return useDHCPv6;
	}

	public boolean isUseDHCPv6Dirty() {
		return useDHCPv6Dirty;
	}

	@Override
	public List<IPAddress> listAll() {
		buildIpAddressList();
		return super.listAll();
	}

	@Override
	public Collection<IPAddress> listFree() {
		buildIpAddressList();
		return super.listFree();
	}

	@Override
	public Collection<IPAddress> listUsed() {
		buildIpAddressList();
		return super.listUsed();
	}

	private void matchIpAddress(String ipAddrStr, String ipAddress, Boolean isUsed, Boolean isBlocked,
			Pagination pagination) {
		// The address filter is a substring test. Any failed filter returns before the total is
		// touched, so the total counts only addresses passing every filter.
		if (ipAddress != null && !ipAddrStr.contains(ipAddress)) {
			return;
		}
		// Used and blocked state comes straight from the stored sets by string equality, not from
		// the superclass registry.
		boolean used = usedIps.contains(ipAddrStr);
		if (isUsed != null && used != isUsed.booleanValue()) {
			return;
		}
		boolean blocked = blockedIps.contains(ipAddrStr);
		if (isBlocked != null && blocked != isBlocked.booleanValue()) {
			return;
		}

		int start = pagination.getStart();
		int count = pagination.getCount();
		// The total is not reset here, so it continues from whatever the caller left in it; after
		// the increment it is this match's 1-based position.
		int total = pagination.getTotal();

		total++;
		pagination.setTotal(total);

		// When start and count are both zero there is no paging, and every match is registered.
		// Otherwise only positions start+1 through start+count are kept. For example, start 10 and
		// count 5 keeps matches 11 to 15 while still counting the later ones.
		if (start != 0 || count != 0) {
			if (total < (start + 1)) {
				return;
			}
			if (total > start + count) {
				return;
			}
		}

		IPAddress ip = new SimpleIPAddress(ipAddrStr, null, used, blocked);
		super.register(ip);
	}

	public void setBlockedCount(int blockedCount) {
		this.blockedCount = blockedCount;
	}

	public void setBlockedIPV6Count(int blockedCount) {
		blockedIpv6Count = blockedCount;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public void setEndAllocation(String endAllocation) {
		this.endAllocation = endAllocation;
	}

	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}

	public void setFreeIPV6Count(int freeCount) {
		freeIpv6Count = freeCount;
	}

	public void setIpv6Dns1(String ipv6_dns1) {
		this.ipv6_dns1 = ipv6_dns1;
	}

	public void setIpv6Dns2(String ipv6_dns2) {
		this.ipv6_dns2 = ipv6_dns2;
	}

	public void setIpv6EndAllocation(String ipv6_endAllocation) {
		this.ipv6_endAllocation = ipv6_endAllocation;
	}

	public void setIpv6Gateway(String ipv6_gateway) {
		this.ipv6_gateway = ipv6_gateway;
	}

	public void setIpv6PrefixLength(String ipv6_prefix_length) {
		ipv6_prefixLength = ipv6_prefix_length;
	}

	public void setIpv6StartAllocation(String ipv6_startAllocation) {
		this.ipv6_startAllocation = ipv6_startAllocation;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setPhysicalNetwork(String physicalNetwork) {
		this.physicalNetwork = physicalNetwork;
	}

	public void setProject(String project) {
		this.project = project;
	}


	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public void setStartAllocation(String startAllocation) {
		this.startAllocation = startAllocation;
	}

	public void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}

	@Override
	public void setUseDHCP(boolean useDHCP) {
		super.setUseDHCP(useDHCP);
		this.useDHCPDirty = true;	
	}


	public void setUseDHCPv6(boolean useDhcpv6) {
		useDHCPv6 = useDhcpv6;
		useDHCPv6Dirty = true;
	}

	public void setUsedIPV6Count(int usedCount) {
		usedIpv6Count = usedCount;
	}

	public void setVlanId(int vlanId) {
		this.vlanId = vlanId;
	}

	@Override
	public String toString() {
		// Allocation lines appear only when those fields are set; other unset values print as
		// "null".
		StringBuilder buffer = new StringBuilder();
		buffer.append("Network configuration: \n"); //$NON-NLS-1$
		buffer.append(new StringBuilder(" [").append(getId()).append("]\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(new StringBuilder("- Name: ").append(getName()).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(new StringBuilder("- Project: ").append(getProject()).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(new StringBuilder("- Subnet: ").append(getSubnet()).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(new StringBuilder("- Gateway: ").append(getGateway1()).append("\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append((startAllocation != null) ? new StringBuilder("- Start Allocation: ").append(getStartAllocation()).append("\n").toString() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append((endAllocation != null) ? new StringBuilder("- End Allocation: ").append(getEndAllocation()).append("\n").toString() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		return buffer.toString();
	}

	@Override
	public int usedCount() {
		return usedCount;
	}

	public int usedIpv6Count() {
		return usedIpv6Count;
	}
}
