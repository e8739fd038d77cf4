package com.ibm.cfs.vmware.client;

import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;

public interface VMWareAPIClientService {

	/**
	 * Get cached or create new connection to
	 * Virtualization Center
	 * @param clientConfig
	 * @return
	 * @throws VMWareAPIClientException
	 */
	VMWareAPIClient createClient(VMWareAPIClientConfiguration clientConfig) throws VMWareAPIClientException;

	/**
	 * Destroy the Virtualization Center connection
	 * @param clientConfig
	 */
	void destroyClient(VMWareAPIClientConfiguration clientConfig);

}
