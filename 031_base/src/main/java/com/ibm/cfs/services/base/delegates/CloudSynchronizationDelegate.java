/*
 * Common connect and disconnect contract shared by the domain, project and user synchronization
 * delegates.
 */
package com.ibm.cfs.services.base.delegates;

public interface CloudSynchronizationDelegate {
	public void connect() ;
	
	public void disconnect();
}
