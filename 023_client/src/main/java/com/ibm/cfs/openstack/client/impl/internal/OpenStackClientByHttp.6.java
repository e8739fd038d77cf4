package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.KeypairParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.NetworkParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.NetworksParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.PortParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.PortsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SubnetParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SubnetsParser;
import com.ibm.cfs.openstack.client.notifications.events.internal.RequestEvent;
import com.ibm.cfs.openstack.client.requests.internal.CreateKeypairRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreateNetworkRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.CreateSubnetRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.JSONRequestFactory;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.Keypair;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Ports;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.openstack.client.resources.Subnets;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of OpenStackClient where communication with OpenStack is via HTTP.
 */
@SuppressWarnings("nls")
public class OpenStackClientByHttp implements OpenStackClient
{
	private AccessManager accessManager;
	private OpenStackServices services;

	// Cache
	private OpenStackClientCache clientCache;

	private	static final LocalizedMessages MESSAGES = Messages.getInstance();
	private	static final Logger logger = Log.getInstance();

	private static final String CLASS_NAME = OpenStackClientByHttp.class.getName();
	
	@Override
	public Subnet createSubnet(Subnet subnet) throws OpenStackClientException, ConnectionFailureException {
		final String METHOD_NAME = "createSubnet";
		logger.entering(CLASS_NAME, METHOD_NAME);
		{	// trace method parms
			StringBuilder msg = new StringBuilder();
			msg.append("Creating subnet ").append(subnet);
			logger.finest(msg.toString());
		}

		// Process method parms
		{
			if (subnet == null) {
				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME,
						MESSAGES.getString ("log.severe.subnet.is.null"));
			}
			// A subnet needs a network id and a CIDR before a create request is built. Other
			// fields are passed on as given.
			if (subnet.getNetworkId() == null) {
				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME,
						MESSAGES.getString ("log.severe.network.id.is.null"));
			}
			if (subnet.getCidr() == null) {
				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME,
						MESSAGES.getString ("log.severe.subnet.cidr.is.null"));
			}
		}

		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		JSONRequestFactory factory = new CreateSubnetRequestFactory (subnet);
		Request request = factory.createJSONRequest();
		Response subnetResponse = networkService.createSubnet(request);
		
		// The token is refreshed and the call retried only once. If the retry also fails, it goes
		// to the status check below like any other failure.
		if (isAuthTokenExpired(subnetResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			// try again
			subnetResponse = networkService.createSubnet(request);
		}
		
		// The response is parsed before the success check, so the parser also receives error
		// responses.
		Subnet newSubnet = new SubnetParser(subnetResponse).parse();
		if (!subnetResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, subnetResponse);
		}
		// The raw response is kept on the returned subnet so callers can inspect it.
		newSubnet.setResponse(subnetResponse);
		logger.exiting(CLASS_NAME, METHOD_NAME, newSubnet);
		return newSubnet;

	}
	
	@Override
	public Network createNetwork(Network network) throws OpenStackClientException, ConnectionFailureException {
		final String METHOD_NAME = "createNetwork";
		logger.entering(CLASS_NAME, METHOD_NAME);
		{	// trace method parms
			StringBuilder msg = new StringBuilder();
			msg.append("Creating network ").append(network);
			logger.finest(msg.toString());
		}

		// Process method parms
		{
			if (network == null) {
				OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME,
						MESSAGES.getString ("log.severe.network.is.null"));
			}
		}

		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		JSONRequestFactory factory = new CreateNetworkRequestFactory (network);
		Request request = factory.createJSONRequest();
		Response networkResponse = networkService.createNetwork(request);
		
		// Same single retry after refreshing the token as in createSubnet.
		if (isAuthTokenExpired(networkResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			// try again
			networkResponse = networkService.createNetwork(request);
		}
		
		// The status is checked before parsing, so parsing only happens on successful responses.
		if (!networkResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, networkResponse);
		}
		
		Network newNetwork = new NetworkParser(networkResponse).parse();
		logger.exiting(CLASS_NAME, METHOD_NAME, newNetwork);
		return newNetwork;
		
	}
	
	
	/**
	 * Refreshes the neutron cache from the next request event: a full reload, or a refresh of one
	 * network, subnet or port. It runs outside the caller's thread, which is why it uses
	 * system-user access.
	 */
	private class NeutronCacheCollector implements Runnable
	{
		private final String NEUTRON_CACHE_COLLECTOR_CLASS_NAME = NeutronCacheCollector.class.getName();
		
		@Override
		public void run() 
		{
			logger.entering(NEUTRON_CACHE_COLLECTOR_CLASS_NAME, "run");
			try {
				RequestEvent request = clientCache.getNeutronRequestEvent();
				logger.fine("Handle request: " + request);
				// A null event is handled like REFRESH_ALL, so an empty event queue still triggers
				// a full reload of networks, subnets and ports.
				if (request == null || request.getType() == RequestEvent.Type.REFRESH_ALL) {
					// Load all neutron resources - networks, subnets and ports.
					Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
					OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
					Response networksResponse = networkService.getNetworks();
					if (isAuthTokenExpired(networksResponse)) {
						// The refreshed access stays in this variable, so the subnet and port
						// calls below reuse it instead of failing on the same expired token.
						access = accessManager.refreshAccess(access);
						networkService.updateAccesInfo(access);
						// try again
						networksResponse = networkService.getNetworks();
					}
					Networks networks = new NetworksParser(networksResponse).parse();
					if (!networksResponse.isSuccessful()) {
						OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", networksResponse);
					}
					
					Response subnetsResponse = networkService.getSubnets();
					if (isAuthTokenExpired(subnetsResponse)) {
						access = accessManager.refreshAccess(access);
						networkService.updateAccesInfo(access);
						// try again
						subnetsResponse = networkService.getSubnets();
					}
					Subnets subnets = new SubnetsParser(subnetsResponse).parse();
					if (!subnetsResponse.isSuccessful()) {
						OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", subnetsResponse);
					}
					
					Response portsResponse = networkService.getPorts();
					if (isAuthTokenExpired(portsResponse)) {
						access = accessManager.refreshAccess(access);
						networkService.updateAccesInfo(access);
						// try again
						portsResponse = networkService.getPorts();
					}
					Ports ports = new PortsParser(portsResponse).parse();
					if (!portsResponse.isSuccessful()) {
						OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", portsResponse);
					}
					// Refresh the neutron cache.
					clientCache.loadNeutronResources(networks, subnets, ports);
				}
				else if (request.getType() == RequestEvent.Type.REFRESH_NETWORK) {
					String networkId = request.getId();
					// Only entries that are already cached get refreshed. If the id is not in the
					// cache, nothing is fetched.
					Network network = clientCache.getCachedNetwork(networkId);
					if (network == null) {
						logger.fine ("Cached network " + networkId + " no longer exists");
					}
					else {
						Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
						OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
						Response networkResponse = networkService.getNetwork(networkId);
						if (isAuthTokenExpired(networkResponse)) {
							access = accessManager.refreshAccess(access);
							networkService.updateAccesInfo(access);
							// try again
							networkResponse = networkService.getNetwork(networkId);
						}
						network = new NetworkParser(networkResponse).parse();
						// A not-found answer removes the cached entry and a success replaces it.
						// Any other status goes to error handling and leaves the cache unchanged.
						if (networkResponse.isNotFound()) {
							logger.fine("Network " + networkId + " no longer exists. Delete the cached network");
							clientCache.deleteCachedNetwork(networkId);
						}
						else if (networkResponse.isSuccessful()) {
							logger.fine("Update cached network: " + network);
							clientCache.updateCachedNetwork(network);
						}
						else {
							OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", networkResponse);
						}
					}
				}
				else if (request.getType() == RequestEvent.Type.REFRESH_SUBNET) {
					String subnetId = request.getId();
					Subnet subnet = clientCache.getCachedSubnet(subnetId);
					if (subnet == null) {
						logger.fine ("Cached subnet " + subnetId + " no longer exists");
					}
					else {
						Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
						OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
						Response subnetResponse = networkService.getSubnet(subnetId);
						
						if (isAuthTokenExpired(subnetResponse)) {
							access = accessManager.refreshAccess(access);
							networkService.updateAccesInfo(access);
							// try again
							subnetResponse = networkService.getSubnet(subnetId);
						}
						
						subnet = new SubnetParser(subnetResponse).parse();
						if (subnetResponse.isNotFound()) {
							logger.fine("Subnet " + subnetId + " no longer exists. Delete the cached subnet");
							clientCache.deleteCachedSubnet(subnetId);
						}
						else if (subnetResponse.isSuccessful()) {
							logger.fine("Update cached subnet: " + subnet);
							clientCache.updateCachedSubnet(subnet);
						}
						else {
							OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", subnetResponse);
						}
					}
				}
				else if (request.getType() == RequestEvent.Type.REFRESH_PORT) {
					String portId = request.getId();
					Port port = clientCache.getCachedPort(portId);
					if (port == null) {
						logger.fine ("Cached port " + portId + " no longer exists");
					}
					else {
						Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
						OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
						Response portResponse = networkService.getPort(portId);
						
						if (isAuthTokenExpired(portResponse)) {
							access = accessManager.refreshAccess(access);
							networkService.updateAccesInfo(access);
							// try again
							portResponse = networkService.getPort(portId);
						}
						
						port = new PortParser(portResponse).parse();
						if (portResponse.isNotFound()) {
							logger.fine("Port " + portId + " no longer exists. Delete the cached port");
							clientCache.deleteCachedPort(portId);
						}
						else if (portResponse.isSuccessful()) {
							logger.fine("Update cached port: " + port);
							clientCache.updateCachedPort(port);
						}
						else {
							OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "run", portResponse);
						}
					}
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, MESSAGES.getString("log.warning.client.cache.collection", new Object[] {e.getLocalizedMessage()}), e);
			}
			logger.exiting(NEUTRON_CACHE_COLLECTOR_CLASS_NAME, "run");
		}
	}
	
	
	@Override
	public Networks getNetworks() throws OpenStackClientException, ConnectionFailureException
	{
		final String METHOD_NAME = "getNetworks";
		logger.entering(CLASS_NAME, METHOD_NAME);
		Networks cachedNetworks = clientCache.getCachedNetworks();
		// On a cache hit, the cached object is returned as is and no service call is made.
		if (cachedNetworks != null) {
			// Serve the networks from the cache when present.
			logger.exiting(CLASS_NAME, METHOD_NAME, "Returning networks from the cache");
			return cachedNetworks;
		}
		
		// Otherwise, query the network service
		List<Network> finalNetworksList = new ArrayList <Network>();
		Networks finalNetworks = new Networks ();
		Networks tmpNetworks = null;
		Response networksResponse = null;
		Access access = null;
		access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		
		// Get networks from the current tenant
		networksResponse = networkService.getNetworks();
		if (isAuthTokenExpired(networksResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			// try again
			networksResponse = networkService.getNetworks();
		}
		tmpNetworks = new NetworksParser(networksResponse).parse();
		if (!networksResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, networksResponse);
		}
		finalNetworksList.addAll(tmpNetworks.getNetworks());

		finalNetworks.setResponse(networksResponse);
		finalNetworks.setNetworks(finalNetworksList);

		// The exit trace logs the network count, not the list.
		logger.exiting(CLASS_NAME, METHOD_NAME, finalNetworksList.size());

		return finalNetworks;
		
	}

	@Override
	public Network getNetwork(String networkId) throws OpenStackClientException, ConnectionFailureException
	{
		final String METHOD_NAME = "getNetwork";
		logger.entering(CLASS_NAME, METHOD_NAME, networkId);
		Response networkResponse = null;
		
		// A cache hit returns before any access is obtained, so no token is needed.
		Network cachedNetwork = clientCache.getCachedNetwork(networkId);
		if (cachedNetwork != null) {
			// Serve the network from the cache when present.
			logger.exiting(CLASS_NAME, METHOD_NAME, "Returning network from the cache: " + cachedNetwork);
			return cachedNetwork;
		}
		// Otherwise, query the network service
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		
		// Get the network from the current tenant
		networkResponse = networkService.getNetwork(networkId);
		if (isAuthTokenExpired(networkResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			// try again
			networkResponse = networkService.getNetwork(networkId);
		}
		Network network = new NetworkParser(networkResponse).parse();
		if (!networkResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, networkResponse);
		}
		network.setResponse(networkResponse);
		logger.exiting(CLASS_NAME, METHOD_NAME, network);
		return network;
	}
	
	/**
	 * Returns the networks of the current project, seen either by the current user or by the
	 * system user.
	 */
	private Networks getValidNetworks(boolean adminNetworks) throws OpenStackClientException, ConnectionFailureException
	{
		final String METHOD_NAME = "getValidNetworks";
		logger.entering(CLASS_NAME, METHOD_NAME, adminNetworks);
		List<Network> finalNetworksList = new ArrayList <Network>();
		Networks finalNetworks = new Networks ();
		Networks tmpNetworks = null;
		Response networksResponse = null;
		// The project comes from the thread context, so this needs a context with a current
		// project. Its cloud id is de-unified before it is used as the tenant id.
		String currentProjectId = UIDUtil.getDeunifiedId(CFSContext.getThreadContext().getProject().getCloudId());
		Access access = null;

		// When true, the system user is scoped to the current project, which gives the admin view
		// of that project's networks.
		if ( adminNetworks ) {
			access = accessManager.getSystemUserTenantScopedAccess( currentProjectId );
		}
		else {
			access = accessManager.getCurrentUserTenantScopedAccess( currentProjectId );
		}
		
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);

		// Get networks from the current tenant
		networksResponse = networkService.getNetworks();
		if (isAuthTokenExpired(networksResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			// try again
			networksResponse = networkService.getNetworks();
		}
		tmpNetworks = new NetworksParser(networksResponse).parse();
		if (!networksResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, networksResponse);
		}
		finalNetworksList.addAll(tmpNetworks.getNetworks());

		finalNetworks.setResponse(networksResponse);
		finalNetworks.setNetworks(finalNetworksList);

		logger.exiting(CLASS_NAME, METHOD_NAME, finalNetworksList.size());

		return finalNetworks;
	}
	
	@Override
	public Networks getValidNetworks() throws OpenStackClientException, ConnectionFailureException
	{
		// Both lookups always run. The user's view decides which networks come back, and the admin
		// view only fills in fields on networks that both views contain.
		Networks userNetworks = getValidNetworks(false);
		Networks adminNetworks = getValidNetworks(true);
		if (userNetworks != null && adminNetworks != null) {
			for (Network network : userNetworks.getNetworks()) {
				// Networks are matched with List.indexOf, so the match depends on Network.equals.
				int indexOf = adminNetworks.getNetworks().indexOf(network);
				if (indexOf > -1) {
					Network n = adminNetworks.getNetworks().get(indexOf);
					// The physical network and network type are copied from the admin's copy of
					// the network onto the user's copy.
					network.setPhysicalNetwork(n.getPhysicalNetwork());
					network.setNetworkType(n.getNetworkType());
				}
			}
			return userNetworks;
		} else {
		    return userNetworks;
		}
	}
	
	
	private Response checkResponseStatus(String serverUuid, final String METHOD_NAME, Request request,
			OpenStackComputeServiceByHttp computeService, Access access, Response serverActionResponse) throws OpenStackClientException {
		if (isAuthTokenExpired(serverActionResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			// try again
			serverActionResponse = computeService.performServerAction(serverUuid, request);
		}
		if (!serverActionResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, serverActionResponse);
		}
		return serverActionResponse;
	}

	@Override
	public Keypair createKeypair(String name, String publicKey) throws OpenStackClientException, ConnectionFailureException
	{
		final String METHOD_NAME = "createKeypair";
		logger.entering(CLASS_NAME, METHOD_NAME, name);
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		CreateKeypairRequestFactory factory = new CreateKeypairRequestFactory(name, publicKey);
		Request request = factory.createJSONRequest();
		Response keypairResponse = computeService.createKeypair(request);
		
		// The request object is reused for the retry, so its body is sent unchanged with the
		// refreshed token.
		if (isAuthTokenExpired(keypairResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			// try again
			keypairResponse = computeService.createKeypair(request);
		}

		if (!keypairResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, keypairResponse);
		}

		Keypair keypair = new KeypairParser(keypairResponse).parse();
		logger.exiting(CLASS_NAME, METHOD_NAME, keypair);
		return keypair;
	}
	
	@Override
	public Keypair getKeypair(String name) throws OpenStackClientException, ConnectionFailureException {
		final String METHOD_NAME = "getKeypair";
		logger.entering(CLASS_NAME, METHOD_NAME, name);
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response keypairResponse = computeService.getKeypair(name);
		
		if (isAuthTokenExpired(keypairResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			// try again
			keypairResponse = computeService.getKeypair(name);
		}

		if (!keypairResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, keypairResponse);
		}

		Keypair keypair = new KeypairParser(keypairResponse).parse();
		logger.exiting(CLASS_NAME, METHOD_NAME, keypair);
		return keypair;
	}

	@Override
	public void deleteKeypair(String name) throws OpenStackClientException, ConnectionFailureException
	{
		final String METHOD_NAME = "deleteKeypair";
		logger.entering(CLASS_NAME, METHOD_NAME, name);
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response keypairResponse = computeService.deleteKeypair(name);
		
		if (isAuthTokenExpired(keypairResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			// try again
			keypairResponse = computeService.deleteKeypair(name);
		}
		
		// A delete ends with only the status check. Nothing is parsed and nothing is returned.
		if (!keypairResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, keypairResponse);
		}
		logger.exiting(CLASS_NAME, METHOD_NAME, name);
	}

}
