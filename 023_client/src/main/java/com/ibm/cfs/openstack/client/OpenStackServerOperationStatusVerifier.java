/*
 * Yes/no check on response data for a server operation's status.
 */
package com.ibm.cfs.openstack.client;

public interface OpenStackServerOperationStatusVerifier {
	public boolean isVerified(Object responseData);
}
