/*
 * Serves read-only resource metrics under /stats: usage per user and/or cloud, and total and free
 * capacity overall or per cloud. Each endpoint chooses a StatsDataServices call based on which
 * optional query parameters are non-empty. It then wraps the returned metric list in a
 * MetricValuesResource with the request URI. Usage lookups for a user check that the user exists
 * first, and a null metric list ends in a not-found error.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.MetricValuesResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.StatsDataServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.app.services.exceptions.StatsException;
import com.ibm.cfs.core.resources.MetricValue;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/stats")
public class StatsDataWebService extends WebService {

    /**
     * These initializers run after the WebService constructor, so cfs and context are already set.
     */
    private StatsDataServices statsDataService = cfs.getStatsDataServices(context);
    private UserServices usersService = cfs.getUserServices(context);

    @Context
    private Request request;

    public StatsDataWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers,
            @Context SecurityContext securityContext) throws DeploymentException, DeploymentTargetException {
        super(uriInfo, headers, securityContext);
    }

    @GET
    @Path("/usage")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getUsageData(@QueryParam("user") final String userId, @QueryParam("cloudId") final String cloudId) throws StatsException {
        Trace.in(context, request, uriInfo);

        List<MetricValue> metrics = new ArrayList<MetricValue>();

        // Chooses among four queries: user and cloud, user only, cloud only, or all usage. An
        // empty string counts as absent.
        if (userId != null && !userId.equals("")) {
            //Get the target user
            if(usersService.getUser(userId) != null){
                if (cloudId != null && !cloudId.equals(""))
                    metrics = statsDataService.getResourcesUsageByUserIdByCloud(userId, cloudId);
                else
                    metrics = statsDataService.getResourcesUsageByUserId(userId);
            } else 
               metrics = null;
        } else if (cloudId != null && !cloudId.equals(""))
            metrics = statsDataService.getResourcesUsageByCloud(cloudId);
        else
            metrics = statsDataService.getResourcesUsage();

        // A null list, whether from an unknown user or from a service call, raises a not-found
        // error carrying userId, which is null when only cloudId was given.
        if (metrics == null)
            throw new ResourceNotFoundException(userId, locale);
        
        MetricValuesResource resource = new MetricValuesResource(metrics);
        resource.setUri(getRequestURI());
        Response response = Response.ok().entity(resource).build();
        Trace.out(response);
        return response;
    }

    @GET
    @Path("/totals")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getTotal(@QueryParam("cloudId") String cloudId) throws StatsException {
        Trace.in(context, request, uriInfo);

        List<MetricValue> metrics = null;
        // An empty cloudId is treated like an absent one and selects the overall totals.
        if (cloudId != null && !"".equals(cloudId)) {
            metrics = statsDataService.getTotalResourcesByCloud(cloudId);
        } else {
            metrics = statsDataService.getTotalResources();
        }

        // The service result is wrapped as returned, with no null check like the one in
        // getUsageData.
        MetricValuesResource resource = new MetricValuesResource(metrics);
        resource.setUri(getRequestURI());
        Response response = Response.ok().entity(resource).build();
        Trace.out(response);
        return response;
    }

    @GET
    @Path("/free")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getFree(@QueryParam("cloudId") final String cloudId) throws StatsException {
        Trace.in(context, request, uriInfo);

        List<MetricValue> metrics = null;
        // Same selection as getTotal: the per-cloud free capacity when cloudId is non-empty,
        // otherwise the overall figures.
        if (cloudId != null && !"".equals(cloudId)) {
            metrics = statsDataService.getFreeResourcesByCloud(cloudId);
        } else {
            metrics = statsDataService.getFreeResources();
        }

        MetricValuesResource resource = new MetricValuesResource(metrics);
        resource.setUri(getRequestURI());
        Response response = Response.ok().entity(resource).build();
        Trace.out(response);
        return response;
    }
}
