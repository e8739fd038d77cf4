/*
 * Supplies NetworkPatterns backed by extension-registry contributions; each call returns a new
 * object, but every one shares the singleton finder's stores.
 */
package com.ibm.cfs.services.network.extensions;

import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.services.network.NetworkPatternsProvider;

public class ExtensionNetworkPatternsProvider implements NetworkPatternsProvider {

	public ExtensionNetworkPatternsProvider() {
	}

	@Override
	public NetworkPatterns getNetworkPatterns() {
		return new NetworkPatternsByExtension();
	}


}
