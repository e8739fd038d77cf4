/*
 * Hands out VMware clients keyed by their configuration: a hostname ending in .mock gets a fresh
 * in-memory client, any other configuration reuses or creates one cached real client, and
 * destroyClient drops that entry and shuts its client down.
 */
package com.ibm.cfs.vmware.client.impl.internal;

import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.VMWareAPIClientService;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.mock.internal.VMWareMockMemoryClient;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VMWareAPIClientFactoryService implements VMWareAPIClientService {

	/**
	 * Static, so every factory instance shares one cache; reuse depends on the configuration's
	 * equals and hashCode.
	 */
	private static Map<VMWareAPIClientConfiguration, VMWareAPIClient> clientCache = new ConcurrentHashMap<VMWareAPIClientConfiguration, VMWareAPIClient>();

	public static Collection<VMWareAPIClient> getVMWareAPIClients() {
		return clientCache.values();
	}

	public VMWareAPIClient createClient(VMWareAPIClientConfiguration clientConfig) throws VMWareAPIClientException {
		if (clientConfig == null) {
			return null;
		}

		// Mock clients are built anew on each call and are never cached, so destroyClient never
		// shuts them down.
		if (clientConfig.getHostname().endsWith(".mock")) {
			return new VMWareMockMemoryClient();
		}

		VMWareAPIClient client = clientCache.get(clientConfig);
		if (client == null) {
			client = new VMWareAPIClientByVim25(clientConfig);
			clientCache.put(clientConfig, client);
		}

		return client;
	}

	public void destroyClient(VMWareAPIClientConfiguration clientConfig) {
		VMWareAPIClient client = clientCache.remove(clientConfig);
		if (client != null) {
			client.shutdown(clientConfig);
		}
	}

}
