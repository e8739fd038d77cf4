/*
 * Serves JSON endpoints under /udrs for reading metering records, both as a filtered, paged and
 * sorted list and one by id. getAllUDRs turns its query parameters into a MetricInfo filter plus a
 * Pagination, calls the metering service, then reads the total count back from the same
 * Pagination. Checks run in a fixed order (object type, start time, end time, sortBy, order,
 * paging), so only the first bad parameter is reported, each as a 400. Metering exceptions from
 * the service are also turned into 400s, and getUDR answers 404 when no record has the given id.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.UDRResource;
import com.ibm.cfs.api.resources.UDRsResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.MeteringException;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricInfo.ObjectType;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.Pagination;

import java.util.Date;
import java.util.List;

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

@Path("/udrs")
public class UDRsWebService extends WebService {
	/**
	 * Used only as the upper bound shown in the paging error message.
	 */
	private final static int MAXIMUM_VALUE = Integer.MAX_VALUE;
	/**
	 * Set once in the constructor from the inherited cfs and context.
	 */
	private MeteringServices meteringService = null;
	@Context private Request request;

	public UDRsWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext) throws DeploymentException{
		super(uriInfo, headers, securityContext);
		meteringService = cfs.getMeteringService(context);
	}

	/**
	 * Filters default to "*", which is stored in the filter as it is; the page size defaults to
	 * 1000 records.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllUDRs(
			@DefaultValue("*") @QueryParam("userId") String userId,
			@DefaultValue("*") @QueryParam("globalObjectId") String globalObjectId,
			@DefaultValue("*") @QueryParam("cloudId") String cloudId,
			@DefaultValue("*") @QueryParam("cloudName") String cloudName,
			@DefaultValue("*") @QueryParam("objectType") String objectType,
			@DefaultValue("*") @QueryParam("objectId") String objectId,
			@DefaultValue("*") @QueryParam("projectId") String projectId,
			@DefaultValue("*") @QueryParam("architecture") String architecture,
			@DefaultValue("*") @QueryParam("hypervisor") String hypervisor,
			@QueryParam("startTime") String startTime,
			@QueryParam("endTime") String endTime,
			@DefaultValue("0") @QueryParam("start") int start,
			@DefaultValue("1000") @QueryParam("count") int count,
			@DefaultValue("startTime") @QueryParam("sortBy") String sortBy,
			@DefaultValue("desc") @QueryParam("order") String orderDirection)
	{
		Trace.in(context, request, uriInfo);
		// Acts as a query template: the fields set below are the criteria passed to getMetrics.
		MetricInfo metricInfo = new MetricInfo();

		// With the "*" default the user id is normally set; only an explicitly blank value such as
		// "userId=" leaves it unset.
		if(userId != null && !userId.trim().isEmpty()) {
			metricInfo.setUserId(userId);
		}
		metricInfo.setGlobalObjectId(globalObjectId);
		metricInfo.setCloudId(cloudId);
		metricInfo.setCloudName(cloudName);
		// "*" means no object-type filter; any other value must match an ObjectType's toString
		// exactly and case-sensitively, or the 400 lists every valid value.
		if(objectType != null && !objectType.equals("*")) {
			ObjectType objType = getObjectType(objectType);
			if(objType == null){
				throw new BadRequestException(locale,"invalid.metering.objectType", objectType, getObjectTypeValues());
			}
			metricInfo.setObjectType(objType);
		}
		metricInfo.setObjectId(objectId);
		// Project, architecture and hypervisor are passed as named MetricValue entries, keyed by
		// the Identifier name, rather than as MetricInfo fields.
		metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.PROJECT_ID.name(), projectId, null));
		metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.ARCHITECTURE.name(), architecture, null));
		metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.HYPERVISOR.name(), hypervisor, null));
		try
		{
			// Times are epoch milliseconds: "1000" becomes a Date one second after 1970-01-01 UTC,
			// a non-number such as "abc" gives a 400, and an absent or empty value sets no start
			// bound.
			if(startTime != null && !startTime.isEmpty()) {
				long startMillSeconds = Long.parseLong(startTime);
				metricInfo.setStartDateTime(new Date(startMillSeconds));
			}
		}
		catch(NumberFormatException e)
		{
			throw new BadRequestException(locale,"invalid.metering.starttime", startTime);
		}
		try
		{
			// Same parsing rule as startTime, applied to the upper bound.
			if(endTime != null && !endTime.isEmpty()) {
				long endMillSeconds = Long.parseLong(endTime);
				metricInfo.setEndDateTime(new Date(endMillSeconds));
			}
		}
		catch(NumberFormatException e)
		{
			throw new BadRequestException(locale,"invalid.metering.endtime", endTime);
		}
		MetricInfo.Attribute sortByAttribute = null;
		try
		{
			// The match is case-insensitive against Attribute.toString(). If nothing matches,
			// the request is rejected with a 400.
			for(MetricInfo.Attribute attr: MetricInfo.Attribute.values())
			{
				// There is no break, so if several attributes match case-insensitively, the last
				// one in declaration order wins.
				if(attr.toString().equalsIgnoreCase(sortBy))
				{
					sortByAttribute = attr;
				}
			}
			if(sortByAttribute == null)
			{
				throw new BadRequestException(locale,"sortBy.does.not.exist", sortBy);
			}
		}
		catch(IllegalArgumentException e)
		{
			throw new BadRequestException(locale,"sortBy.does.not.exist", sortBy);
		}
		Pagination.Order sortDirection = null;
		try
		{
			// Upper-cased as in the targets service; unlike there, the error message here names
			// only the order value.
			sortDirection = Pagination.Order.valueOf(orderDirection.toUpperCase());
		}
		catch(IllegalArgumentException e)
		{
			throw new BadRequestException(locale, "invalid.sort.criteria", orderDirection);
		}
		// Paging is checked only after sort parsing, so a bad sortBy is reported even when start
		// or count are also invalid.
		if(!Pagination.isValid(start, count)){
			throw new BadRequestException(locale, "parameter.positive", start, count, MAXIMUM_VALUE);
		}
		Pagination pagination = new Pagination(start, count, sortDirection, sortByAttribute);
		pagination.setEnabled(true);
		List<MetricInfo> metrics = null;
		try
		{
			// A metering failure is reported to the client as a 400 built from the exception.
			metrics = meteringService.getMetrics(metricInfo, pagination);
		}catch(MeteringException e){
			throw new BadRequestException(e);
		}
		UDRsResource resources = new UDRsResource(metrics);
		resources.setUri(getRequestURI());
		// The total is read from the pagination after the service call, so it reflects what
		// getMetrics left in that shared object.
		resources.setTotal(pagination.getTotal());
		resources.setLocale(locale);
		Response response = Response.ok().entity(resources).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Linear scan with a case-sensitive match; returns null rather than throwing, and the caller
	 * turns null into a 400.
	 */
	private ObjectType getObjectType(String name)
	{
		for(ObjectType obj: ObjectType.values()) {
			if(obj.toString().equals(name)) {
				return obj;
			}
		}
		return null;
	}

	private String getObjectTypeValues()
	{
		// The capacity is only an initial hint equal to the number of constants; the buffer grows
		// as names are appended.
		StringBuffer sb = new StringBuffer(ObjectType.values().length);
		for(ObjectType obj: ObjectType.values()) {
			sb.append(obj.toString());
			// Every name, including the last, is followed by "; ", so two types A and B give "A;
			// B; ".
			sb.append("; ");
		}
		return sb.toString();
	}

	/**
	 * Returns one metering record by id: a metering failure becomes 400 and a null result becomes
	 * 404.
	 */
	@GET
	@Path("{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUDR(@PathParam("id") String id)
	{
		Trace.in(context, request, uriInfo);
		MetricInfo info = null;
		try
		{
			info = meteringService.getMetric(id);
		}catch(MeteringException e){
			throw new BadRequestException(e);
		}
		if(info == null)
		{
			throw new ResourceNotFoundException(id, locale);
		}
		UDRResource resource = new UDRResource(info);
		resource.setUri(getRequestURI());
		resource.setLocale(locale);
		Response response = Response.ok().entity(resource).language(locale).build();
		Trace.out(response);
		return response;
	}
}
