/*
 * Creates and caches OpenStack clients and gateway clients, one of each per configuration, in two
 * static maps shared by every factory instance. A hostname ending in ".mock" yields in-memory mock
 * clients, and any other hostname yields HTTP clients. The HTTP OpenStack client is built with a
 * gateway client passed in by the caller, which createIaaSGatewayClient can supply.
 */
package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.OpenStackClientService;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.mock.internal.IaaSGatewayMockMemoryClient;
import com.ibm.cfs.openstack.client.mock.internal.OpenStackMockMemoryClient;
import com.ibm.cfs.util.Assertions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("nls")
public class OpenStackClientFactory implements OpenStackClientService {
	
	private static Map<OpenStackClientConfiguration,OpenStackClient> clientCache = new ConcurrentHashMap<OpenStackClientConfiguration,OpenStackClient>();
	private static Map<OpenStackClientConfiguration,IaaSGatewayClient> iaasGatewayClientCache = new ConcurrentHashMap<OpenStackClientConfiguration,IaaSGatewayClient>();

	@Override
	public OpenStackClient createClient(IaaSGatewayClient iaasGatewayClient, OpenStackClientConfiguration clientConfig ) throws OpenStackClientException {
		
		Assertions.assertNotNull(OpenStackClientConfiguration.class, "clientConfig", clientConfig);
		
		OpenStackClient client;
		
		// The check and the insert happen under the map's monitor, so concurrent first calls for
		// one configuration share a single client. The gateway argument is used only to build the
		// HTTP client, and a mock client ignores it.
		synchronized( clientCache ) {
			client = clientCache.get(clientConfig);
			
			if( client == null ) {
				
				if( clientConfig.getHostname().endsWith(".mock") ) {
					client = new OpenStackMockMemoryClient();
				} else {
					client = new OpenStackClientByHttp(iaasGatewayClient, clientConfig);
				}
				
				clientCache.put(clientConfig, client);
			}
		}
		
	    return client;
	}

	@Override
	public void destroyClient(OpenStackClientConfiguration clientConfig) {
		
		if (clientConfig == null) {
			return;
		}
		
		// Only the OpenStack client is removed. The gateway client for the same configuration
		// stays cached, and a later createClient builds a new client.
		clientCache.remove(clientConfig);
	}
	
	@Override
	public IaaSGatewayClient createIaaSGatewayClient(OpenStackClientConfiguration clientConfig ) throws OpenStackClientException {
				
		Assertions.assertNotNull(OpenStackClientConfiguration.class, "clientConfig", clientConfig);

		IaaSGatewayClient client;
		
		synchronized( iaasGatewayClientCache ) {
			client = iaasGatewayClientCache.get(clientConfig);
			
			if( client == null ) {
				if( clientConfig.getHostname().endsWith(".mock") ) {
					client = new IaaSGatewayMockMemoryClient();
				} else {
					client = new IaaSGatewayClientByHttp(clientConfig);
				}
				iaasGatewayClientCache.put(clientConfig, client);
			}
		}
		
	    return client;
	}

	@Override
	public IaaSGatewayClient getIaaSGatewayClient() {
		// Returns whichever cached gateway client the map yields first, since the map keeps no
		// order. If no gateway client has been created yet, next() throws NoSuchElementException.
		return iaasGatewayClientCache.values().iterator().next();
	}


}
