/*
 * Presents a NetworkConfiguration as an IP address pool, using the configuration's id as the
 * resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.NetworkConfiguration;

public class IPAddressPoolResource extends Resource<NetworkConfiguration> {

	public IPAddressPoolResource(NetworkConfiguration ipAddressPool) {
		super(ipAddressPool);
	}
	
	@Override
	public String getId() {
		return baseObject.getId();
	}
}
