/*
 * Serves GET /networks, returning as JSON the networks NetworkServices reports for a cloud group,
 * stamped with the request URI and tagged with the request locale.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.resources.CloudNetworksResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.NetworkServices;
import com.ibm.cfs.app.services.exceptions.NetworkException;

import java.util.Locale;

import javax.ws.rs.DefaultValue;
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

@Path("/networks")
public class NetworksWebService extends WebService {

    /**
     * Built by a field initializer after super(...) returns, once per resource instance.
     */
    private NetworkServices networkServices = cfs.getNetworkServices(context);

    /**
     * Injected by the runtime after construction and only used for tracing.
     */
    @Context
    private Request request;

    public NetworksWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext)
            throws NetworkException {
        super(uriInfo, headers, securityContext);
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getNetworks(@DefaultValue("*") @QueryParam("cloudGroupId") String cloudGroupId) {
        Trace.in(context, request, uriInfo);
        Locale locale = context.getLocale();
        // Unlike the configuration listing, "*" is not special-cased here: the default value goes
        // to getNetworks unchanged, so the service decides what it selects.
        CloudNetworksResource networksResource = new CloudNetworksResource(networkServices.getNetworks(cloudGroupId));
        networksResource.setUri(getRequestURI());
        Response response = Response.ok().entity(networksResource).language(locale).build();
        Trace.out(response);
        return response;
    }

}
