/*
 * Serves read-only JSON endpoints under /targets for deployment targets and, per target, its
 * virtual servers, networks and storages, plus candidate targets for migrating virtual servers.
 * The constructor resolves the service objects once per instance from the inherited cfs and
 * context. Each handler follows the same path: read the caller's locale, call a service, wrap the
 * returned list in a resource object stamped with the request URI, and answer 200 with that locale
 * as content language. Only getTargets and getVirtualServers check for an admin user, while the
 * networks, storages and migration handlers answer with localized plain-text errors when the
 * service finds nothing.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.CloudStoragesResource;
import com.ibm.cfs.api.resources.DeploymentTargetsResource;
import com.ibm.cfs.api.resources.TargetNetworksResource;
import com.ibm.cfs.api.resources.VirtualServersResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentTargetServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.app.services.exceptions.NetworkException;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.util.DeploymentTargetRequest;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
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

@Path("/targets")
public class TargetsWebService extends WebService {
	/**
	 * Service used by the networks, storages and migration handlers; set once in the constructor.
	 */
	private DeploymentServices deploymentServices;
	/**
	 * Service used by the target-listing and virtual-server handlers; set once in the constructor.
	 */
	private DeploymentTargetServices deploymentTargetServices;
	/**
	 * Injected by JAX-RS per request and passed to Trace.in for tracing.
	 */
	@Context private Request request;

	/**
	 * Any of the three checked service exceptions thrown while resolving services aborts
	 * construction, so no handler runs for that request.
	 */
	public TargetsWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext) throws DeploymentException, NetworkException, DeploymentTargetException{
		super(uriInfo, headers, securityContext);
		deploymentServices = cfs.getDeploymentServices(context);
		deploymentTargetServices = cfs.getDeploymentTargetServices(context);
		cfs.getNetworkServices(context);
	}

	/**
	 * Lists deployment targets for admins, filtered by the optional query parameters and paged and
	 * sorted by start, count, sortBy and order.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getTargets(	@QueryParam("cloudGroupId") String cloudGroupIdFilter,
			@QueryParam("architecture") String architectureFilter,
			@QueryParam("targetType") String targetTypeFilter,
			@DefaultValue("0") @QueryParam("start") int start,
			@DefaultValue("0") @QueryParam("count") int count,
			@QueryParam("hypervisor") String hypervisorFilter,
			@DefaultValue("ID") @QueryParam("sortBy") String sortBy,
			@DefaultValue("desc") @QueryParam("order") String order,
			@QueryParam("parentCloudId") String parentTargetId,
			@QueryParam("vsId") String vsId,
			@QueryParam("targetId") String targetIdFilter,
			@DefaultValue("true") @QueryParam("includeUndeployable") boolean includeUndeployable) throws DeploymentTargetException{
		Locale locale = context.getLocale();
		//Only ADMIN can get the deployment targets
		if(!context.getUser().isAdmin()){
			// Non-admin callers get 401 before any parameter is parsed.
			throw new WebServicesException(Response.Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		// The error message is given start, count and Integer.MAX_VALUE as its arguments.
		if(!Pagination.isValid(start, count)){
			throw new BadRequestException(locale, "parameter.positive", start, count, Integer.MAX_VALUE);
		}
		DeploymentTarget.SortAttribute sortByAttribute = null;
		Pagination.Order orderDirection = null;
		try{
			// sortBy is upper-cased before the enum lookup, so "id" and the default "ID" both
			// resolve to the ID constant; a name with no matching constant makes valueOf throw,
			// and that becomes a 400.
			sortByAttribute = DeploymentTarget.SortAttribute.valueOf(sortBy.toUpperCase());
		}catch(Exception e){
			throw new BadRequestException(locale,"sortBy.does.not.exist",sortBy);
		}
		try{
			// The default "desc" upper-cases to DESC; any value with no Order constant becomes a
			// 400 whose message names both sortBy and order.
			orderDirection = Pagination.Order.valueOf(order.toUpperCase());
		}catch(Exception e){
			throw new BadRequestException(locale, "invalid.sort.criteria", sortBy, order);
		}
		// The paging window, direction and sort key are bundled here and passed into the filter
		// request below.
		Pagination pagination = new Pagination(start, count, orderDirection, sortByAttribute);
		//Build filter
		DeploymentTargetRequest request = DeploymentTargetRequest.getBuilder()
				.buildArchitectureFilter(architectureFilter)
				.buildCloudGroupIdFilter(cloudGroupIdFilter)
				.buildHypervisor(hypervisorFilter)
				.buildIncludeUndeployable(includeUndeployable)
				.buildPagination(pagination)
				.buildParentTargetId(parentTargetId)
				.buildTargetIdFilter(targetIdFilter)
				.buildTargetTypeFilter(targetTypeFilter)
				.buildVsId(vsId)
				.buildGetTargetsRequest();
		// Null filters from absent query parameters go to the service as they are; a
		// DeploymentTargetException from it propagates out of the handler.
		List<DeploymentTarget> targets = deploymentTargetServices.getDeploymentTargets(request);
		DeploymentTargetsResource targetsResource = new DeploymentTargetsResource(targets);
		targetsResource.setUri(getRequestURI());
		// The list goes out as a 200 even when it is empty.
		Response response = Response.ok().entity(targetsResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Lists the virtual servers of one target; like getTargets, it is limited to admin users.
	 */
	@GET
	@Path("{TargetId}/virtualServers")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVirtualServers(@PathParam("TargetId") String targetId) throws DeploymentTargetException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		//Only ADMIN can get the VMs of deployment target
		if(!context.getUser().isAdmin()){
			throw new WebServicesException(Response.Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		// The path value is passed as it is; a DeploymentTargetException from the lookup
		// propagates out of the handler.
		List<VirtualServer> virtualServers = deploymentTargetServices.getVSOfDeploymentTarget(targetId);
		VirtualServersResource virtualServersRes = new VirtualServersResource(virtualServers);
		virtualServersRes.setUri(getRequestURI());

		Response response = Response.ok().entity(virtualServersRes).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Lists a target's networks; a null list from the service means the lookup failed, while an
	 * empty list still gives a 200 with no entries.
	 */
	@GET
	@Path("{TargetId}/networks")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getNetworks(@PathParam("TargetId") String TargetId)
	{
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		List<TargetNetwork> networks = deploymentServices.getNetworks(TargetId);
		if (networks == null)
		{
			// The message is filled with the target id and the product short name.
			String msg = Messages.getInstance().getString(locale, "error.getting.target.network", new Object[] {TargetId,
					ProductInfo.getInstance().getShortname() });
			// The response type is set to text/plain, so this error body is a bare message rather
			// than JSON.
			return Response.status(Response.Status.NOT_FOUND).language(locale).entity(msg).type(MediaType.TEXT_PLAIN_TYPE).build();
		}
		else
		{
			TargetNetworksResource networksResource = new TargetNetworksResource(networks);
			networksResource.setUri(getRequestURI());
			Response response = Response.ok().entity(networksResource).language(locale).build();
			Trace.out(response);
			return response;
		}
	}

	/**
	 * Same flow as getNetworks, but for storage; a DeploymentException from the service
	 * propagates.
	 */
	@GET
	@Path("{TargetId}/storages")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getStorages(@PathParam("TargetId") String TargetId) throws DeploymentException
	{
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		List<CloudStorage> cloudStorages = deploymentServices.getStorages(TargetId);
		if (cloudStorages == null)
		{
			String msg = Messages.getInstance().getString(locale, "error.no.target.storage.found", new Object[] { TargetId,
					ProductInfo.getInstance().getShortname() });
			// Plain-text 404 carrying the localized "no storage found" message.
			return Response.status(Response.Status.NOT_FOUND).language(locale).entity(msg).type(MediaType.TEXT_PLAIN_TYPE).build();
		}
		else
		{
			CloudStoragesResource storagesResource = new CloudStoragesResource(cloudStorages);
			storagesResource.setUri(getRequestURI());
			Response response = Response.ok().entity(storagesResource).language(locale).build();
			Trace.out(response);
			return response;
		}
	}

	/**
	 * Finds targets to which the listed virtual servers could be moved; the virtualServers query
	 * value is handed over unparsed, or as null when absent.
	 */
	@GET
	@Path("/migration")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getMigrationTargets(@QueryParam("virtualServers") String vsIds) throws DeploymentException
	{
		List<DeploymentTarget> targets = deploymentServices.getMigrationTargets(vsIds);
		// An empty result is reported as a 400 with a localized plain-text message, not as an
		// empty 200 list.
		if(targets.isEmpty()) {
			// No local locale is declared in this method, so this and the lines below use the
			// locale field inherited from WebService.
			String msg = Messages.getInstance().getString(locale, "error.no.migration.targets.found");
			return Response.status(Response.Status.BAD_REQUEST).language(locale).entity(msg).type(MediaType.TEXT_PLAIN_TYPE).build();
		} else {
			DeploymentTargetsResource resource = new DeploymentTargetsResource(targets);
			resource.setUri(getRequestURI());
			// Unlike the other handlers here, this resource is also given the locale directly.
			resource.setLocale(locale);
			Response response = Response.ok().entity(resource).language(locale).build();
			Trace.out(response);
			return response;
		}
	}
}
