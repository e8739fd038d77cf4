package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * <p>
 * Represents a client of the OpenStack Neutron Networking API service which is
 * accessed over HTTP.
 * </p>
 */
public class OpenStackNetworkServiceByHttp extends OpenStackServiceByHttp {

	private static Logger	logger	= Log.getInstance();

	/**
	 * <p>
	 * Creates a new service instance for performing default operations for the
	 * associated tenant.
	 * </p>
	 * 
	 * @param connection
	 *            The HTTP connection required for accessing the remote service.
	 *            This is an active connection ready for use.
	 * @param baseUri
	 *            What is the base path for OpenStack services. The version value
	 *            will be right appended to this.
	 * @param version
	 *            The version that should be used by this service.
	 * @param access
	 *            An instance of an access to the remote service and with the
	 *            appropriate permissions and configurations associated with it. This
	 *            can not be null.
	 */
	public OpenStackNetworkServiceByHttp(HttpConnection connection, String baseUri, String version, Access access) {
		// The version is passed on, so every path below is relative to the versioned root.
		super(connection, baseUri, version, access);

		Assertions.assertNotNull(Access.class, "access", access);
		// tenantId comes from the token and is null here when the token carries no tenant.
		logger.fine("Created OpenStack Neutron Service connection to " + getBaseURI() + " for tenant ID " + tenantId
				+ " [" + connection.toString() + "]");
	}

	/**
	 * <p>
	 * Provides a list of all networks that are exposed for the user/token
	 * associated with this service.
	 * </p>
	 * 
	 * @return A response representing the network list that is exposed for the
	 *         associated user and token.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response getNetworks() throws ConnectionFailureException {
		// The listing is scoped by the token alone; no tenant segment is added, unlike
		// performAdminGetRequest.
		return validateResponse(get("/networks"));
	}

	/**
	 * <p>
	 * Provides a network details for the specified netwrok id, the user/token
	 * associated with this service.
	 * </p>
	 * 
	 * @param networkId
	 *            The network uuid.
	 * @return A response represeinting the detail of the network specified by
	 *         the networkId.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response getNetwork(String networkId) throws ConnectionFailureException {
		return validateResponse(get("/networks/" + networkId));
	}

	/**
	 * The parameter hides the inherited tenantId field, so the filter uses the argument rather
	 * than the token's tenant.
	 */
	public Response getNetworksByTenantId(String tenantId) throws ConnectionFailureException {
		return validateResponse(get("/networks?tenant_id=" + tenantId));
	}

	public Response getNetworksByTenantId(String tenantId, boolean shared) throws ConnectionFailureException {
		// Boolean.toString gives "true" or "false". For example, ("t1", false) requests
		// /networks?tenant_id=t1&shared=false.
		return validateResponse(get("/networks?tenant_id=" + tenantId + "&" + "shared=" + Boolean.toString(shared)));
	}

	public Response getSharedNetworks() throws ConnectionFailureException {
		// Lists the networks marked shared, whichever tenant owns them.
		return validateResponse(get("/networks?shared=" + Boolean.TRUE.toString()));
	}

	/**
	 * <p>
	 * Creates a new network represented by the request.
	 * </p>
	 * 
	 * @param request
	 *            The network create request.
	 * @return A response represeinting the detail of the network just created.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response createNetwork(Request request) throws ConnectionFailureException {
		return validateResponse(post("/networks", request));
	}

	/**
	 * <p>
	 * Updates the network specified by the network id.
	 * </p>
	 * 
	 * @param networkId
	 *            The network uuid.
	 * @param request
	 *            The network update request.
	 * @return A response represeinting the detail of the updated network.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response updateNetwork(String networkId, Request request) throws ConnectionFailureException {
		// Neutron updates use PUT, with only the changed attributes in the request body.
		return validateResponse(put("/networks/" + networkId, request));
	}

	/**
	 * <p>
	 * Deletes the network specified by the network id.
	 * </p>
	 * 
	 * @param networkId
	 *            The network uuid.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response deleteNetwork(String networkId) throws ConnectionFailureException {
		return validateResponse(delete("/networks/" + networkId));
	}

	/**
	 * <p>
	 * Provides a list of all subnets that are exposed for the user/token associated
	 * with this service.
	 * </p>
	 * 
	 * @return A response representing the subnet list that is exposed for the
	 *         associated user and token.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response getSubnets() throws ConnectionFailureException {
		return validateResponse(get("/subnets"));
	}

	/**
	 * <p>
	 * Provides subnet details for the specified subenet id, the token associated
	 * with this service.
	 * </p>
	 * 
	 * @param subnetId
	 *            The subnet uuid.
	 * @return A response represeinting the detail of the subnet specified by the
	 *         subnetId.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response getSubnet(String subnetId) throws ConnectionFailureException {
		return validateResponse(get("/subnets/" + subnetId));
	}

	/**
	 * <p>
	 * Creates a new subnet represented by the request.
	 * </p>
	 * 
	 * @param request
	 *            The subnet create request.
	 * @return A response represeinting the detail of the subnet just created.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response createSubnet(Request request) throws ConnectionFailureException {
		return validateResponse(post("/subnets", request));
	}

	/**
	 * <p>
	 * Updates the subnet specified by the subnet id.
	 * </p>
	 * 
	 * @param subnetId
	 *            The subnet uuid.
	 * @param request
	 *            The subnet update request.
	 * @return A response represeinting the detail of the updated subnet.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response updateSubnet(String subnetId, Request request) throws ConnectionFailureException {
		return validateResponse(put("/subnets/" + subnetId, request));
	}

	/**
	 * <p>
	 * Deletes the subnet specified by the subnet id.
	 * </p>
	 * 
	 * @param subnetId
	 *            The subnet uuid.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response deleteSubnet(String subnetId) throws ConnectionFailureException {
		return validateResponse(delete("/subnets/" + subnetId));
	}

	/**
	 * <p>
	 * Provides a list of all ports that are exposed for the user/token associated
	 * with this service.
	 * </p>
	 * 
	 * @return A response representing the port list that is exposed for the
	 *         associated user and token.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response getPorts() throws ConnectionFailureException {
		return validateResponse(get("/ports"));
	}

	/**
	 * <p>
	 * Provides port details for the specified port id, the token associated with
	 * this service.
	 * </p>
	 * 
	 * @param portId
	 *            The port uuid.
	 * @return A response represeinting the detail of the port specified by the
	 *         portId.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response getPort(String portId) throws ConnectionFailureException {
		return validateResponse(get("/ports/" + portId));
	}

	/**
	 * <p>
	 * Creates a new port represented by the request.
	 * </p>
	 * 
	 * @param request
	 *            The port create request.
	 * @return A response represeinting the detail of the port just created.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response createPort(Request request) throws ConnectionFailureException {
		return validateResponse(post("/ports", request));
	}

	/**
	 * <p>
	 * Updates the port specified by the portId.
	 * </p>
	 * 
	 * @param portId
	 *            The port uuid.
	 * @param request
	 *            The port update request.
	 * @return A response represeinting the detail of the updated port.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response updatePort(String portId, Request request) throws ConnectionFailureException {
		return validateResponse(put("/ports/" + portId, request));
	}

	/**
	 * <p>
	 * Deletes the port specified by the port id.
	 * </p>
	 * 
	 * @param portId
	 *            The port uuid.
	 * @exception ConnectionFailureException
	 *                thrown if there was an issue with the HTTP connection itself.
	 */
	public Response deletePort(String portId) throws ConnectionFailureException {
		return validateResponse(delete("/ports/" + portId));
	}

	public Response getPortsByDeviceId(String deviceId) throws ConnectionFailureException {
		return validateResponse(get("/ports?device_id=" + deviceId));
	}

	public Response getSubnetsByNetworkId(String networkId) throws ConnectionFailureException {
		// With a single entry, the query holds exactly one pair plus the trailing '&' added by
		// getResourceWithFilter.
		Map<String, String> filterMap = new HashMap<String, String>();
		filterMap.put("network_id", networkId);

		return getResourceWithFilter("/subnets", filterMap);
	}

	/*
	 * Appends the filter map entries to the resource URI as query parameters.
	 */
	public Response getResourceWithFilter(String resourceURI, Map<String, String> filterMap)
			throws ConnectionFailureException {
		StringBuilder filterStr = new StringBuilder("");
		// HashMap iteration order is unspecified, so with several filters the parameter order in
		// the URI may differ between calls.
		for (String key : filterMap.keySet()) {
			String value = filterMap.get(key);
			// Keys work with or without a trailing "=". Both "network_id" and "network_id="
			// produce network_id=<value>.
			if (!key.endsWith("="))
				key = key + "=";

			// A null value is appended as the text null. Every pair ends with '&', so the query
			// keeps a trailing '&', and an empty map yields "<resource>?".
			filterStr.append(key).append(value).append('&');
		}

		// For example, "/subnets" with {network_id: n1} requests /subnets?network_id=n1&.
		return validateResponse(get(resourceURI + "?" + filterStr.toString()));
	}

	public Response getPortsByNetworkId(String networkId) throws ConnectionFailureException {
		Map<String, String> filterMap = new HashMap<String, String>();
		filterMap.put("network_id", networkId);
		// Builds the same query shape as getSubnetsByNetworkId, but against /ports.
		return getResourceWithFilter("/ports", filterMap);
	}

	public Response getVersion() throws ConnectionFailureException {
		// Requests "/" under the versioned base URI.
		return validateResponse(get("/"));
	}

}
