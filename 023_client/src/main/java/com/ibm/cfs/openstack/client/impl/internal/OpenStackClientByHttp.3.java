package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.Constants;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.OpenStackServerOperationStatusVerifier;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientOverLimitException;
import com.ibm.cfs.openstack.client.io.parsers.ServiceCatalogParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.CinderVolumesParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.ServerParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.ServersParser;
import com.ibm.cfs.openstack.client.requests.internal.SetServerMetadataRequestFactory;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;
import com.ibm.cfs.openstack.client.resources.Endpoint;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.openstack.client.resources.Servers;
import com.ibm.cfs.openstack.client.resources.Service;
import com.ibm.cfs.openstack.client.resources.ServiceCatalog;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenStackClientByHttp implements OpenStackClient {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final Logger logger = Log.getInstance();
	
	private static final String CLASS_NAME = OpenStackClientByHttp.class.getName();

	
	private Tenant defaultTenant;


	private AccessManager accessManager;
	private OpenStackServices services;

	private OpenStackClientCache clientCache;
	
	private List<Endpoint> identityEndpointList;
	
	
	
	/**
	 * Polls the server list into the cache. Only over-limit responses are tolerated, and only up
	 * to OVER_LIMIT_MAXIMUM consecutive times before the cache is cleared. Any other failure
	 * clears it at once.
	 */
	private class ServerCacheCollector implements Runnable {
		private final String SERVER_CACHE_COLLECTOR_CLASS_NAME = ServerCacheCollector.class.getName();
		
		final private int OVER_LIMIT_MAXIMUM = 3;
		private int overLimitCount = 0;
		
		
		/**
		 * Also resets the over-limit counter, so the next run starts a fresh count of consecutive
		 * over-limit failures.
		 */
		private void exceptionClearCache(Exception e) {
			clientCache.clearCachedServers();
			overLimitCount = 0;
			logger.log(Level.WARNING, 
				MESSAGES.getString("log.warning.client.cache.collection", e.getLocalizedMessage()), e);
		}
	
		@Override
		public void run() {
			logger.entering(SERVER_CACHE_COLLECTOR_CLASS_NAME, "run");
			try {
				
					// An incremental query uses the cache's changes-since value, so only servers
					// changed since the last refresh are requested.
					String changesSince = clientCache.getChangesSinceForServers();
					Servers servers = getServers(changesSince);
				
					clientCache.refreshCachedServers(servers);
					// Only consecutive over-limit failures count. For example, two over-limit runs
					// followed by a success leave the count at 0.
					overLimitCount = 0;//The new OS call succeeded, so reset the counter.
				
			} catch (OpenStackClientOverLimitException e) {
				overLimitCount++;
				logger.fine(new StringBuilder("Server cache request is over the limit: ").append(e.getDetailedMessage(Locale.getDefault())).toString());
				// With OVER_LIMIT_MAXIMUM = 3, the third over-limit run in a row clears the cache.
				// The first two only log at fine level and keep the cached servers.
				if(overLimitCount >= OVER_LIMIT_MAXIMUM){
					exceptionClearCache(e);
				}
			} catch (Exception e) {
				exceptionClearCache(e);
			}
			
			logger.exiting(SERVER_CACHE_COLLECTOR_CLASS_NAME, "run");
		}
	}
	
	/**
	 * Refreshes the cached volume snapshots. Any failure clears that cache instead of keeping the
	 * previous contents.
	 */
	private class VolumeSnapshotCacheCollector implements Runnable {
		private final String VOLUME_SNAPSHOT_CACHE_COLLECTOR_CLASS_NAME = VolumeSnapshotCacheCollector.class.getName();
		
		private void exceptionClearCache(Exception e) {
			clientCache.clearCachedVolumeSnapshots();
			logger.log(Level.WARNING, 
				MESSAGES.getString("log.warning.client.cache.collection", e.getLocalizedMessage()), e);
		}
	
		@Override
		public void run() {
			logger.entering(VOLUME_SNAPSHOT_CACHE_COLLECTOR_CLASS_NAME, "run");
			
			try {
				Snapshots volumeSnapshots = getVolumeSnapshotsFromAllTenants();
				clientCache.refreshCachedVolumeSnapshots(volumeSnapshots);
			} catch (Exception e) {
				exceptionClearCache(e);
			}
			
			logger.exiting(VOLUME_SNAPSHOT_CACHE_COLLECTOR_CLASS_NAME, "run");
		}
	}
	
	/**
	 * Refreshes the cached volumes. Any failure clears that cache instead of keeping the previous
	 * contents.
	 */
	private class VolumeCacheCollector implements Runnable {
		private final String VOLUME_CACHE_COLLECTOR_CLASS_NAME = VolumeCacheCollector.class.getName();
		
		
		private void exceptionClearCache(Exception e) {
			clientCache.clearCachedVolumes();
			logger.log(Level.WARNING, 
				MESSAGES.getString("log.warning.client.cache.collection", e.getLocalizedMessage()), e);
		}
	
		@Override
		public void run() {
			logger.entering(VOLUME_CACHE_COLLECTOR_CLASS_NAME, "run");
			try {
				CinderVolumes volumes = getCinderVolumesFromAllTenants();
				clientCache.refreshCachedVolumes(volumes);
			} catch (Exception e) {
				exceptionClearCache(e);
			}
			
			logger.exiting(VOLUME_CACHE_COLLECTOR_CLASS_NAME, "run");
		}
	}
	
	
	
	/**
	 * Get a list of all cinder volumes from all tenants
	 * @return The list of all cinder volumes for all tenants.
	 * @throws OpenStackClientException 
	 */
	public CinderVolumes getCinderVolumesFromAllTenants() throws OpenStackClientException {
		final String METHOD_NAME = "getCinderVolumesOnly()";
		logger.entering(CLASS_NAME, METHOD_NAME);

		Access access = null;			
		
		// Volumes are listed with the system user scoped to the default tenant.
		access = accessManager.getSystemUserTenantScopedAccess(defaultTenant.getId());
		
		OpenStackVolumeServiceByHttp volumeService = services.getVolumeService(access);
		Response volumesResponse = volumeService.getCinderVolumesFromAllTenants();
		// A single retry after refreshing the token. A second expired response is then handled by
		// the success check below.
		if ( isAuthTokenExpired(volumesResponse) ) {
			access = accessManager.refreshAccess(access);
			volumeService.updateAccesInfo(access);
			volumesResponse = volumeService.getCinderVolumesFromAllTenants();
		}
		if ( ! volumesResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, volumesResponse);
		}
		OpenStackVolumeServiceByHttp.CinderAPIVersion ver = volumeService.getCinderAPIVersion();
		CinderVolumes volumes = new CinderVolumesParser(volumesResponse, ver).parse();
		
		// Replace each volume with the result of a per volume lookup
		if (volumes != null) {
			List<CinderVolume> newVolList = new ArrayList<CinderVolume>();
			for (CinderVolume volume : volumes.getVolumes()) {
				volume = getCinderVolumeById(volume.getId());
				newVolList.add(volume);
			}
			volumes.setVolumes(newVolList);
		}
		
		logger.exiting(CLASS_NAME, METHOD_NAME, volumes != null ? volumes.getVolumes().size() : null);
		return volumes;
	}
	
	/**
	 * Get all of the servers for all tenants, returned as a Servers resource.
	 * @return Servers resource
	 * @throws OpenStackClientException 
	 * @throws ConnectionFailureException 
	 */
	@Override
	public Servers getServers() throws OpenStackClientException, ConnectionFailureException {
		
		logger.entering(CLASS_NAME, "getServers");
		
		// A null cached value means a cache miss, which triggers a full query with no
		// changes-since filter.
		Servers servers = clientCache.getCachedServers();
		if (servers != null) {
			logger.exiting(CLASS_NAME, "getServers", "Returning servers from the cache.");
			return servers;
		}
		
		
		servers = getServers(null);
		logger.exiting(CLASS_NAME, "getServers");
		return servers;
	}
	
	/**
	 * Get all of the servers for all tenants, returned as a Servers resource.
	 * @return Servers resource
	 * @throws OpenStackClientException 
	 * @throws ConnectionFailureException 
	 */
	public Servers getServers(String changesSince) throws OpenStackClientException, ConnectionFailureException {
		final String METHOD_NAME = "getServers";
		logger.entering(CLASS_NAME, METHOD_NAME, changesSince);
		
		// Results are fetched page by page. Each request after the first passes the id of the last
		// server of the previous page as the marker.
		List<Server> finalServersList = new ArrayList<Server>();;		
		Response serversResponse = null;
		Servers tmpServers = null;
		String marker = null;
		boolean initialLoopIteration = true;
		Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
		
		do {
			marker = null;
			// On later passes, tmpServers holds the page returned by the previous iteration.
			if (!initialLoopIteration) {
				List<Server> tmpServersList = tmpServers.getServers();
				Server tmpServer = tmpServersList.get(tmpServersList.size() - 1);
				marker = tmpServer.getId();
                if (marker == null) {
                    OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, serversResponse);
                }
				logger.fine(new StringBuilder("Getting servers using marker: ").append(marker).toString());
			}						

			OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
			serversResponse = computeService.getServersDetailFromAllTenants(marker, changesSince);
			if ( isAuthTokenExpired(serversResponse) ) {
				access = accessManager.refreshAccess(access);
				computeService.updateAccesInfo(access);
				serversResponse = computeService.getServersDetailFromAllTenants(marker, changesSince);
			}
			
			tmpServers = new ServersParser(serversResponse).parse();
			if ( ! serversResponse.isSuccessful()) {
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, serversResponse);
			}
			
			// Merge servers
			finalServersList.addAll(tmpServers.getServers());
			initialLoopIteration = false;
			} while (tmpServers.getServers() != null && !tmpServers.getServers().isEmpty() && !tmpServers.isEndOfCollection());
		Servers finalServers = new Servers();
		// The response kept is the one from the last page requested.
		finalServers.setResponse(serversResponse);
		finalServers.setServers(finalServersList);
		
		// The cache adds hypervisor details and deployment logs to every server in the merged
		// list.
		clientCache.setServersHypervisorDetails(finalServers);
		clientCache.setDeploymentsLogs(finalServers);
		
		logger.exiting(CLASS_NAME, METHOD_NAME, finalServersList.size());
		return finalServers;
	}

	/**
	 * Get details for one server.
	 * @param serverUuid  The UUID of the server. Must not be null.
	 * @return Server resource.
	 * @throws ConnectionFailureException 
	 * @throws OpenStackClientException 
	 */
	@Override
	public Server getServer(String serverUuid)
			throws OpenStackClientException, ConnectionFailureException {
		return getServer(serverUuid, true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.openstack.client.OpenStackClient#getServerNotUseCache(java.lang.String)
	 */
	@Override
	public Server getServerNotUseCache(String serverUuid)
			throws OpenStackClientException, ConnectionFailureException {
		return getServer(serverUuid, false);
	}


	/**
	 * With useCache false, the cache is never read, but hypervisor details and deployment logs are
	 * still taken from it.
	 */
	private Server getServer(String serverUuid, boolean useCache)
			throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getServer", serverUuid);
		
		if (serverUuid == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "getServer", MESSAGES.getString("log.severe.server.uuid.is.null"));
		}
		
		if (useCache){
			Server cachedServer = clientCache.getCachedServer(serverUuid);
			if (cachedServer != null) {
				logger.exiting(CLASS_NAME, "getServer", new StringBuilder("Returning server from the cache: ").append(cachedServer).toString());
				return cachedServer;
			}
		}
		
		Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response serverResponse = computeService.getServerFromAllTenants(serverUuid);
		if ( isAuthTokenExpired(serverResponse) ) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			serverResponse = computeService.getServerFromAllTenants(serverUuid);
		}
		Server server = new ServerParser(serverResponse).parse();
		if ( ! serverResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getServer", serverResponse);
		}
		// Both enrichment steps run for freshly fetched servers only. A server returned from the
		// cache above is returned as stored.
		clientCache.setServerHypervisorDetails(server);
		
		server.setDeploymentLogs(clientCache.getCachedDeploymentLogs(server.getId()));
		
		logger.exiting(CLASS_NAME, "getServer", server);
		return server;
	}
	
	/**
	 * Retrieve the list of Identity service endpoints.
	 * @return The list of Identity service endpoints. This may be null if no such endpoints are found.
	 * @throws OpenStackClientException 
	 * @throws ConnectionFailureException 
	 */
	protected List<Endpoint> getIdentityEndpointList() throws OpenStackClientException, ConnectionFailureException {
				
		logger.entering(CLASS_NAME, "getIdentityEndpointList");
		// Once a non-empty endpoint list has been found, it is kept for the life of this client. A
		// null or empty result is not stored, so the next call queries again.
		if (identityEndpointList != null) {
			return identityEndpointList;
		}
		
		// The gateway providers call starts with an empty Access. Credentials are only obtained if
		// the response reports an expired token.
		Access access = new Access();
		OpenStackGatewayServiceByHttp gatewayService = services.getGatewayService(access);
		Response providersResponse = gatewayService.getProviders();
		if ( isAuthTokenExpired(providersResponse) ) {
			access = accessManager.refreshAccess(access);
			gatewayService.updateAccesInfo(access);
			providersResponse = gatewayService.getProviders();
		}
		if ( ! providersResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getIdentityEndpointList", providersResponse);
		}
		ServiceCatalog sc = new ServiceCatalogParser(providersResponse).parse();
		Service identityService = sc.getServiceByType(Service.ServiceType.IDENTITY);
		
		if (identityService != null && identityService.getEndpoints() != null && !identityService.getEndpoints().isEmpty()) {
			identityEndpointList = identityService.getEndpoints();
		}
		
		logger.exiting(CLASS_NAME, "getIdentityEndpointList", identityEndpointList != null ? identityEndpointList.toString() : null);		
		return identityEndpointList;
	}
	
	/**
	 * Get the base URI for the Identity service, taken from its public endpoint URL.
	 * @return The base URI for the Identity service.
	 * @throws ConnectionFailureException 
	 * @throws OpenStackClientException 
	 */
	public String getIdentityPublicBaseUri() throws ConnectionFailureException, OpenStackClientException {
		List<Endpoint> endpointList = getIdentityEndpointList();
		String publicUrl = null;
		String id = null;
		
		// A single endpoint supplies its public URL. With several endpoints, the first one whose
		// interface is "public" supplies its plain URL.
		if (endpointList != null && endpointList.size() == 1) {
			Endpoint endpoint = endpointList.get(0);
			publicUrl = endpoint.getPublicURL();
			id = endpoint.getId();
		} else if (endpointList != null && endpointList.size() > 1) {
			for (Endpoint endpoint : endpointList) {
				if (endpoint.getEndpointInterface().equalsIgnoreCase("public")) {
					publicUrl = endpoint.getUrl();
					id = endpoint.getId();
					break;
				}
			}
		}
		
		int idIndex = publicUrl.indexOf(id);
		int slashIndex = publicUrl.lastIndexOf("/");
		
		return publicUrl.substring(idIndex, slashIndex);
	}
	
	
	/**
	 * Get the version of the Identity service, the last path segment of its public endpoint URL.
	 * @return The version of the Identity service.
	 * @throws ConnectionFailureException 
	 * @throws OpenStackClientException 
	 */
	public String getIdentityVersion() throws ConnectionFailureException, OpenStackClientException {
		List<Endpoint> endpointList = getIdentityEndpointList();
		String publicUrl = null;
		
		if (endpointList != null && endpointList.size() == 1) {
			Endpoint endpoint = endpointList.get(0);
			publicUrl = endpoint.getPublicURL();
		} else if (endpointList != null && endpointList.size() > 1) {
			for (Endpoint endpoint : endpointList) {
				if (endpoint.getEndpointInterface().equalsIgnoreCase("public")) {
					publicUrl = endpoint.getUrl();
					break;
				}
			}
		}
		
		int slashIndex = publicUrl.lastIndexOf("/");
		
		return publicUrl.substring(slashIndex+1);
	}

	/**
	 * Wait for a server to have released all of its network ports.
	 * @param serverUuid
	 * @param action
	 * @param verifier
	 * @throws OpenStackClientException 
	 * @throws ConnectionFailureException 
	 */
	@Override
	public void waitForServerPortsReleased(String serverUuid,
			ServerAction action, OpenStackServerOperationStatusVerifier verifier) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "waitForServerPortsReleased", serverUuid);
		
		// The timeout comes from the named setting, or the default constant when that setting is
		// not given.
		Long timeout = OpenStackClientUtils.getWaitForServerNetworkPortReleaseTimeoutInSeconds("com.ibm.openstack.client.wait.for.server.network.port.release.timeout.in.seconds", Constants.DEFAULT_SERVER_NETWORK_PORT_RELEASE_TIMEOUT_IN_SECONDS);
		
		waitForServerOperation(serverUuid, action, verifier, timeout);	
		
		logger.exiting(CLASS_NAME, "waitForServerPortsReleased", serverUuid);		
	}
	
	/**
	 * Wait for a server state change to happen
	 * @param serverUuid
	 * @param action
	 * @param expectedStatus
	 * @param alternateStatusList
	 * @param timeout
	 * @throws OpenStackClientException
	 */
	private void waitForServerStatus(String serverUuid, ServerAction action, Server.ServerStatus expectedStatus, List<Server.ServerStatus> alternateStatusList, long timeout) throws OpenStackClientException {
		long seconds = 0;
		Server server = null;
		// The cached copy is dropped first so the cache-using getServer below fetches current
		// state.
		clientCache.invalidateServer(serverUuid);
		do {
			try {
				// Each poll waits 5 seconds before reading. Elapsed time is counted as 5 seconds
				// per poll, not measured. For example, a timeout of 12 gives 3 polls.
				Thread.sleep(5000L);
				server = getServer(serverUuid);
			} catch (InterruptedException e) {
				// continue
			} catch (OpenStackClientException e) {
				// log warning
				logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
			}
			if (server != null) {
				if (server.getStatus() == expectedStatus){
					return;
				} else if (alternateStatusList != null  && 
						alternateStatusList.contains(server.getStatus()) &&
						Server.ServerTaskState.NONE == server.getTaskState()) {
					logger.fine(new StringBuilder("Alternate status ").append(server.getStatus()).append(" encountered while waiting for expected status ").append(expectedStatus).append(" during the ").append(action).append(" action for server: ").append(serverUuid).toString());
					return;
				}
				else if (server.getStatus() == Server.ServerStatus.ERROR) {
					String fault = server.getFaultMsg();
					logger.fine(new StringBuilder("A server fault was detected while waiting for [").append(expectedStatus).append("] state change for ").append(serverUuid).append(" during the ").append(action).append(" operation. Server fault = ").append(fault).toString());
					OpenStackClientException oe = new OpenStackClientException(MESSAGES, "log.severe.virtualserver.fault.waiting.for.operation", serverUuid, action, fault);
					logger.throwing(CLASS_NAME, "waitForServerStatus", oe);
					throw oe;
				}
			}
			seconds += 5L;
		} while (seconds < timeout);
		
		logger.fine(new StringBuilder("Timed out waiting for [").append(expectedStatus).append("] state change for ").append(serverUuid).toString());
		OpenStackClientException oe = new OpenStackClientException(MESSAGES, "log.severe.timeout.waiting.for.server.action", serverUuid, action, timeout, expectedStatus);
		logger.throwing(CLASS_NAME, "waitForServerStatus", oe);
		throw oe;
	}

	/**
	 * Wait for a server to be in a steady state.
	 * @param serverUuid
	 * @param action
	 * @param verifier
	 * @param timeout
	 * @throws OpenStackClientException 
	 */
	public void waitForServerOperation(String serverUuid, ServerAction action, OpenStackServerOperationStatusVerifier verifier, long timeout) throws OpenStackClientException {
		long seconds = 0;
		Server server = null;
		// A timeout of 0 or less performs no poll and throws immediately.
		while (seconds < timeout) {
			boolean verified = false;
			try {
				// Reads bypass the cache. The first check happens before any sleep, so an already
				// verified server returns at once.
				server = getServer(serverUuid, false);
				verified = verifier.isVerified(server);
				if (verified) {
					return;
				}
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				//intentionally ignored.
			} 
			seconds += 5L;
		}
		logger.fine(new StringBuilder("Timed out waiting for [").append(action).append("] to be finished for ").append(serverUuid).toString());
		OpenStackClientException oe = new OpenStackClientException(MESSAGES, "log.severe.timeout.waiting.for.server.action", serverUuid, action, timeout);
		logger.throwing(CLASS_NAME, "waitForServerOperation", oe);
		throw oe;
		
	}

	
	/**
	 * Terminate the specified server.
	 * @param serverUuid The server's UUID. Must not be null.
	 * @throws OpenStackClientException
	 * @throws ConnectionFailureException 
	 */
	@Override
	public void terminateServer(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
		final String METHOD_NAME = "terminateServer";
		logger.entering(CLASS_NAME, METHOD_NAME, serverUuid);
		
		if (serverUuid == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.server.uuid.is.null"));
		}
		
		// Termination runs as the current user, scoped to the current or default tenant, not as
		// the system user.
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response serverResponse = computeService.terminateServer(serverUuid);
		
		if ( isAuthTokenExpired(serverResponse) ) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			
			serverResponse = computeService.terminateServer(serverUuid);
		}
		
		// A not-found response counts as success, so terminating a server that is already gone
		// does not fail.
		if ( !serverResponse.isSuccessful() &&  !serverResponse.isNotFound()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, serverResponse);
		}
		
		logger.exiting(CLASS_NAME, METHOD_NAME);		
	}
	
	/**
	 * Set server metadata
	 * @param serverUuid The uuid of the server where we will set the metadata
	 * @param serverMetadata The user metadata, associated with the server, that will be persisted.
	 * @throws OpenStackClientException
	 * @throws ConnectionFailureException 
	 */
	public void setServerMetadata(String serverUuid, Map<String, String> serverMetadata) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "setServerMetadata", new Object[] { serverUuid, serverMetadata });
		
		Assertions.assertNotNull(String.class, "serverUuid", serverUuid);
		Assertions.assertNotNull(String.class, "serverMetadata", serverMetadata);
		
		SetServerMetadataRequestFactory setServerMetadataRequest  = new SetServerMetadataRequestFactory(serverMetadata);
		Request request = setServerMetadataRequest.createJSONRequest();
		
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		// The same request object is sent again if the token has to be refreshed.
		Response setServerMetadataResponse = computeService.setServerMetadata(serverUuid, request);
		if ( isAuthTokenExpired(setServerMetadataResponse) ) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			
			setServerMetadataResponse = computeService.setServerMetadata(serverUuid, request);
		}
		
		if ( !setServerMetadataResponse.isSuccessful() ) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "setServerMetadata", setServerMetadataResponse);
		}
		
		logger.exiting(CLASS_NAME, "setServerMetadata");
	}

}
