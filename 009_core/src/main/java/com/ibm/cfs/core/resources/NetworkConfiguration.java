package com.ibm.cfs.core.resources;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

// This defines the information needed to associate an VS with a network
public interface NetworkConfiguration extends Resource {

	/**
	 * toString gives the property name used for each attribute.
	 */
	public static enum Attribute {
		IP_ADDRESS("ipAddress"), IS_USED("isUsed"), IS_BLOCKED("isBlocked");

		private String attribute;

		private Attribute(String attribute) {
			this.attribute = attribute;
		}

		public String toString() {
			return this.attribute;
		}
	}

	/**
	 * Keys read from a network properties file. Each constant's value is the literal key name.
	 */
	public final static String NETWORK_PROPERTIES_NAME = "name";
	public final static String NETWORK_PROPERTIES_SOURCE = "source";
	public final static String NETWORK_PROPERTIES_DNS1 = "dns1";
	public final static String NETWORK_PROPERTIES_DNS2 = "dns2";
	public final static String NETWORK_PROPERTIES_GATEWAY1 = "gateway1";
	public final static String NETWORK_PROPERTIES_GATEWAY2 = "gateway2";
	public final static String NETWORK_PROPERTIES_DOMAIN = "domain";
	public final static String NETWORK_PROPERTIES_SUBNET = "subnet";
	public final static String NETWORK_PROPERTIES_NETWORKID = "networkId";
	public final static String NETWORK_PROPERTIES_DOMAINSUFFIXES = "domainSuffixes";
	public final static String NETWORK_PROPERTIES_USEDHCP = "useDHCP";
	public final static String NETWORK_PROPERTIES_WINS1 = "wins1";
	public final static String NETWORK_PROPERTIES_WINS2 = "wins2";
	public final static String NETWORK_PROPERTIES_WINDOWS_DOMAIN = "windowsDomain";
	public final static String NETWORK_PROPERTIES_WINDOWS_DOMAIN_USER = "windowsDomainUser";
	public final static String NETWORK_PROPERTIES_WINDOWS_DOMAIN_PASSWORD = "windowsDomainPassword";
	public final static String NETWORK_PROPERTIES_WORKGROUP = "workgroup";
	public final static String NETWORK_PROPERTIES_COMPUTERNAME_PREFIX = "computerNamePrefix";
	public final static String NETWORK_PROPERTIES_SYSTEM_HOSTNAME_PREFIX = "hostnamePrefix";
	public final static String NETWORK_PROPERTIES_HOSTNAME = "hostname";
	public final static String NETWORK_PROPERTIES_DESCRIPTION = "description";
	public final static String NETWORK_PROPERTIES_OBTAIN_FROM_DNS = "obtainFromDNS";
	public final static String NETWORK_PROPERTIES_IP_ADDRESS = "ipAddress";
	public final static String NETWORK_PROPERTIES_HOST_TABLE_ENTRIES = "hostTableEntries";

	/**
	 * Properties handled as a group. NETWORK_PROPERTIES_HOSTNAME and NETWORK_PROPERTIES_IP_ADDRESS
	 * are not in this list.
	 */
	public final static String NETWORK_PROPERTIES[] = { NETWORK_PROPERTIES_NAME, NETWORK_PROPERTIES_SOURCE,
			NETWORK_PROPERTIES_DNS1, NETWORK_PROPERTIES_DNS2, NETWORK_PROPERTIES_GATEWAY1,
			NETWORK_PROPERTIES_GATEWAY2, NETWORK_PROPERTIES_DOMAIN, NETWORK_PROPERTIES_SUBNET,
			NETWORK_PROPERTIES_NETWORKID, NETWORK_PROPERTIES_DOMAINSUFFIXES, NETWORK_PROPERTIES_USEDHCP,
			NETWORK_PROPERTIES_WINS1, NETWORK_PROPERTIES_WINS2, NETWORK_PROPERTIES_WORKGROUP,
			NETWORK_PROPERTIES_WINDOWS_DOMAIN, NETWORK_PROPERTIES_WINDOWS_DOMAIN_USER,
			NETWORK_PROPERTIES_WINDOWS_DOMAIN_PASSWORD, NETWORK_PROPERTIES_SYSTEM_HOSTNAME_PREFIX,
			NETWORK_PROPERTIES_COMPUTERNAME_PREFIX, NETWORK_PROPERTIES_DESCRIPTION,
			NETWORK_PROPERTIES_OBTAIN_FROM_DNS, NETWORK_PROPERTIES_HOST_TABLE_ENTRIES };

	/**
	 * 
	 * The IPAddress Comparator handles the null values (they sort first) and
	 * orders IP addresses by their numeric value
	 * 
	 */
	class IPAddressComparator implements Comparator<IPAddress> {

		@Override
		public int compare(IPAddress ip1, IPAddress ip2) {

			// A null address, or one with a null string, sorts before any real address. It is
			// checked before ip2, so it returns -1 even when ip2 is also null.
			if (ip1 == null || ip1.getAddress() == null)
				return -1;

			if (ip2 == null || ip2.getAddress() == null)
				return 1;

			Long l1 = toLong(ip1.getAddress());
			Long l2 = toLong(ip2.getAddress());

			return l1.compareTo(l2);
		}

		/**
		 * Method toLong.
		 * 
		 * @param s
		 *            String
		 * @return Long
		 */
		private Long toLong(String s) {
			// Expects four dot-separated decimal parts. A string with fewer parts makes the array
			// access throw, and a non-numeric part makes the Long parse throw.
			String arr[] = s.split("\\.");

			return (new Long(arr[0]) << 24) + (new Long(arr[1]) << 16) + (new Long(arr[2]) << 8)
					+ (new Long(arr[3]));
		}
	}

	/**
	 * Fields declared in an interface are implicitly static and final, so all implementations
	 * share this one comparator.
	 */
	public final Comparator<? super IPAddress> IP_ADDRESS_COMPARATOR = new IPAddressComparator();

	@Override
	public String getId();

	public void setId(String id);

	/**
	 * @return name
	 */
	public String getName();

	public void setName(String name);

	/**
	 * Registers an IP address in the address pool
	 * 
	 * @param ip
	 *            address
	 * @return true if ip address game registered, false otherwise
	 */
	public boolean register(String ipAddress);

	/**
	 * Registers an IPAddress in the address pool
	 * 
	 * @param ipAddress
	 * @return
	 */
	public boolean register(IPAddress ipAddress);

	/**
	 * Registers an IP address in the address pool, and set it to used or not
	 * 
	 * @param ip
	 *            address
	 * @param if
	 *            ip address is used or not
	 * @return true if ip address game registered, false otherwise
	 */
	public boolean register(IPAddress ipAddress, boolean isUsed);

	/**
	 * Register a list of IP address
	 * 
	 * @param ipAddressList
	 *            : The list of IP addresses to register
	 * @return the first IP address already registered, null if none of them was
	 *         registered
	 */
	public IPAddress register(List<IPAddress> ipAddressList);

	/**
	 * Register a list of IP addresses
	 * 
	 * @param ipaddresses
	 * @return False if at least one of the address pair was not registered.
	 */
	public boolean register(Collection<String> ipAddresses);

	public boolean unregister(String ip);

	public boolean unregister(Collection<String> ips);

	/**
	 * Returns the next non-used IP in the pool, and marks it as used
	 * 
	 * @return ip address
	 */
	public String nextIP();

	/**
	 * Marks an IP address as being used
	 * 
	 * @param ip
	 *            address
	 * @return next unused ip in the pool
	 */
	public String useIP(String ip);

	/**
	 * Marks an IP address as not being used any more
	 * 
	 * @param ip
	 *            address
	 * @return true if ip was in used and marked as unused, false otherwise
	 */
	public boolean returnIP(String ip);

	/**
	 * Checks the pool size
	 * 
	 * @return pool size
	 */
	public int size();

	/**
	 * Gets the running count of the number of free entries (never removed)
	 * 
	 * @return running count of free entries
	 */
	public int freeCount();

	/**
	 * Gets the running count of the number of entries marked as used (never
	 * removed)
	 * 
	 * @return running count of used entries
	 */
	public int usedCount();

	/**
	 * Gets the running count of the blocked entries
	 * 
	 * @return running count of blocked entries
	 */
	public int blockedCount();

	/**
	 * Get all ipaddresses matching the pagination parameters
	 * 
	 * @param pagination
	 * @return
	 */
	public List<IPAddress> getMatchingIpAddresses(Pagination pagination);

	/**
	 * Get all ipaddresses
	 * 
	 * @return
	 */
	public List<IPAddress> listAll();

	/**
	 * Get all free ipaddresses
	 * 
	 * @return
	 */
	public Collection<IPAddress> listFree();

	/**
	 * Get all used ipaddresses
	 * 
	 * @return
	 */
	public Collection<IPAddress> listUsed();

	/**
	 * Find existing ip addresses
	 * 
	 * @param ips
	 * @return
	 */
	public Collection<IPAddress> findExistingIPs(Collection<String> ips);

	/**
	 * Find ip address
	 * 
	 * @param ip
	 * @return
	 */
	public IPAddress findIP(String ip);

	/**
	 * Check if ip address is referenced in this network configuration
	 * 
	 * @param ip
	 * @return
	 */
	public boolean containsIP(String ip);

	/**
	 * Reset ip pool
	 */
	public void reset();

	public String getSourceFile();

	public void setSourceFile(String sourceFile);

	public boolean isDefaultNetworkConfiguration();

	public void setDefaultNetworkConfiguration(boolean defaultNetworkConfiguration);

	public void loadFromProperties(Properties props, List<NetworkConfiguration> networkConfigurations);

	public boolean updateIPAddress(IPAddress ip);

	public String getDns1();

	public void setDns1(String dns1);

	public String getDns2();

	public void setDns2(String dns2);

	public String getDomain();

	public void setDomain(String domain);

	public String getSubnet();

	public void setSubnet(String subnet);

	public String getNetworkId();

	public void setNetworkId(String networkId);

	public String getGateway1();

	public void setGateway1(String gateway1);

	public String getGateway2();

	public void setGateway2(String gateway2);

	public String getDomainSuffixes();

	public void setDomainSuffixes(String domainSuffixes);

	public boolean isUseDHCP();

	public void setUseDHCP(boolean useDHCP);

	public String getWins1();

	public void setWins1(String wins1);

	public String getWins2();

	public void setWins2(String wins2);

	public String getDescription();

	public void setDescription(String description);

	public String getHostnamePrefix();

	public void setHostnamePrefix(String hostnamePrefix);

	public String getComputerNamePrefix();

	public void setComputerNamePrefix(String computerNamePrefix);

	public String getWindowsDomain();

	public void setWindowsDomain(String windowsDomain);

	public String getWindowsDomainUser();

	public void setWindowsDomainUser(String windowsDomainUser);

	public String getWindowsDomainPassword();

	public void setWindowsDomainPassword(String windowsDomainPassword);

	public String getWorkgroup();

	public void setWorkgroup(String workgroup);

	public boolean obtainFromDNS();

	public void setObtainFromDNS(boolean obtainFromDNS);

	public void setCloudInfoResource(CloudGroup cloudGroupfromConfig);
	
	public CloudGroup getCloudInfoResource();
}
