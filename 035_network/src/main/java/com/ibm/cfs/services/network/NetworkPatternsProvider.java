/*
 * Declares a single source from which callers obtain a NetworkPatterns lookup.
 */
package com.ibm.cfs.services.network;

public interface NetworkPatternsProvider {

	NetworkPatterns getNetworkPatterns();

}
