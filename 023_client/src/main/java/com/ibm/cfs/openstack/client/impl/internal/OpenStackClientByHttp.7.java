package com.ibm.cfs.openstack.client.impl.internal;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.io.parsers.internal.AvailabilityZonesParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.HypervisorParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.HypervisorServersParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.HypervisorStatsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.HypervisorsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.PortsParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SubnetParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.SubnetsParser;
import com.ibm.cfs.openstack.client.requests.internal.CreatePortRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.UpdateNetworkRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.UpdatePortDeviceIdRequestFactory;
import com.ibm.cfs.openstack.client.requests.internal.UpdateSubnetRequestFactory;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.AvailabilityZones;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.HypervisorServers;
import com.ibm.cfs.openstack.client.resources.HypervisorStats;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Ports;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.openstack.client.resources.Subnets;
import com.ibm.cfs.openstack.client.utilities.internal.OpenStackClientUtils;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.util.List;
import java.util.logging.Logger;

/**
 * OpenStack client that talks to the compute and network services over HTTP. Every call follows
 * the same shape: get a token-scoped access, send the request, and if the token has expired,
 * refresh it once and send the same request again. A second expiry is not retried; it falls
 * through to the normal failure handling.
 */
public class OpenStackClientByHttp implements OpenStackClient {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final Logger logger = Log.getInstance();
	private static final String CLASS_NAME = OpenStackClientByHttp.class.getName();

	private AccessManager accessManager;
	private OpenStackServices services;
	private OpenStackClientCache clientCache;

    @Override
    public Response updatePortByDeviceId(final String portId, final String deviceId)
        throws OpenStackClientException, ConnectionFailureException {
        String METHOD_NAME = "updatePortByDeviceId";

        UpdatePortDeviceIdRequestFactory factory = new UpdatePortDeviceIdRequestFactory(deviceId);
        Request request = factory.createJSONRequest();
        Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
        OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
        Response portUpdateResponse = networkService.updatePort(portId, request);
        if(isAuthTokenExpired(portUpdateResponse)) {
            access = accessManager.refreshAccess(access);
            networkService.updateAccesInfo(access);
            portUpdateResponse = networkService.updatePort(portId, request);
        }

        if(!portUpdateResponse.isSuccessful()) {
            OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, portUpdateResponse);
        }

        return portUpdateResponse;
    }

	@Override
	public void restorePortByCache(Port port) throws OpenStackClientException, ConnectionFailureException {
		UpdatePortDeviceIdRequestFactory updatePortFactory = new UpdatePortDeviceIdRequestFactory(port.getDeviceId());
		Request updatePortRequest = updatePortFactory.createJSONRequest();
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		Response portUpdateResponse = networkService.updatePort(port.getId(), updatePortRequest);
		// The refreshed access stays in both `access` and `networkService`, so the create below
		// reuses it. It will refresh again only if that token has also expired.
		if(isAuthTokenExpired(portUpdateResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			portUpdateResponse = networkService.updatePort(port.getId(), updatePortRequest);
		}
		// If the port can't be updated, recreate it from the cached data
		if(!portUpdateResponse.isSuccessful()) {
			// The create request carries the whole cached port. A port that still exists but
			// rejected the update can therefore lead to a create call for the same port.
			CreatePortRequestFactory createPortFactory = new CreatePortRequestFactory(port);
			Request createPortRequest = createPortFactory.createJSONRequest();
			Response createPortResponse = networkService.createPort(createPortRequest);
			if(isAuthTokenExpired(createPortResponse)) {
				access = accessManager.refreshAccess(access);
				networkService.updateAccesInfo(access);
				createPortResponse = networkService.createPort(createPortRequest);
			}
			if(!createPortResponse.isSuccessful()) {
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "restorePortByCache", createPortResponse);
			}
		}
	}

	@Override
	public List<Port> getPortsByServerUuid(String serverUuid) throws OpenStackClientException, ConnectionFailureException {
		/*
		 * TODO: check and decide if a syntax check on the serverUuid should be performed to reject the request 
		 * if the uuid doesn't conform to the standard format
		 */
		List<Port> cachedPorts = clientCache.getCachedPortsForInstance(serverUuid);
		// An empty cached list counts as a cache miss, the same as null. A server with no ports
		// therefore goes to the network service on every call.
		if((cachedPorts != null) && (cachedPorts.size() > 0)) {
			return cachedPorts;
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		Response portsResponse = networkService.getPortsByDeviceId(serverUuid);
		if(isAuthTokenExpired(portsResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			portsResponse = networkService.getPortsByDeviceId(serverUuid);
		}
		if(!portsResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getPortsByServerUuid", portsResponse);
		}
		// Ports fetched here are returned as they are and are not added to the client cache.
		PortsParser portsParser = new PortsParser(portsResponse);
		Ports ports = (Ports) portsParser.parse();
		return ports.getPorts();
	}

	@Override
	public List<Port> getPortsByNetworkId(String networkId) throws OpenStackClientException, ConnectionFailureException {
		List<Port> cachedPorts = clientCache.getCachedPortsForNetwork(networkId);
		// As with the server lookup, an empty cached list falls through to a live query.
		if((cachedPorts != null) && (cachedPorts.size() > 0)) {
			return cachedPorts;
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		Response portsResponse = networkService.getPortsByNetworkId(networkId);
		if(isAuthTokenExpired(portsResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			portsResponse = networkService.getPortsByNetworkId(networkId);
		}
		if(!portsResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getPortsByNetworkId", portsResponse);
		}
		PortsParser portsParser = new PortsParser(portsResponse);
		Ports ports = (Ports) portsParser.parse();
		return ports.getPorts();
	}

	@Override
	public HypervisorStats getHypervisorStats() throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getHypervisorStats");
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response hyperStatsResponse = computeService.getHypervisorStats();
		if(isAuthTokenExpired(hyperStatsResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			hyperStatsResponse = computeService.getHypervisorStats();
		}
		if(!hyperStatsResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getHypervisorStats", hyperStatsResponse);
		}
		HypervisorStats hyperStats = new HypervisorStatsParser(hyperStatsResponse).parse();
		logger.exiting(CLASS_NAME, "getHypervisorStats", hyperStats);
		return hyperStats;
	}

	@Override
	public Hypervisors getHypervisors() throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getHypervisors");
		Hypervisors hypervisors = clientCache.getCachedHypervisors();
		// Null means a cache miss. Any non-null cached value, even one listing no hypervisors, is
		// returned without a service call.
		if(hypervisors != null) {
			logger.exiting(CLASS_NAME, "getHypervisors", "Returning hypervisors from the cache.");
			return hypervisors;
		}
		hypervisors = getLatestHypervisors();
		// The null guard keeps exit logging from failing. The value logged is the hypervisor
		// count, not the list.
		logger.exiting(CLASS_NAME, "getHypervisors", (hypervisors != null) ? hypervisors.getHypervisors().size() : null);
		return hypervisors;
	}

	private Hypervisors getLatestHypervisors() throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getLatestHypervisors");
		// Hypervisor data is read with the system user's access rather than the current user's, so
		// results do not depend on who is calling.
		Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response hypervisorsDetailResponse = computeService.getHypervisorsDetail();
		if(isAuthTokenExpired(hypervisorsDetailResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			hypervisorsDetailResponse = computeService.getHypervisorsDetail();
		}
		if(!hypervisorsDetailResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getLatestHypervisors", hypervisorsDetailResponse);
		}
		Hypervisors hypervisors = new HypervisorsParser(hypervisorsDetailResponse).parse();
		logger.exiting(CLASS_NAME, "getLatestHypervisors", hypervisors.getHypervisors().size());
		return hypervisors;
	}

	@Override
	public Hypervisor getHypervisor(String hypervisorId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getAllHypervisor", hypervisorId);
		Assertions.assertNotNull(String.class, "hypervisorId", hypervisorId);
		// Like the hypervisor list, single-hypervisor lookups use the system user's access.
		Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response hypervisorResponse = computeService.getHypervisor(hypervisorId);
		if(isAuthTokenExpired(hypervisorResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			hypervisorResponse = computeService.getHypervisor(hypervisorId);
		}
		Hypervisor hypervisor = null;
		// A not-found response yields null instead of an error
		if(!hypervisorResponse.isSuccessful() && !hypervisorResponse.isNotFound()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getAllHypervisor", hypervisorResponse);
		}
		// A not-found response is never parsed, so the caller receives null. Callers must handle
		// null as "no such hypervisor".
		if(!hypervisorResponse.isNotFound()) {
			hypervisor = new HypervisorParser(hypervisorResponse).parse();
		}
		logger.exiting(CLASS_NAME, "getAllHypervisor", hypervisor);
		return hypervisor;
	}

	@Override
	public HypervisorServers getHypervisorServers(String hostName) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getHypervisorServers", hostName);
		Assertions.assertNotNull(String.class, "hostName", hostName);
		// System user access, as for the other hypervisor queries.
		Access access = accessManager.getSystemUserDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response hyperServersResponse = computeService.getHypervisorServers(hostName);
		if(isAuthTokenExpired(hyperServersResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			hyperServersResponse = computeService.getHypervisorServers(hostName);
		}
		// A not-found response yields null instead of an error
		if(!hyperServersResponse.isSuccessful() && !hyperServersResponse.isNotFound()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getHypervisorServers", hyperServersResponse);
		}
		HypervisorServers hyperServers = null;
		// Returns null for an unknown host, so callers must handle null as well as an empty server
		// list.
		if(!hyperServersResponse.isNotFound()) {
			hyperServers = new HypervisorServersParser(hyperServersResponse).parse();
		}
		logger.exiting(CLASS_NAME, "getHypervisorServers", hyperServers);
		return hyperServers;
	}

	@Override
	public void updateNetwork(Network network) throws OpenStackClientException {
		String METHOD_NAME = "updateNetwork";
		if(network == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.is.null"));
		}

		String networkId = network.getId();
		logger.entering(CLASS_NAME, METHOD_NAME, networkId);
		// An id that is null or empty is rejected. An id made only of whitespace passes, because
		// `isValidString` only checks for null and empty.
		if(!isValidString(networkId)) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.id.is.null"));
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// The network is only updated when it has a non-empty name. Otherwise no request is sent
		// and the method returns quietly after the id checks.
		if(isValidString(network.getName())) {
			Request request = new UpdateNetworkRequestFactory(network).createJSONRequest();
			Response updateNetworksRes = networkService.updateNetwork(networkId, request);
			if(isAuthTokenExpired(updateNetworksRes)) {
				access = accessManager.refreshAccess(access);
				networkService.updateAccesInfo(access);
				updateNetworksRes = networkService.updateNetwork(networkId, request);
			}
			if(!updateNetworksRes.isSuccessful()) {
				OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, updateNetworksRes);
			}
		}
		logger.exiting(CLASS_NAME, METHOD_NAME);

	}

	@Override
	public void updateSubnet(Subnet originSubnet, Subnet targetSubnet) throws OpenStackClientException {
		String METHOD_NAME = "updateSubnet";
		if(targetSubnet == null || originSubnet == null) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.subnet.is.null"));
		}
		// The subnet id comes from the target subnet. The origin subnet is only used to build the
		// request body.
		String subnetId = targetSubnet.getId();
		if(!isValidString(subnetId)) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.id.is.null"));
		}
		logger.entering(CLASS_NAME, METHOD_NAME, subnetId);
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		// Both subnets are passed to the factory, so the request can be based on how the origin
		// and target differ.
		Request request = new UpdateSubnetRequestFactory(originSubnet, targetSubnet).createJSONRequest();
		Response updateSubnetRes = networkService.updateSubnet(subnetId, request);
		if(isAuthTokenExpired(updateSubnetRes)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			updateSubnetRes = networkService.updateSubnet(subnetId, request);
		}
		if(!updateSubnetRes.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, updateSubnetRes);
		}
		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void deleteNetwork(String networkId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "deleteNetwork", networkId);
		// Empty ids are rejected before any service call, so a delete is never sent without a
		// concrete network id.
		if(networkId == null || networkId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "deleteNetwork", MESSAGES.getString("log.severe.network.id.is.null"));
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		Response response = networkService.deleteNetwork(networkId);
		if(isAuthTokenExpired(response)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			response = networkService.deleteNetwork(networkId);
		}
		if(!response.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "deleteNetwork", response);
		}

		logger.exiting(CLASS_NAME, "deleteNetwork");
	}

	@Override
	public void deleteSubnet(String subnetId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "deleteSubnet", subnetId);
		// Same id guard as for network deletion, applied to subnets.
		if(subnetId == null || subnetId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "deleteSubnet", MESSAGES.getString("log.severe.subnet.is.null"));
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		Response response = networkService.deleteSubnet(subnetId);
		if(isAuthTokenExpired(response)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			response = networkService.deleteSubnet(subnetId);
		}
		if(!response.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "deleteSubnet", response);
		}

		logger.exiting(CLASS_NAME, "deleteSubnet");
	}

	@Override
	public void deletePort(String portId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "deletePort", portId);
		// Same id guard, applied to ports.
		if(portId == null || portId.isEmpty()) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, "deletePort", MESSAGES.getString("log.severe.port.is.null"));
		}
		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		Response response = networkService.deletePort(portId);
		if(isAuthTokenExpired(response)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			response = networkService.deletePort(portId);
		}
		if(!response.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "deletePort", response);
		}
		logger.exiting(CLASS_NAME, "deletePort");
	}

	@Override
	public Subnets getSubnets(String networkId) throws OpenStackClientException, ConnectionFailureException {
		String METHOD_NAME = "getSubnets";

		logger.entering(CLASS_NAME, METHOD_NAME, networkId);

		// Null and empty ids are rejected before the cache is consulted. The cache is never
		// queried with an unusable key.
		if(!isValidString(networkId)) {
			OpenStackClientUtils.processIllegalArgumentException(CLASS_NAME, METHOD_NAME, MESSAGES.getString("log.severe.network.id.is.null"));
		}

		Subnets cachedSubnets = clientCache.getCachedSubnetsForNetwork(networkId);
		// Any non-null cached value is returned, even an empty one. This differs from the port
		// lookups, which treat an empty list as a miss.
		if(cachedSubnets != null) {
			return cachedSubnets;
		}

		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		Response subnetsRes = networkService.getSubnetsByNetworkId(networkId);
		if(isAuthTokenExpired(subnetsRes)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			subnetsRes = networkService.getSubnetsByNetworkId(networkId);
		}
		if(!subnetsRes.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, METHOD_NAME, subnetsRes);
		}
		SubnetsParser subnetsParser = new SubnetsParser(subnetsRes);
		Subnets subnets = subnetsParser.parse();

		return subnets;
	}

	@Override
	public Subnet getSubnet(String subnetId) throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getSubnet");
		Response subnetResponse = null;

		// No id check is done here, unlike in `getSubnets`. A null or empty id goes straight to
		// the cache and then to the service.
		Subnet cachedSubnet = clientCache.getCachedSubnet(subnetId);
		if(cachedSubnet != null) {
			logger.exiting(CLASS_NAME, "getSubnet", "Returning subnet from the cache: " + cachedSubnet);
			return cachedSubnet;
		}

		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackNetworkServiceByHttp networkService = services.getNetworkService(access);
		subnetResponse = networkService.getSubnet(subnetId);
		if(isAuthTokenExpired(subnetResponse)) {
			access = accessManager.refreshAccess(access);
			networkService.updateAccesInfo(access);
			subnetResponse = networkService.getSubnet(subnetId);
		}
		if(!subnetResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getSubnet", subnetResponse);
		}
		Subnet subnet = (new SubnetParser(subnetResponse)).parse();
		// The raw response is attached to the parsed subnet so callers can reach the HTTP details.
		// Cached subnets returned above do not get this step.
		subnet.setResponse(subnetResponse);
		logger.exiting(CLASS_NAME, "getSubnet", subnet.getId());
		return subnet;
	}

	/**
	 * True for any non-null, non-empty string, including one made only of whitespace.
	 */
	private boolean isValidString(String inputStr) {
		if(inputStr == null || inputStr.isEmpty())
			return false;
		return true;
	}

	@Override
	public AvailabilityZones getAvailabilityZones() throws OpenStackClientException, ConnectionFailureException {
		logger.entering(CLASS_NAME, "getAvailabilityZones");

		Access access = accessManager.getCurrentUserCurrentOrDefaultTenantScopedAccess();
		OpenStackComputeServiceByHttp computeService = services.getComputeService(access);
		Response availabilityZonesResponse = computeService.getAvailabilityZones();
		if(isAuthTokenExpired(availabilityZonesResponse)) {
			access = accessManager.refreshAccess(access);
			computeService.updateAccesInfo(access);
			availabilityZonesResponse = computeService.getAvailabilityZones();
		}
		if(!availabilityZonesResponse.isSuccessful()) {
			OpenStackClientUtils.processServiceRequestException(CLASS_NAME, "getAvailabilityZones", availabilityZonesResponse);
		}
		AvailabilityZones availabilityZones = new AvailabilityZonesParser(availabilityZonesResponse).parse();
		// The raw response is attached to the result so callers can inspect the HTTP details
		// alongside the parsed zones.
		availabilityZones.setResponse(availabilityZonesResponse);
		logger.exiting(CLASS_NAME, "getAvailabilityZones", availabilityZones);

		return availabilityZones;
	}
}
