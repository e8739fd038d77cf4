/*
 * Exposes network configurations and their IP address pools under /networkConfigurations as JSON:
 * list, create, read, update and delete of configurations, then list, add, read, update and delete
 * of addresses beneath {id}/ipAddresses. Each handler traces entry, delegates to the
 * NetworkConfigurationServices held by this instance or to a NetworkConfigurationWebServiceUtils
 * made per call, wraps results in resource objects stamped with the request URI, and traces the
 * response. Create and update first resolve any referenced cloud group through findCloudGroup,
 * replacing the client's copy with one built from the registered group. Each address create,
 * update and delete, once its helper call returns, re-reads the configuration and sends a
 * NETWORK_CONFIGURATION_UPDATE event to the service's listener.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.IPAddressResource;
import com.ibm.cfs.api.resources.IPAddressesResource;
import com.ibm.cfs.api.resources.NetworkConfigurationResource;
import com.ibm.cfs.api.resources.NetworkConfigurationsResource;
import com.ibm.cfs.api.utils.IPAddressResourceUtils;
import com.ibm.cfs.api.utils.NetworkConfigurationWebServiceUtils;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.NetworkConfigurationServices;
import com.ibm.cfs.app.services.exceptions.ConfigurationServicesException;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.events.NetworkConfigurationEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/networkConfigurations")
public class NetworkConfigurationsWebService extends WebService {
	
	/**
	 * Only used as the upper bound reported in the pagination error message.
	 */
	private static final int MAXIMUM_VALUE = Integer.MAX_VALUE;

	/**
	 * Built by a field initializer after super(...) returns; the same instance is handed to every
	 * NetworkConfigurationWebServiceUtils, so helpers and handlers share it.
	 */
	private NetworkConfigurationServices networkConfigurationServices = cfs.getConfigurationServices(context);

	@Context
	private Request request;

	public NetworkConfigurationsWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext) {
		super(uriInfo, headers, securityContext);
		new IPAddressResourceUtils(context);
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getNetworkConfigurations(@DefaultValue("*") @QueryParam("cloudGroupId") String cloudGroupId) {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		List<NetworkConfiguration> pools = null;
		// "*" is the default when cloudGroupId is absent and selects every configuration; any
		// other value, including an empty string, is passed on as a group id.
		if("*".equals(cloudGroupId)){
			pools = networkConfigurationServices.getNetworkConfigurations();
		}else{
			pools = networkConfigurationServices.getNetworkConfigurations(cloudGroupId);			
		}
		NetworkConfigurationsResource networkConfigurationsResource = new NetworkConfigurationsResource(pools);
		networkConfigurationsResource.setUri(getRequestURI());
		networkConfigurationsResource.setLocale(locale);
		Response response = Response.ok().entity(networkConfigurationsResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createNetworkConfiguration(NetworkConfigurationResource networkConfigurationResource) throws ConfigurationServicesException {
		Trace.in(context, request, uriInfo, networkConfigurationResource);
		Locale locale = context.getLocale();

		// Guard: If the configuration specifies a connected cloud group then make sure that the cloud group specified actually exists
        NetworkConfiguration networkConfiguration = networkConfigurationResource.getBaseObject();
        // Runs only when cloud info is present and its id is not empty; a null id still enters,
        // and findCloudGroup then finds no match and throws ResourceNotFoundException.
        if ((networkConfiguration.getCloudInfoResource() != null) && !"".equals(networkConfiguration.getCloudInfoResource().getId())) {
        	CloudGroup cloudGroup = findCloudGroup(networkConfiguration.getCloudInfoResource().getId());
            // Swaps the client-supplied object for a fresh one built from the registered group's
            // id, cloud type and version, so other fields sent in the body are not carried over.
            networkConfiguration.setCloudInfoResource(new CloudGroup(cloudGroup.getId(), cloudGroup.getCloudType(), cloudGroup.getVersion()));
		}
		List<IPAddress> ipAddresses = new ArrayList<IPAddress>();
		IPAddress ipAddress;
		// Unwraps each address resource into its base object; an empty list in the body gives
		// addNetworkConfiguration an empty list.
		for (IPAddressResource ip : networkConfigurationResource.getIpAddresses()) {
			ipAddress = ip.getBaseObject();
			ipAddresses.add(ipAddress);
		}
		String newId = networkConfigurationServices.addNetworkConfiguration(networkConfigurationResource.getBaseObject(), ipAddresses);
		// Re-reads by the returned id so the response shows the stored configuration rather than
		// the request body.
		NetworkConfiguration newConfig = networkConfigurationServices.getNetworkConfigurationByID(newId);
		NetworkConfigurationResource resource = new NetworkConfigurationResource(newConfig);
		resource.setUri(getRequestURI() + "/" + newId);
		// Location and the entity's uri are both the request URI plus "/" plus the new id, e.g. a
		// new id of 7 gives .../networkConfigurations/7.
		Response response = Response.created(URI.create(getRequestURI() + "/" + newId)).entity(resource).language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path("{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getNetworkConfiguration(@PathParam("id") String id) {
		Trace.in(context, request, uriInfo);
		NetworkConfigurationWebServiceUtils utils = new NetworkConfigurationWebServiceUtils(context, networkConfigurationServices);
		NetworkConfiguration networkConfiguration = utils.findNetworkConfiguration(id);
		NetworkConfigurationResource networkConfigurationResource = new NetworkConfigurationResource(networkConfiguration);
		networkConfigurationResource.setUri(getRequestURI());
		Response response = Response.ok().language(context.getLocale()).entity(networkConfigurationResource).build();
		Trace.out(response);
		return response;
	}

	@PUT
	@Path("{id}")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateNetworkConfiguration(@PathParam("id") String id, NetworkConfigurationResource resource) throws ConfigurationServicesException {
		Trace.in(context, request, uriInfo, resource);

		// Guard: If the configuration specifies a connected cloud group then make sure that the cloud group specified actually exists
        NetworkConfiguration networkConfiguration = resource.getBaseObject();
        if ((networkConfiguration.getCloudInfoResource() != null) && !"".equals(networkConfiguration.getCloudInfoResource().getId())) {
        	CloudGroup cloudGroup = findCloudGroup(networkConfiguration.getCloudInfoResource().getId());
            networkConfiguration.setCloudInfoResource(new CloudGroup(cloudGroup.getId(), cloudGroup.getCloudType(), cloudGroup.getVersion()));
		}

		// The path id overrides any id in the body, so the update targets the configuration named
		// in the URL.
		networkConfiguration.setId(id);
		try {
			networkConfigurationServices.updateNetworkConfiguration(networkConfiguration);
		} catch (ConfigurationServicesException e) {
			// Re-raised as BadRequestException under the update-failed message key, keeping the
			// service's explanation and response.
			throw new BadRequestException(context.getLocale(), "exception.networkconfiguration.update.failed", e.getExplanation(), e.getResponse());
		}
		// Success carries no entity, only the content language.
		Response response = Response.ok().language(context.getLocale()).build();
		Trace.out(response);
		return response;
	}

	@DELETE
	@Path("{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteNetworkConfiguration(@PathParam("id") String id) throws ConfigurationServicesException {
		Trace.in(context, request, uriInfo);
		networkConfigurationServices.deleteNetworkConfiguration(id);
		// The explicit type overrides the JSON @Produces, so the body is the localized "success"
		// message as text/plain.
		Response response = Response.ok().type(MediaType.TEXT_PLAIN).entity(MESSAGES.getString(locale, "success")).language(locale).build();
		Trace.out(response);
		return response;
	}

	//Start of IP Address API calls	
	@GET
	@Path("{id}/ipAddresses")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIpAddresses(@PathParam("id") String id, @DefaultValue("false") @QueryParam("unused") boolean unused, @DefaultValue("0") @QueryParam("start") int start, @DefaultValue("0") @QueryParam("count") int count, @DefaultValue("*") @QueryParam("ipAddress") String ipAddress, @DefaultValue("*") @QueryParam("isUsed") String isUsed, @DefaultValue("*") @QueryParam("isBlocked") String isBlocked) {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		NetworkConfigurationWebServiceUtils utils = new NetworkConfigurationWebServiceUtils(context, networkConfigurationServices);
		IPAddressesResource ipsResource = null;

		// Both start and count are checked before any lookup; failure passes start, count and
		// MAXIMUM_VALUE to the message.
		if (!Pagination.isValid(start, count)) {
			throw new BadRequestException(locale, "parameter.positive", start, count, MAXIMUM_VALUE);
		}

		// With every paging and filter parameter at its default, the unpaged helper call applies
		// only the unused flag; e.g. ?unused=true alone lands here.
		if (start == 0 && count == 0 && ipAddress.equals("*") && isUsed.equals("*") && isBlocked.equals("*")) {
			ipsResource = utils.getIpAddresses(id, unused);
		} else {
			// The unused flag applies only when no isUsed filter is given
			if (unused == true && isUsed.equals("*")){
				// For example ?unused=true&count=10 becomes an IS_USED filter of "false", while
				// ?unused=true&isUsed=true keeps "true".
				isUsed = "false";
			}
			// Filters are added with their raw values, "*" included, so Pagination receives all
			// three on every paged call.
			Pagination pagination = new Pagination(start, count);
			pagination.addFilter(NetworkConfiguration.Attribute.IP_ADDRESS, ipAddress);
			pagination.addFilter(NetworkConfiguration.Attribute.IS_USED, isUsed);
			pagination.addFilter(NetworkConfiguration.Attribute.IS_BLOCKED, isBlocked);
			ipsResource = utils.getIpAddresses(id, pagination);
			// The total is read only after the paged query has run through getIpAddresses.
			ipsResource.setTotal(pagination.getTotal());
		}

		// The URI is only set for results of at most 512 addresses
		if (ipsResource.getResources().size() <= 512) {
			ipsResource.setUri(getRequestURI());
		}

		Response response = Response.ok().entity(ipsResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	@POST
	@Path("{id}/ipAddresses")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createIPAddress(@PathParam("id") String id, IPAddressesResource ips) {
		Trace.in(context, request, uriInfo, ips);
		NetworkConfigurationWebServiceUtils utils = new NetworkConfigurationWebServiceUtils(context, networkConfigurationServices);
		// The helper's returned collection replaces the request body, and only its entries are
		// echoed back.
		ips = utils.createIpAddresses(id, ips);
		IPAddressesResource ipsResource = new IPAddressesResource();
		ipsResource.setUri(getRequestURI());
		IPAddress ip;
		IPAddressResource resource;
		for (IPAddressResource ipr : ips.getResources()) {
			ip = ipr.getBaseObject();
			resource = new IPAddressResource(ip);
			// Each address gets its own URI under the collection, e.g. .../ipAddresses/10.0.0.5.
			resource.setUri(URI.create(getRequestURI() + "/" + ip.getAddress()).toString());
			ipsResource.add(resource);
		}
		// Location is the collection URI rather than a single address, since one POST may add
		// several.
		Response response = Response.created(URI.create(ipsResource.getUri())).entity(ipsResource).language(locale).build();
		// The event is sent after the response is built but before it is returned, carrying the
		// configuration as re-read after the change.
		NetworkConfigurationEvent event = new NetworkConfigurationEvent(networkConfigurationServices.getNetworkConfigurationByID(id), NetworkConfigurationEvent.Action.NETWORK_CONFIGURATION_UPDATE, context);
		networkConfigurationServices.notifyEventListener(event);
		Trace.out(response);
		return response;
	}

	@GET
	@Path("{id}/ipAddresses/{ip}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAddressByIP(@PathParam("id") String id, @PathParam("ip") String ip) {
		Trace.in(context, request, uriInfo);
		NetworkConfigurationWebServiceUtils utils = new NetworkConfigurationWebServiceUtils(context, networkConfigurationServices);
		// The helper builds the resource; only its uri is added here.
		IPAddressResource ipResource = utils.getAddressByIP(id, ip);
		ipResource.setUri(getRequestURI());
		Response response = Response.ok().entity(ipResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	@PUT
	@Path("{id}/ipAddresses/{ip}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateIPAddress(@PathParam("id") String id, @PathParam("ip") String ip, IPAddressResource ipr) throws ConfigurationServicesException {
		Trace.in(context, request, uriInfo, ipr);
		NetworkConfigurationWebServiceUtils utils = new NetworkConfigurationWebServiceUtils(context, networkConfigurationServices);

		Response response = null;
		// A single address in the path is written into the body before the update, so the path
		// wins over any address in the body.
		if(IPAddressResourceUtils.isSingleIPAddress(ip)) {
			ipr.getBaseObject().setAddress(ip);
			response = utils.updateIPAddress(id, ip, ipr);
			NetworkConfigurationEvent event = new NetworkConfigurationEvent(networkConfigurationServices.getNetworkConfigurationByID(id), NetworkConfigurationEvent.Action.NETWORK_CONFIGURATION_UPDATE, context);
			networkConfigurationServices.notifyEventListener(event);
			Trace.out(response);

            return response;
		} else {
			// Any other form of path value goes to prepareIPAddressForUpdating, which turns it and
			// the body into a collection for a bulk update.
			IPAddressesResource ipesr = utils.prepareIPAddressForUpdating(id, ip, ipr, locale);
			response = utils.updateIPAddresses(id, ipesr);
			NetworkConfigurationEvent event = new NetworkConfigurationEvent(networkConfigurationServices.getNetworkConfigurationByID(id), NetworkConfigurationEvent.Action.NETWORK_CONFIGURATION_UPDATE, context);
			networkConfigurationServices.notifyEventListener(event);
			Trace.out(response);

			return response;
		}
	}

	@DELETE
	@Path("{id}/ipAddresses/{ip}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteIPAddress(@PathParam("id") String id, @PathParam("ip") String ip) {
		Trace.in(context, request, uriInfo);
		NetworkConfigurationWebServiceUtils utils = new NetworkConfigurationWebServiceUtils(context, networkConfigurationServices);
		// The helper builds the response; the event follows only if that call returns.
		Response response = utils.deleteIPAddress(id, ip);
		NetworkConfigurationEvent event = new NetworkConfigurationEvent(networkConfigurationServices.getNetworkConfigurationByID(id), NetworkConfigurationEvent.Action.NETWORK_CONFIGURATION_UPDATE, context);
		networkConfigurationServices.notifyEventListener(event);
		Trace.out(response);
		return response;
	}	

	private CloudGroup findCloudGroup(String id) {
		Locale locale = context.getLocale();

		CloudGroup cloudGroup = null;

		// Linear scan with no early exit, so if two groups share an id the last one wins.
		List<CloudGroup> cloudGroups = cfs.getCloudManager().getCloudGroups();
		for (CloudGroup cloudGroupTemp : cloudGroups) {
			if (cloudGroupTemp.getId().equals(id)) {
				cloudGroup = cloudGroupTemp;
			}
		}

		// No match, including a null id, ends in ResourceNotFoundException with the request
		// locale.
		if (cloudGroup == null) {
			throw new ResourceNotFoundException(id, locale);
		}

		return cloudGroup;
		
	}
	
}
