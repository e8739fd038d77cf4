package com.ibm.cfs.api.resources;

import java.util.Map;

/**
 * CloudNetworksResource wraps a map of cloud network key/value entries.
 */
public class CloudNetworksResource extends Resource<Map<String,String>> {

	public CloudNetworksResource(Map<String,String> networks) {
		super(networks);
	}
	
	/**
	 * A network map has no single identifier, so every instance reports the same id.
	 */
	@Override
	public String getId() {
		return "";
	}
}
