/*
 * Wraps NetworkConfigurations as IPAddressPoolResources; the list constructor goes through addAll,
 * which callers can call again to append more pools.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.NetworkConfiguration;

import java.util.List;

public class IPAddressPoolsResource extends ResourceList<IPAddressPoolResource> {

	public IPAddressPoolsResource() {
	}
	
	public IPAddressPoolsResource(List<NetworkConfiguration> baseList) {
		addAll(baseList);
	}
	
	public void addAll(List<NetworkConfiguration> partialBaseList) {
		for (NetworkConfiguration ipPool: partialBaseList)
			add(new IPAddressPoolResource(ipPool));
	}

	
}
