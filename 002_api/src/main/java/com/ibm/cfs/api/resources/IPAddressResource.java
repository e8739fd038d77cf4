/*
 * Wraps an IPAddress, using the address string itself as the resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.IPAddress;

public class IPAddressResource extends Resource<IPAddress> {

	public IPAddressResource(IPAddress ipAddress) {
		super(ipAddress);
	}
	
	@Override
	public String getId() {
		return getBaseObject().getAddress();
	}
}
