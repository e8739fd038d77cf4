package com.ibm.cfs.app.services;

import java.util.Map;

/**
 * Network Services
 */
public interface NetworkServices {
	/**
	 * @return Object contains the networks
	 */
	Map<String,String> getNetworks(String uid);
}
