/*
 * Answers each NetworkPatterns lookup by querying the matching per-property pattern store of the
 * singleton NetworkPatternsExtensionFinder. The finder fills those stores once, in its
 * constructor, by compiling each property attribute of every contribution to the network patterns
 * extension point and adding it under each listed Cloud's type, version and hypervisor. Each
 * getter picks one store and passes the three Cloud keys straight to its query, so the result for
 * an unregistered combination is whatever that store returns.
 */
package com.ibm.cfs.services.network.extensions;

import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.regex.Pattern;

public class NetworkPatternsByExtension implements NetworkPatterns {

	/**
	 * Reaching the singleton first initialises the finder class, whose constructor reads the
	 * extension registry, so every store is populated before any getter below can run.
	 */
	private NetworkPatternsExtensionFinder extensionFinder = NetworkPatternsExtensionFinder.getInstance();

	@Override
	public Pattern getHostnamePattern(String type, String version, String hypervisor) {
		// Contributions whose hostname attribute was absent or failed to compile added no entry
		// here, and all Clouds listed under one contribution share the same compiled Pattern.
		return extensionFinder.getHostnamePatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getIPAddressPattern(String type, String version, String hypervisor) {
		return extensionFinder.getIpAddressPatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getGatewayPattern(String type, String version, String hypervisor) {
		// The store is fetched from the finder on each call rather than cached, so a replacement
		// installed through the finder's gateway setter is seen by later lookups.
		return extensionFinder.getGatewayPatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getSubnetPattern(String type, String version, String hypervisor) {
		return extensionFinder.getSubnetPatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getDns1Pattern(String type, String version, String hypervisor) {
		return extensionFinder.getDns1PatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getDns2Pattern(String type, String version, String hypervisor) {
		return extensionFinder.getDns2PatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getDomainNamePattern(String type, String version, String hypervisor) {
		return extensionFinder.getDomainNamePatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getWins1Pattern(String type, String version, String hypervisor) {
		return extensionFinder.getWins1PatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getWins2Pattern(String type, String version, String hypervisor) {
		return extensionFinder.getWins2PatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getWindowsDomainPattern(String type, String version, String hypervisor) {
		return extensionFinder.getWindowsDomainPatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getWindowsDomainUserPattern(String type, String version, String hypervisor) {
		return extensionFinder.getWindowsDomainUserPatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getWindowsDomainPasswordPattern(String type, String version, String hypervisor) {
		return extensionFinder.getWindowsDomainPasswordPatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getNetworkIdPattern(String type, String version, String hypervisor) {
		return extensionFinder.getNetworkIdPatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getDomainSuffixesPattern(String type, String version, String hypervisor) {
		return extensionFinder.getDomainSuffixesPatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getUseDHCPPattern(String type, String version, String hypervisor) {
		return extensionFinder.getUseDHCPPatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getGateway2Pattern(String type, String version, String hypervisor) {
		// Filled from the gateway2 attribute, a store separate from the one answering
		// getGatewayPattern.
		return extensionFinder.getGateway2PatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getComputerNamePattern(String type, String version, String hypervisor) {
		return extensionFinder.getComputerNamePatternStore().query(type, version, hypervisor);
	}

	@Override
	public Pattern getWorkGroupPattern(String type, String version, String hypervisor) {
		return extensionFinder.getWorkGroupPatternStore().query(type, version, hypervisor);
	}

    @Override
    public Pattern getNetworkMappingPattern(String type, String version, String hypervisor) {
        return extensionFinder.getNetworkMappingPatternStore().query(type, version, hypervisor);
    }

    @Override
    public Pattern getHostTableEntriesPattern(String type, String version, String hypervisor) {
        // Contributions supply this pattern under the all-lowercase attribute hosttableentries,
        // unlike the camel-case names of the other properties.
        return extensionFinder.getHostTableEntriesPatternStore().query(type, version, hypervisor);
    }

}
