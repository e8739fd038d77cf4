package com.ibm.cfs.persistence.stores;

/**
 * 
 * This is the interface that should be implemented by any data store component that wraps around any data storage.
 *
 */

public interface Store {
	
	/**
	 * Connects to the store kept by the data storage.
	 */
	public void connect();

	/**
	 * Disconnects from any store kept by the data storage.
	 */
	public void disconnect();

}
