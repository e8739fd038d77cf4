package com.ibm.cfs.services.network;

import java.util.regex.Pattern;

/**
 * Lookup of the regular expressions that validate a Cloud's network settings, keyed by the Cloud's
 * type, version and hypervisor. Every getter takes the same three values and answers on its own,
 * so one Cloud can have a gateway pattern and no hostname pattern. A null result means nothing is
 * registered for that field and Cloud. Whether a value must match the whole pattern
 * (Matcher.matches) or only contain a match (Matcher.find) is left to the caller. In
 * NetworkPatternsByExtension each getter reads its own store in NetworkPatternsExtensionFinder,
 * and that store is filled from one attribute of the contributed element. A new field therefore
 * needs a getter here, an override there, and in the finder an attribute name, a store field, a
 * constructor line and a processNetworkPattern call. Without all of these the new getter never
 * finds a pattern.
 */
public interface NetworkPatterns {

	/**
	 * Get verification patterns of ipAddress for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of ipAddress, null if not found.
	 */
	public abstract Pattern getIPAddressPattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of hostname for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of hostname, null if not found.
	 */
	public abstract Pattern getHostnamePattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of gateway for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of gateway, null if not found.
	 */
	public abstract Pattern getGatewayPattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of subnet for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of subnet, null if not found.
	 */
	public abstract Pattern getSubnetPattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of dns1 for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of dns1, null if not found.
	 */
	public abstract Pattern getDns1Pattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of dns2 for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of dns2, null if not found.
	 */
	public abstract Pattern getDns2Pattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of domain name for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of domain name, null if not found.
	 */
	public abstract Pattern getDomainNamePattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of wins1 for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of wins1, null if not found.
	 */
	public abstract Pattern getWins1Pattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of wins2 for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of wins2, null if not found.
	 */
	public abstract Pattern getWins2Pattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of Network Id for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of Network Id, null if not found.
	 */
	public abstract Pattern getNetworkIdPattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of domain suffixes for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of domain suffixes, null if not found.
	 */
	public abstract Pattern getDomainSuffixesPattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of UseDHCP for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of UseDHCP, null if not found.
	 */
	public abstract Pattern getUseDHCPPattern(String type, String version, String hypervisor);

	/**
	 * Get verification patterns of gateway2 for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of gateway2, null if not found.
	 */
	public abstract Pattern getGateway2Pattern(String type, String version, String hypervisor);

	/**
	 * Get verification pattern of Computer Name for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of Computer Name, null if not found.
	 */
	public abstract Pattern getComputerNamePattern(String type, String version, String hypervisor);

	/**
	 * Get verification pattern of windows domain for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of windows domain, null if not found.
	 */
	public abstract Pattern getWindowsDomainPattern(String type, String version, String hypervisor);

	/**
	 * Get verification pattern of windows domain user for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of windows domain user, null if not found.
	 */
	public abstract Pattern getWindowsDomainUserPattern(String type, String version, String hypervisor);

	/**
	 * Get verification pattern of windows domain password for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of windows domain password, null if not found.
	 */
	public abstract Pattern getWindowsDomainPasswordPattern(String type, String version, String hypervisor);

	/**
	 * Get verification pattern of work group for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of work group, null if not found.
	 */
	public abstract Pattern getWorkGroupPattern(String type, String version, String hypervisor);
	/**
	 * Get verification pattern of network mapping for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of network mapping, null if not found.
	 */
	public abstract Pattern getNetworkMappingPattern(String type, String version, String hypervisor);

	/**
	 * Get verification pattern of host table entries for the specified Cloud
	 *
	 * @param type        Cloud type
	 * @param version     Cloud version
	 * @param hypervisor  Cloud hypervisor
	 * @return The Pattern of host table entries, null if not found.
	 */
	public abstract Pattern getHostTableEntriesPattern(String type, String version, String hypervisor);

}
